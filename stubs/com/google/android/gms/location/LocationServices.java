// Stand-in for Google Play services' LocationServices (play-services-location). The real library
// only talks to the Play services app on a device, which is not there under Robolectric; this
// fused provider works from the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
