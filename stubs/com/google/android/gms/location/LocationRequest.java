// Stand-in for Google Play services' LocationRequest (play-services-location). The real library
// only talks to the Play services app on a device, which is not there under Robolectric.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * This defaults to 0; the real default is one hour.
	 */
	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	// The stand-in always asks both GPS and network, so the priority is not kept.
	public LocationRequest setPriority(int priority) {
		return this;
	}

	// Becomes the platform request's minimum time between fixes.
	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	// The platform has no fastest rate beside the interval, so it is not kept.
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}
}
