// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base). The real one asks
// the Play services app on the device, which is not there under Robolectric; this stand-in's
// location client works from the platform LocationManager, so it is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
