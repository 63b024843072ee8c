/*
 * Drives a LocationOverlay that is built on a listener which ignores every call, with tracking
 * switched on. Checks two choices the overlay makes: which of two fixes it keeps, judged by age,
 * accuracy and provider, and which quality text it reports. That text follows the GPS status
 * events, the last fix's accuracy and, through the shadowed LocationManager, the number of
 * satellites used in the fix.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fix the position overlay keeps, and the fix quality the GPS info dialog shows. */
@Config(shadows = LocationRouteStorageTest.GpsStatusLocationManager.class)
public class LocationOverlayTest extends AppTestBase {

    /** The map screen's side of the overlay: it is told of fixes and does nothing with them. */
    static class Screen extends ContextWrapper implements LocationOverlay.LocationOverlayListener {
        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        public void onGpsFixChanged() {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onLocationChanged(Location location) {
        }

        public void onGpsInfoChanged() {
        }

        public void onConnectionStateChanged(boolean isConnecting) {
        }
    }

    static LocationOverlay overlay() {
        // The mapsforge AndroidGraphicFactory instance is created first, so that mapsforge
        // graphics can be made.
        AndroidGraphicFactory.createInstance(RuntimeEnvironment.getApplication());
        LocationOverlay overlay = new LocationOverlay(new Screen(), new MapViewPosition(new DisplayModel()), null, null);
        overlay.setTrackingEnabled(true);
        return overlay;
    }

    static Location fix(String provider, long seconds, float accuracy) {
        Location location = new Location(provider);
        // Times are a base of 1,000,000 ms plus the offset, so an offset of -61 s gives 939,000
        // ms.
        location.setTime(1000000 + seconds * 1000);
        location.setAccuracy(accuracy);
        return location;
    }

    static final String GPS = LocationManager.GPS_PROVIDER;

    @Test
    public void chooseBetterLocation_weighsAgeAccuracyAndProvider() {
        LocationOverlay overlay = overlay();
        Location current = fix(GPS, 0, 20);
        Location[] kept = {
            fix(GPS, 61, 500), fix(GPS, -61, 5), fix(GPS, -10, 19), fix(GPS, 5, 20), fix(GPS, 5, 150),
            fix(LocationManager.NETWORK_PROVIDER, 5, 150), fix(GPS, 5, 180), fix(GPS, 5, 181), fix(GPS, -5, 20),
            fix(GPS, 60, 500)};
        // Against a GPS fix at time 0 with 20 m accuracy: a fix 61 s newer wins even at 500 m, but
        // one exactly 60 s newer does not. A fix 61 s older loses even at 5 m. A GPS fix 5 s newer
        // wins at 180 m and loses at 181 m, and a network fix 5 s newer loses at 150 m. A fix 10 s
        // older wins by being more accurate, while one 5 s older at equal accuracy loses.
        boolean[] newWins = {true, false, true, true, true, false, true, false, false, false};
        for (int i = 0; i < kept.length; i++) {
            assertSame("case " + i, newWins[i] ? kept[i] : current, overlay.chooseBetterLocation(kept[i], current));
        }
        // With no fix kept yet, the new fix is taken.
        assertSame(current, overlay.chooseBetterLocation(current, null));
    }

    @Test
    public void gpsStatusText_followsFixAndAccuracy() {
        LocationOverlay overlay = overlay();
        assertEquals("No fix", overlay.getGpsStatusText());
        overlay.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        assertEquals("Fix with few satellites", overlay.getGpsStatusText());
        overlay.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        float[] accuracies = {10, 10.5f, 30, 30.5f, 100, 100.5f};
        // Each pair brackets a limit: 10 m or less is Good, up to 30 m is Fair, up to 100 m is
        // Bad, and anything beyond is Unusable.
        String[] texts = {"Good", "Fair", "Fair", "Bad", "Bad", "Unusable"};
        for (int i = 0; i < accuracies.length; i++) {
            overlay.onLocationChanged(fix(GPS, 100 * i, accuracies[i]));
            assertEquals(texts[i], overlay.getGpsStatusText());
        }
        // An old fix: the GPS counts as not in use, so only more than 3 satellites in the fix count.
        LocationRouteStorageTest.gps().sendSatellites(8, 3);
        assertEquals("Fix with few satellites", overlay.getGpsStatusText());
        LocationRouteStorageTest.gps().sendSatellites(8, 4);
        // With four satellites used, the text follows the last fix's 100.5 m accuracy again.
        assertEquals("Unusable", overlay.getGpsStatusText());
    }
}
