/*
 * Runs the map, GPS info and storage screens under Robolectric with a LocationManager shadow that
 * also keeps GpsStatus listeners, so the app can be fed fixes and satellite reports. The location
 * tests grant permissions, send fixes through fix() and satellites through sendSatellites, then
 * read dialog texts, the map centre and the overlay's private fields. The routing tests first
 * bring the drawn frame up to the model's position with show(), so that touch() hits the intended
 * point, then use the long-press menus and wait for the result toast. The storage test registers
 * volume sizes with ShadowStatFs and checks which files a move takes along.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PathDashPathEffect;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** GPS info, routing, my position, sharing it, the storage screen. */
@Config(shadows = LocationRouteStorageTest.GpsStatusLocationManager.class)
public class LocationRouteStorageTest extends AppTestBase {

    /**
     * Robolectric refuses the GpsStatus API above SDK 30 whatever the app targets; the platform
     * refuses it only to apps that target 31+, and this app targets 30. Keeps the listeners and
     * builds the GpsStatus from the last satellites sent, as the platform does.
     */
    @Implements(LocationManager.class)
    public static class GpsStatusLocationManager extends ShadowLocationManager {
        /**
         * These are the listeners the app registered; the permission test expects this list to be
         * empty again after the screen is destroyed.
         */
        final List<GpsStatus.Listener> gpsListeners = new ArrayList<>();
        /**
         * Holds no satellites until sendSatellites replaces it.
         */
        GnssStatus satellites = new GnssStatus.Builder().build();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return gpsListeners.add(listener);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            gpsListeners.remove(listener);
        }

        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus status) {
            // Rebuilt from the latest satellites on every call, whatever status object is passed
            // in.
            return GpsStatus.create(satellites, 0);
        }

        /** The GPS reports inView satellites, the first used of them in the fix. */
        void sendSatellites(int inView, int used) {
            GnssStatus.Builder builder = new GnssStatus.Builder();
            for (int i = 1; i <= inView; i++) {
                // Satellites are numbered from 1, and those numbered up to used are flagged as
                // used in the fix; for example, 7 in view with 5 used show as 7 and 5 in the info
                // dialog.
                builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used,
                        false, 0, false, 0);
            }
            satellites = builder.build();
            // Each listener is told at once, on the test's thread.
            for (GpsStatus.Listener listener : gpsListeners) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        }
    }

    static GpsStatusLocationManager gps() {
        // This cast works because the class's @Config installs this shadow for LocationManager.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A GPS fix, a second after the last (the app asks for one each half second at most). */
    static void fix(double lat, double lon, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // Both clocks are set from the current time, so the fix is recent by either clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation passes the fix to the location listeners the app registered.
        gps().simulateLocation(location);
        idle(1000);
    }

    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static View view(Activity activity, String id) {
        return activity.findViewById(id(activity, id, "id"));
    }

    static String text(View parent, String id) {
        return ((TextView) parent.findViewById(id(parent.getContext(), id, "id"))).getText().toString();
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // Reads a private field by reflection; owner must be an instance of type.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static LatLong centre(MainActivity map) {
        return map.mapView.getModel().mapViewPosition.getCenter();
    }

    static List<Layer> layers(MainActivity map) {
        List<Layer> list = new ArrayList<>();
        for (Layer layer : map.mapView.getLayerManager().getLayers()) {
            list.add(layer);
        }
        return list;
    }

    /** Draws the screen until the map shows its current position, as a display would. */
    static void show(MainActivity map) {
        // Gives up after 100 rounds, about 10 s of idling, if the drawn frame never catches up.
        for (int i = 0; i < 100 && !map.mapView.getModel().mapViewPosition.getMapPosition()
                .equals(map.mapView.getModel().frameBufferModel.getMapPosition()); i++) {
            draw(map);
            idle(100);
        }
    }

    /** A finger held on the map at the given point, then lifted. */
    static void touch(MainActivity map, LatLong at, long holdMillis) {
        Point p = map.mapView.getMapViewProjection().toPixels(at);
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time and one point, so the view sees a single gesture that
        // never moves.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y, 0));
        idle(holdMillis);
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) p.x, (float) p.y, 0));
        idle(500);
    }

    static AlertDialog longPressMenu(MainActivity map, LatLong at, String firstItem) {
        // The finger is held for 800 ms, longer than the platform's long-press timeout.
        touch(map, at, 800);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(firstItem, menu.getListView().getAdapter().getItem(0));
        return menu;
    }

    static final LatLong CHURCH_ROAD = new LatLong(52.2464045, 1.0244019);
    static final LatLong MILL_LANE = new LatLong(52.2517978, 1.0155981);

    @Test
    public void gpsInfoShowsEachFix() throws Exception {
        allowLocation();
        MainActivity map = launchMap();
        ((DrawerLayout) view(map, "drawer_layout")).openDrawer(Gravity.START, false);
        ListView menu = (ListView) view(map, "list_slidermenu");
        // Drawer row 2 opens the GPS info dialog, which stays open and updates in place.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        View shown = info.getWindow().getDecorView();

        // 5 m/s times 3.6 gives the 18 km/h shown, and 8 m accuracy rates Good.
        fix(52.2517978, 1.02, 8, 5);
        gps().sendSatellites(7, 5);
        // Coordinates show six decimals, so 52.2517978 becomes 52.251798.
        assertEquals("52.251798", text(shown, "latitudeText"));
        assertEquals("1.020000", text(shown, "longitudeText"));
        assertEquals("18 km/h", text(shown, "speedText"));
        assertEquals("Good", text(shown, "qualityText"));
        assertEquals("7", text(shown, "satsTotalText"));
        assertEquals("5", text(shown, "satsUsedText"));

        // A second fix with 60 m accuracy rates Bad, and the satellite counts follow the new
        // report.
        fix(52.2509888, 1.0232281, 60, 0);
        gps().sendSatellites(5, 2);
        assertEquals("52.250989", text(shown, "latitudeText"));
        assertEquals("0 km/h", text(shown, "speedText"));
        assertEquals("Bad", text(shown, "qualityText"));
        assertEquals("2", text(shown, "satsUsedText"));
    }

    @Test
    public void myPositionAsksForPermissionThenCentresOnTheFix() throws Exception {
        // The screen is built by hand so its controller can later pause, restart and destroy it;
        // location permission is not granted yet.
        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, awaitNextScreen(startLauncher())).setup();
        MainActivity map = screen.get();
        idle(500);
        View myPlace = view(map, "imageMyPlace");
        myPlace.performClick();
        // Without permission, the button first explains; its positive button leads to the
        // platform's permission request, which Robolectric records as a started activity.
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        String[] asked = shadowOf(map).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        allowLocation();
        // The grant is delivered by calling the result callback directly with request code 1.
        map.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // With location switched off, the button offers the location settings screen instead.
        gps().setLocationEnabled(false);
        myPlace.performClick();
        AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off", shadowOf(off).getTitle());
        answer(off, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
        gps().setLocationEnabled(true);
        // Pausing, stopping, restarting, starting and resuming the screen plays the part of coming
        // back from the settings screen.
        screen.pause().stop().restart().start().resume();
        idle(500);

        myPlace.performClick();
        // Permission and location are both on now, but no fix has arrived yet.
        assertEquals("Your position is not known yet.", ShadowToast.getTextOfLatestToast());

        LatLong church = new LatLong(52.25467415, 1.02476875);
        fix(church.latitude, church.longitude, 10, 0);
        // The first fix makes the info button visible.
        assertEquals(View.VISIBLE, view(map, "imageButtonInfo").getVisibility());
        myPlace.performClick();
        assertEquals(church, centre(map));
        // The button centres the map on the fix at zoom 18.
        assertEquals(18, map.mapView.getModel().mapViewPosition.getZoomLevel());
        Layer overlay = null;
        for (Layer layer : layers(map)) {
            if (layer instanceof LocationOverlay) {
                overlay = layer;
            }
        }
        assertEquals(church, ((Marker) field(overlay, LocationOverlay.class, "marker")).getLatLong());
        // The overlay's private marker sits on the fix, and its accuracy circle has the fix's 10 m
        // radius.
        assertEquals(10, ((Circle) field(overlay, LocationOverlay.class, "accuracyCircle")).getRadius(), 0);

        // A fix outside the map's area makes the button open a choice instead; item 1 centres the
        // map on 52.2517978, 1.02.
        fix(52.30, 1.10, 10, 0);
        myPlace.performClick();
        AlertDialog outside = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The position is outside the map", shadowOf(outside).getTitle());
        assertEquals("Send my position", outside.getListView().getAdapter().getItem(0));
        shadowOf(outside).clickOnItem(1);
        assertEquals(new LatLong(52.2517978, 1.02), centre(map));

        screen.pause().stop().destroy();
        // Destroying the screen removes every GpsStatus listener it added.
        assertTrue(gps().gpsListeners.isEmpty());
    }

    @Test
    public void infoButtonSharesMyPosition() throws Exception {
        allowLocation();
        MainActivity map = launchMap();
        fix(52.25467415, 1.02476875, 10, 0);
        view(map, "imageButtonInfo").performClick();
        Intent chooser = shadowOf(map).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text gives the coordinates to six decimals, and its link carries them at zoom
        // 18.
        assertTrue(text, text.contains("Latitude: 52.254674"));
        assertTrue(text, text.contains("Longitude: 1.024769"));
        assertTrue(text, text.contains("http://www.openstreetmap.org/?mlat=52.254674&mlon=1.024769#map=18/52.254674/1.024769"));
    }

    @Test
    public void routeByBikeFromHereToHere() throws Exception {
        MainActivity map = launchMap();
        awaitGraph(map);
        // Zoom 15 keeps both ends on screen, and show() draws the frame so that the touches hit
        // the right points.
        map.mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(52.2491, 1.02), (byte) 15));
        show(map);
        shadowOf(longPressMenu(map, CHURCH_ROAD, "Route from here")).clickOnItem(0);
        shadowOf(longPressMenu(map, MILL_LANE, "Route to here")).clickOnItem(0);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How do you travel?", shadowOf(modes).getTitle());
        assertEquals("On foot", modes.getListView().getAdapter().getItem(2));
        shadowOf(modes).clickOnItem(1);
        // Routing runs in the background, so the result toast is awaited for up to about 10 s.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(100);
        }
        // The pattern accepts lengths from 1.190 to 1.209 km.
        String length = ShadowToast.getTextOfLatestToast();
        // by bike 1199 m via Market Street (car 1499 m, foot 1034 m); the long-press lands within a pixel
        assertTrue(length, length.matches("Route length: 1\\.(19\\d|20\\d) km"));
        List<Polyline> lines = new ArrayList<>();
        List<Marker> instructions = new ArrayList<>();
        for (Layer layer : layers(map)) {
            if (layer instanceof Polyline) {
                lines.add((Polyline) layer);
            } else if (layer.getClass().getEnclosingClass() == MainActivity.class && layer instanceof Marker) {
                instructions.add((Marker) layer);
            }
        }
        assertEquals(2, lines.size());
        // There are two lines: the first is drawn with a path-dash effect, and the second holds
        // the route's points.
        assertTrue(AndroidGraphicFactory.getPaint(lines.get(0).getPaintStroke()).getPathEffect() instanceof PathDashPathEffect);
        List<LatLong> route = lines.get(1).getLatLongs();
        // Both ends of the route lie within 30 m of the pressed points.
        assertTrue(route.get(0).sphericalDistance(CHURCH_ROAD) < 30);
        assertTrue(route.get(route.size() - 1).sphericalDistance(MILL_LANE) < 30);
        assertTrue(instructions.size() >= 3);

        // A notice about the route follows; ticking skip and confirming stores false under
        // "dont_warning_routingmessage".
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About the route", shadowOf(disclaimer).getTitle());
        ((CheckBox) disclaimer.findViewById(id(map, "skip", "id"))).setChecked(true);
        answer(disclaimer, AlertDialog.BUTTON_POSITIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("dont_warning_routingmessage", true));

        int shown = layers(map).size();
        // A tap on an instruction marker adds one layer on top, placed within 10 m of that marker.
        touch(map, instructions.get(1).getLatLong(), 0);
        List<Layer> now = layers(map);
        assertEquals(shown + 1, now.size());
        assertTrue(((Marker) now.get(shown)).getLatLong().sphericalDistance(instructions.get(1).getLatLong()) < 10);

        // Back while the next route is computed: its result is not shown over the closed map.
        shadowOf(longPressMenu(map, CHURCH_ROAD, "Route from here")).clickOnItem(0);
        shadowOf(longPressMenu(map, MILL_LANE, "Route to here")).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The counts are taken before Back is pressed, to show that nothing arrives afterwards.
        int before = layers(map).size();
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int toasts = ShadowToast.shownToastCount();
        // AsyncTask runs its tasks one after another, so this one ends after the route's.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get();
        idle(200);
        // The abandoned route added no toast and no layer.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(before, layers(map).size());
    }

    @Test
    public void routeThatCannotBeBuiltSaysSo() throws Exception {
        MainActivity map = launchMap();
        awaitGraph(map);
        // Zoom 14 fits the start at 52.2436, 1.0096, from which no route to Mill Lane is found.
        map.mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(52.2491, 1.0155), (byte) 14));
        show(map);
        shadowOf(longPressMenu(map, new LatLong(52.2436, 1.0096), "Route from here")).clickOnItem(0);
        shadowOf(longPressMenu(map, MILL_LANE, "Route to here")).clickOnItem(0);
        // Item 0 of the travel modes is chosen here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(100);
        }
        assertEquals("No route found between these points.", ShadowToast.getTextOfLatestToast());
        // No line is drawn at all, not even a partial one.
        for (Layer layer : layers(map)) {
            assertFalse(layer instanceof Polyline);
        }
    }

    static StorageActivity storageScreen() {
        // A fresh screen is built each time, so its rows read the volume stats registered at that
        // moment.
        StorageActivity screen = Robolectric.buildActivity(StorageActivity.class).setup().get();
        idle(100);
        return screen;
    }

    static void pick(StorageActivity screen, int row) {
        // The rows are clicked on the ListView inside the wrapper.
        ListView rows = screen.listView.getWrappedList();
        rows.performItemClick(rows.getChildAt(row), row, row);
        idle(100);
    }

    static String message() {
        // String.valueOf turns a missing message into "null", so the waiting loop below can call
        // equals on the result.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void assertRow(StorageActivity screen, int index, String total, String free, boolean current) {
        View row = screen.listView.getWrappedList().getChildAt(index);
        assertEquals(total, text(row, "storage_listview_text_total_memory"));
        assertEquals(free, text(row, "storage_listview_text_free_memory"));
        // Each row holds exactly one chart view.
        assertEquals(1, ((ViewGroup) row.findViewById(id(screen, "storage_listview_chart", "id"))).getChildCount());
        assertEquals(current, ((CheckBox) row.findViewById(id(screen, "storage_listview_chk", "id"))).isChecked());
    }

    @Test
    public void storageScreenMovesTheMapsToTheCard() throws Exception {
        awaitNextScreen(startLauncher());
        Context app = RuntimeEnvironment.getApplication();
        File maps = new File(FavoritesStore.getInstance(app).mapsDir);
        // A stray file and a stray folder that are not map files; the move is expected to leave
        // both behind.
        new File(maps, "notes.txt").createNewFile();
        new File(maps, "cache").mkdir();
        // The primary volume is mounted; a card shows where a device keeps the app's files on it:
        // Robolectric's getExternalFilesDirs gives "<public directory>/Android/data/<package>".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "card");
        ShadowEnvironment.setExternalStoragePublicDirectory(
                new File(card, "Android/data/" + app.getPackageName() + "/files").toPath());
        // ShadowStatFs counts 4096-byte blocks, so 500000 total and 200000 free blocks on the
        // primary volume are 2.05 GB and 819 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 200000, 200000);
        // The card has only 100 free blocks, 409,600 bytes, which is too little for the maps.
        ShadowStatFs.registerStats(card, 100000, 100, 100);

        pick(storageScreen(), 1);
        assertEquals("There is not enough free space for the maps.", message());

        // 50000 free blocks, 205 MB, are enough, and the card's 100000 blocks give a total of 410
        // MB.
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        StorageActivity screen = storageScreen();
        assertEquals(2, screen.listView.getCount());
        // Row 0 is the primary volume, ticked as the place where the maps are now.
        assertRow(screen, 0, "Total memory 2.05 GB", "Free memory 819 MB", true);
        assertRow(screen, 1, "Total memory 410 MB", "Free memory 205 MB", false);
        pick(screen, 0);
        assertEquals("The maps are already on this storage.", message());
        pick(screen, 1);
        assertEquals("The maps will be moved to this storage.", message());
        // The neutral button confirms the move, which runs in the background behind a progress
        // dialog.
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        // The destination is the parent of the files directory registered above, ending in a
        // separator.
        String moved = new File(card, "Android/data/" + app.getPackageName()) + File.separator;
        // Waits up to about 10 s for the closing message.
        for (int i = 0; i < 100 && !message().equals("The maps are now in " + moved); i++) {
            idle(100);
        }
        assertEquals("The maps are now in " + moved, message());
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            }
        }
        assertFalse(progress.isShowing());
        // mapsDir now holds the new path, with its trailing separator.
        assertEquals(moved, FavoritesStore.getInstance(app).mapsDir);
        // The map, its search database and both graph files move, and none of them stays in the
        // old directory.
        for (String name : new String[] {"tallowmere.map", "tallowmere.smdb", "graph/edges", "graph/location_index"}) {
            assertTrue(name, new File(moved, name).exists());
            assertFalse(name, new File(maps, name).exists());
        }
        assertTrue(new File(maps, "notes.txt").exists());
        assertTrue(new File(maps, "cache").isDirectory());
        assertFalse(new File(moved, "notes.txt").exists());
    }
}
