// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location). The real
// one only talks to the Play services app on a device, which is not there under Robolectric; this
// one fuses the platform GPS and network providers: each of their fixes goes to the listener as a
// copy whose provider is "fused".
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	// The platform listener registered for each fused listener, so removeLocationUpdates finds it.
	private final Map<LocationListener, android.location.LocationListener> relays =
			new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location asFused(Location location) {
		Location fused = new Location(location);
		fused.setProvider("fused");
		return fused;
	}

	public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		// This works whether or not the client is connected; the real API throws
		// IllegalStateException when it is not.
		LocationManager lm = locationManager(client);
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(asFused(location));
			}

			// Only fixes are relayed; the rest must be written out for SDKs before 30.
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		relays.put(listener, relay);
		// Fixes come on the main looper here; the real API calls back on the calling thread's
		// looper.
		for (String p : lm.getAllProviders())
			if (LocationManager.GPS_PROVIDER.equals(p) || LocationManager.NETWORK_PROVIDER.equals(p))
				lm.requestLocationUpdates(p, request.interval, 0, relay, Looper.getMainLooper());
		return new PendingResult<Status>(Status.RESULT_SUCCESS);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener relay = relays.remove(listener);
		if (relay != null)
			locationManager(client).removeUpdates(relay);
	}

	// The newest of the GPS and network last-known fixes, or null when neither has one.
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = locationManager(client);
		Location newest = null;
		for (String p : lm.getAllProviders())
			if (LocationManager.GPS_PROVIDER.equals(p) || LocationManager.NETWORK_PROVIDER.equals(p)) {
				Location loc = lm.getLastKnownLocation(p);
				if (loc != null && (newest == null || loc.getTime() > newest.getTime()))
					newest = loc;
			}
		return newest == null ? null : asFused(newest);
	}
}
