/*
 * Exercises the app end to end in Robolectric, from the launcher splash into the map screen and
 * everything reached from it: drawer, settings, about, upgrade, ads, the rating prompt, rotation,
 * results and Back. The static helpers at the top find views and strings by resource name, open
 * the map from the intent the splash hands on, pick drawer rows and take the map through a pause
 * and resume. SplashRulesTest reuses view and text from here. Tests share state through the
 * preferences and the FavoritesStore singleton, so several of them seed preferences or a favourite
 * before the map opens.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.model.IMapViewPosition;
import org.mapsforge.core.graphics.Filter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start, map screen, drawer, settings, about, upgrade, ads, rating and Back. */
public class StartupTest extends AppTestBase {

    /**
     * Resolves the id from its resource name at run time, then searches an activity's or a
     * dialog's views. Anything that is not an Activity is cast to Dialog, so any other object
     * throws ClassCastException. The generic return is unchecked, so a wrong target type only
     * fails where the result is used.
     */
    static <T extends View> T view(Object screen, String name) {
        int id = id(RuntimeEnvironment.getApplication(), name, "id");
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    /**
     * Reads a string resource by name so assertions compare against the app's own text.
     */
    static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(id(RuntimeEnvironment.getApplication(), name, "string"));
    }

    /** Runs the app while drawing the screen, as a display does, so animations and tiles settle. */
    static void drawFor(Activity screen, long millis) {
        // Works in 100 ms slices and draws after each, so millis is rounded up to the next 100:
        // 250 runs three slices.
        for (long t = 0; t < millis; t += 100) {
            idle(100);
            draw(screen);
        }
    }

    /**
     * Builds MainActivity from the very intent the splash started, so it receives the same extras;
     * setup() then takes it through to resumed, and the 500 ms lets the first frames settle.
     */
    static ActivityController<MainActivity> openMap() throws Exception {
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class,
                awaitNextScreen(startLauncher())).setup();
        idle(500);
        return map;
    }

    /**
     * Row numbers follow the drawer order checked in the drawer test: 3 is Settings, 4 About and 5
     * Upgrade. The draws before and after the click let the drawer finish opening and then
     * closing.
     */
    static void pick(MainActivity map, int row) {
        view(map, "imageWarning").performClick();
        drawFor(map, 600);
        ListView menu = view(map, "list_slidermenu");
        menu.performItemClick(menu.getChildAt(row), row, row);
        drawFor(map, 600);
    }

    static void comeBack(ActivityController<MainActivity> map) {
        // restart() runs onStart as well
        map.pause().stop().restart().resume();
        idle(500);
    }

    /**
     * Reads a bundled asset whole so it can be compared byte for byte with the installed copy.
     */
    static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void firstLaunchInstallsMapsShowsVersionThenGoOpensMap() throws Exception {
        Activity splash = startLauncher();
        ProgressBar progress = view(splash, "progressBar1");
        // On a first launch the progress bar shows from the start, whereas a later launch keeps it
        // hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Intent next = awaitNextScreen(splash);
        // Once the hand-off has happened, both the bar and its label read full, 100 of 100.
        assertEquals(100, progress.getProgress());
        assertEquals("100 / 100", ((TextView) view(splash, "textView1")).getText().toString());
        assertEquals("Version 1.0", ((TextView) view(splash, "about_ver")).getText().toString());
        File maps = new File(FavoritesStore.getInstance(splash).mapsDir);
        assertArrayEquals(asset("maps/tallowmere.map"), Files.readAllBytes(new File(maps, "tallowmere.map").toPath()));
        assertArrayEquals(asset("maps/tallowmere.smdb"), Files.readAllBytes(new File(maps, "tallowmere.smdb").toPath()));
        // Every file under the graph asset folder must arrive unchanged, whatever files that
        // folder holds.
        for (String part : splash.getAssets().list("maps/graph")) {
            assertArrayEquals(asset("maps/graph/" + part), Files.readAllBytes(new File(maps, "graph/" + part).toPath()));
        }
        // Later launches compare against this stored version to decide whether to copy again.
        assertEquals("1", GettingStartedActivity.getPrefs(splash).getString("mapsVersion", null));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The progress timer ends with the copy.
        idle(1100);
        // java.util.Timer names its thread Timer-N, so finding no such thread means the progress
        // timer was cancelled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().startsWith("Timer-"));
        }
    }

    @Test
    public void mapScreenDrawsTownCentredZoomsAndKeepsPosition() throws Exception {
        ActivityController<MainActivity> controller = openMap();
        MainActivity map = controller.get();
        // The same position object is read throughout, so it reflects every later change made to
        // the view.
        IMapViewPosition position = map.mapView.getModel().mapViewPosition;
        assertEquals(52.2517978, position.getCenter().latitude, 1e-6);
        assertEquals(1.02, position.getCenter().longitude, 1e-6);
        assertEquals(17, position.getZoomLevel());
        // The keep-screen-on flag is set by default; the settings test below checks that it can be
        // turned off.
        assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View zoomIn = view(map, "zoomin");
        View zoomOut = view(map, "zoomout");
        assertEquals(View.VISIBLE, zoomIn.getVisibility());
        // Two steps out take the map from zoom 17 to 15, where the park has to show up.
        zoomOut.performClick();
        zoomOut.performClick();
        // only the assets' theme names the park in #2a7a2a (near, not equal: the frame buffer is RGB 565)
        MapView mapView = map.mapView;
        Bitmap drawn = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        boolean park = false;
        // Polls up to 80 rounds of 100 ms while tiles render, and stops at the first pixel that
        // matches.
        for (int i = 0; i < 80 && !park; i++) {
            idle(100);
            mapView.draw(new Canvas(drawn));
            int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
            drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
            // Each colour channel is taken from the ARGB int and may differ from the theme colour
            // by less than 8, which absorbs the 565 rounding.
            park = Arrays.stream(pixels).anyMatch(p -> Math.abs((p >> 16 & 255) - 0x2a) < 8
                    && Math.abs((p >> 8 & 255) - 0x7a) < 8 && Math.abs((p & 255) - 0x2a) < 8);
        }
        assertTrue("the town is drawn with the assets' render theme", park);

        // From 15, ten more clicks would reach 5, but the level stops at 6 and zoom-out is
        // disabled there.
        for (int i = 0; i < 10; i++) {
            zoomOut.performClick();
        }
        idle(300);
        assertEquals(6, position.getZoomLevel());
        assertFalse(zoomOut.isEnabled());
        assertTrue(zoomIn.isEnabled());
        // Thirteen steps up from 6 land exactly on 19, the top level, where zoom-in is turned off.
        for (int i = 0; i < 13; i++) {
            zoomIn.performClick();
        }
        idle(300);
        assertEquals(19, position.getZoomLevel());
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());

        // One step back leaves 18, the level that has to survive the stop and restart below.
        zoomOut.performClick();
        idle(300);
        // Leaving keeps the position under its map's name; coming back puts it back by that name,
        // whatever the view showed meanwhile.
        controller.pause().stop();
        // Moving the view while the screen is stopped proves that resume restores the saved
        // position and does not keep the current one.
        position.setMapPosition(new MapPosition(new LatLong(52.25, 1.03), (byte) 12));
        controller.restart().resume();
        idle(500);
        assertEquals(18, position.getZoomLevel());
        assertEquals(52.2517978, position.getCenter().latitude, 1e-6);
    }

    @Test
    public void drawerOpensFromButtonOrToggleListsItemsClosesAfterPick() throws Exception {
        MainActivity map = openMap().get();
        DrawerLayout drawer = view(map, "drawer_layout");
        view(map, "imageWarning").performClick();
        drawFor(map, 600);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView menu = view(map, "list_slidermenu");
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Titles are read from each row's title view, so this checks the rows actually laid
            // out, in their order.
            titles.add(((TextView) menu.getChildAt(i).findViewById(id(map, "title", "id"))).getText().toString());
        }
        assertEquals(Arrays.asList("Favourites", "Search by coordinates", "GPS info", "Settings", "About",
                "Upgrade: no ads"), titles);
        // Row 1 is the coordinate search, which answers with a dialog; picking it has to close the
        // drawer.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        drawFor(map, 600);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // An item with android.R.id.home stands for the action-bar toggle, the second way to open
        // the drawer.
        map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        drawFor(map, 600);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void settingsChangeTheMapAndOpenStorage() throws Exception {
        // A saved favourite gives the map a marker layer, so the layer count before and after
        // shows whether the favourites setting took effect.
        Favorite home = new Favorite();
        home.setTitle("Home");
        home.setLat(52.2523371);
        home.setLon(1.0158915);
        FavoritesStore.getInstance(RuntimeEnvironment.getApplication()).saveFavorite(
                RuntimeEnvironment.getApplication(), home, "tallowmere");
        ActivityController<MainActivity> controller = openMap();
        MainActivity map = controller.get();
        // More than one layer means the map plus at least the favourite marker.
        assertTrue(map.mapView.getLayerManager().getLayers().size() > 1);
        pick(map, 3);
        Intent settings = shadowOf(map).getNextStartedActivity();
        assertEquals(QuickPrefsActivity.class.getName(), settings.getComponent().getClassName());
        PreferenceActivity prefs = Robolectric.buildActivity(QuickPrefsActivity.class, settings).setup().get();
        ListView list = prefs.getListView();
        // Clicking each listed entry once flips the four on/off settings away from their defaults
        // and opens the text-size list and the storage screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String title = ((Preference) list.getAdapter().getItem(i)).getTitle().toString();
            if (Arrays.asList("Show favourites on the map", "Show zoom buttons", "Keep the screen on", "Night mode",
                    "Map text size", "Storage").contains(title)) {
                list.performItemClick(null, i, i);
            }
            if (title.equals("Map text size")) {
                AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
                // Item 2 of the size list is the choice that later reads back as a text scale of
                // 1.5.
                shadowOf(sizes).clickOnItem(2);
                // ListPreference stores the pick on a dismiss it posts to a window never attached here
                sizes.dismiss();
                idle(100);
            }
        }
        // The storage entry was the last one clicked, so its StorageActivity intent is the latest
        // one started.
        Intent storage = shadowOf(prefs).getNextStartedActivity();
        assertEquals(StorageActivity.class.getName(), storage.getComponent().getClassName());

        // The map applies the changed settings when it is brought back, as the checks below show.
        comeBack(controller);
        assertEquals(View.INVISIBLE, view(map, "zoomin").getVisibility());
        assertEquals(View.INVISIBLE, view(map, "zoomout").getVisibility());
        assertEquals(0, map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Night mode shows up as an inverted colour filter on the display model.
        assertEquals(Filter.INVERT, map.mapView.getModel().displayModel.getFilter());
        assertEquals(1.5f, map.tileRendererLayer.getTextScale(), 0f);
        // only the map itself, no favourite marker
        assertEquals(1, map.mapView.getLayerManager().getLayers().size());
    }

    @Test
    public void aboutShowsVersionRateEmailPrivacyExit() throws Exception {
        MainActivity map = openMap().get();
        pick(map, 4);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("1.0", ((TextView) view(about, "appVersion_Text2")).getText().toString());
        assertNotNull(((ImageView) view(about, "appIcon")).getBackground());
        // Rate opens the app's store page.
        view(about, "btnRate").performClick();
        assertEquals("market://details?id=org.prirerel.mapyourtown",
                shadowOf(map).getNextStartedActivity().getDataString());
        view(about, "btnEmail").performClick();
        // Email goes through a chooser, so the mail itself is the intent wrapped in EXTRA_INTENT.
        Intent mail = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@appsupport.example", mail.getData().getSchemeSpecificPart());
        view(about, "btnPrivacyPolicy").performClick();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // The privacy dialog's content view is a WebView, and the test checks the last URL it
        // loaded.
        WebView page = (WebView) shadowOf(privacy).getView();
        assertEquals("http://privacy.example/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // Exit only dismisses the about dialog; the map screen stays.
        view(about, "btnExit").performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void upgradeWithoutStoreStaysUnpaidAndKeepsItem() throws Exception {
        // No billing store answers in Robolectric, so picking Upgrade must start nothing and leave
        // the app unpaid.
        MainActivity map = openMap().get();
        idle(1000);
        pick(map, 5);
        idle(1000);
        assertNull(shadowOf(map).getNextStartedActivity());
        // The default of true means a missing key fails this check, so purchased must actually be
        // stored as false.
        assertFalse(GettingStartedActivity.getPrefs(map).getBoolean("purchased", true));
        // A fresh map screen still lists all six drawer items, the upgrade entry among them.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        ListView menu = view(again, "list_slidermenu");
        assertEquals(6, menu.getAdapter().getCount());
    }

    @Test
    public void adsBannerAtTopButtonsBelowSplashInterstitialInitialised() throws Exception {
        Activity splash = startLauncher();
        // The interstitial is kept in a private field, so it is read by reflection to compare its
        // unit id with the ad_unit_id string.
        Field field = GettingStartedActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        assertEquals(text("ad_unit_id"), ((InterstitialAd) field.get(splash)).getAdUnitId());
        MainActivity map = Robolectric.buildActivity(MainActivity.class, awaitNextScreen(splash)).setup().get();
        idle(500);
        assertNotNull(MobileAds.getInitializationStatus());
        ViewGroup main = view(map, "mainLayout");
        // The banner is added last to the main layout, so it is the final child.
        AdView banner = (AdView) main.getChildAt(main.getChildCount() - 1);
        assertEquals(text("adUnitIdBanner"), banner.getAdUnitId());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // In portrait the map starts right under the banner, and the two top buttons are padded by
        // the banner height plus 10 px.
        int bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(map);
        assertEquals(bannerHeight, map.mapView.getTop());
        assertEquals(bannerHeight + 10, view(map, "imageWarning").getPaddingTop());
        assertEquals(bannerHeight + 10, view(map, "imageSearch").getPaddingTop());
    }

    @Test
    public void ratingPromptFromFourthLaunchUntilAnswered() throws Exception {
        // Starting the count at 2 makes this map launch the third, which must not ask yet.
        GettingStartedActivity.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("launchCount", 2).commit();
        MainActivity third = openMap().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 4th launch: likes it, later
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog like = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the 4th launch asks", like);
        assertEquals("Do you like Tallowmere Offline Map?", shadowOf(like).getMessage().toString());
        // Yes leads to a second dialog; answering it with the neutral later button must not stop
        // the prompt from coming back.
        answer(like, DialogInterface.BUTTON_POSITIVE);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // 5th: likes it, rate
        MainActivity fifth = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the fifth launch yes leads to the thank-you dialog, whose positive button opens the
        // store page.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("app_thankyou"), shadowOf(thanks).getTitle().toString());
        answer(thanks, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=org.prirerel.mapyourtown",
                shadowOf(fifth).getNextStartedActivity().getDataString());
        // Resetting clears the latest dialog, so a null below proves that this launch asked
        // nothing.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // another user dislikes it: a feedback mail, never asked again
        GettingStartedActivity.getPrefs(third).edit().putBoolean("rated", false).commit();
        forgetStore();
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No sends a feedback mail through a chooser and ends the prompt for good.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent mail = shadowOf(other).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@appsupport.example", mail.getData().getSchemeSpecificPart());
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backClosesResultCodesAndRotationRepads() throws Exception {
        ActivityController<MainActivity> controller = openMap();
        MainActivity map = controller.get();
        View menuButton = view(map, "imageWarning");
        int portraitPadding = menuButton.getPaddingTop();
        // The qualifier change swaps the resources, and configurationChange delivers the new
        // configuration to the running map.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(map.getResources().getConfiguration()));
        // in landscape the centred banner leaves room beside it for the buttons
        assertEquals(10, menuButton.getPaddingTop());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(map.getResources().getConfiguration()));
        // Back in portrait the padding returns to its banner-based value.
        assertEquals(portraitPadding, menuButton.getPaddingTop());

        // Request 7 with a cancelled result leaves the map running while its maps exist; any other
        // code, here 1, finishes the map and starts a new MainActivity.
        map.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertFalse(map.isFinishing());
        map.onActivityResult(7, 1, null);
        assertTrue(map.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the map screen finishes it straight away.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the maps folder emptied, the same cancelled result now finishes the screen.
        for (File f : new File(FavoritesStore.getInstance(third).mapsDir).listFiles()) {
            f.delete();
        }
        third.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(third.isFinishing());
    }
}
