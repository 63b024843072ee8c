// Stand-in for Google Play services' fused LocationListener (play-services-location). The real
// library only talks to the Play services app on a device, which is not there under Robolectric.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
