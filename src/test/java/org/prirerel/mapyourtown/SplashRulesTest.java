/*
 * Drives the launcher splash through its startup branches in Robolectric: a later launch that only
 * waits, a first launch with ads switched off that goes on by itself after copying, a stored maps
 * version that no longer matches and forces a fresh copy, and a free-space check that stops the
 * copy. Each test starts the launcher through the inherited startLauncher and inspects the maps
 * folder named by FavoritesStore's mapsDir. State carried from one launch to the next lives in the
 * shared preferences and in the FavoritesStore instance, which is why tests edit those between
 * launches.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The splash's decisions: first launch, later launch, maps version change, too little space. */
public class SplashRulesTest extends AppTestBase {

    /**
     * Resolves the folder through the same FavoritesStore the app uses, so the test looks at the
     * files the splash really wrote.
     */
    static File maps(Activity splash) {
        return new File(FavoritesStore.getInstance(splash).mapsDir);
    }

    @Test
    public void laterLaunchOnlyWaitsThreeSeconds() throws Exception {
        Activity first = startLauncher();
        awaitNextScreen(first);
        // The deleted file acts as a marker: it only comes back if the second launch copies the
        // maps again.
        new File(maps(first), "tallowmere.smdb").delete();
        Activity later = startLauncher();
        View go = StartupTest.view(later, "btnGoMap");
        assertEquals(View.INVISIBLE, StartupTest.view(later, "progressBar1").getVisibility());
        // 2800 ms and a further 400 ms bracket the three-second wait, so Go must still be hidden
        // just before it and shown just after.
        idle(2800);
        assertEquals(View.INVISIBLE, go.getVisibility());
        idle(400);
        assertEquals(View.VISIBLE, go.getVisibility());
        // nothing is copied: the first map file is there, so this is no first launch
        assertFalse(new File(maps(later), "tallowmere.smdb").exists());
    }

    @Test
    public void withAdsSwitchedOffFirstLaunchGoesStraightOnAfterCopying() throws Exception {
        // The flag is stored before the launcher starts so that the splash already sees it on this
        // run.
        GettingStartedActivity.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("disabledADS", true).commit();
        Activity splash = startLauncher();
        assertEquals(MainActivity.class.getName(), awaitNextScreen(splash).getComponent().getClassName());
        // Go never appears because the splash hands over to the map screen on its own.
        assertEquals(View.INVISIBLE, StartupTest.view(splash, "btnGoMap").getVisibility());
        assertTrue(new File(maps(splash), "tallowmere.map").exists());
    }

    @Test
    public void changedMapsVersionWipesOldMapsButNotCacheAndCopiesAgain() throws Exception {
        Activity first = startLauncher();
        awaitNextScreen(first);
        File maps = maps(first);
        // A version other than the stored "1" makes the next launch treat the installed maps as
        // out of date.
        FavoritesStore.getInstance(first).mapsVersion = "0";
        new File(maps, "old.map").createNewFile();
        // A cache folder holding a file checks that the wipe removes stray map files yet spares
        // the cache.
        new File(maps, "cache").mkdir();
        new File(maps, "cache/tile.png").createNewFile();
        // Plenty of free blocks are registered for the maps folder so the fresh copy passes the
        // space check.
        ShadowStatFs.registerStats(maps, 100000, 100000, 100000);
        awaitNextScreen(startLauncher());
        assertFalse(new File(maps, "old.map").exists());
        assertTrue(new File(maps, "cache/tile.png").exists());
        // The exact byte length shows the map file was written out in full again, not merely left
        // in place.
        assertEquals(2153, new File(maps, "tallowmere.map").length());
        assertTrue(new File(maps, "graph/properties").exists());
        assertEquals("1", GettingStartedActivity.getPrefs(first).getString("mapsVersion", null));

        // A copy that did not end stored no version: the next launch copies again.
        FavoritesStore.getInstance(first).mapsVersion = null;
        // This file reappears only if the launch below runs the copy again.
        new File(maps, "tallowmere.smdb").delete();
        awaitNextScreen(startLauncher());
        assertTrue(new File(maps, "tallowmere.smdb").exists());
    }

    @Test
    public void tooLittleFreeSpaceWarnsWithExitAndCopiesNothing() throws Exception {
        // Without ads the splash would go straight on after a copy; here it must not.
        GettingStartedActivity.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("disabledADS", true).commit();
        File maps = new File(FavoritesStore.getInstance(RuntimeEnvironment.getApplication()).mapsDir);
        maps.mkdirs();
        // 40 blocks of 4 KB free, the maps need about 1.1 MB
        ShadowStatFs.registerStats(maps, 1000, 40, 40);
        Activity splash = startLauncher();
        // One second gives the splash time to run its space check and raise the dialog.
        idle(1000);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        assertEquals(StartupTest.text("storage_enough_memory"), shadowOf(warning).getMessage().toString());
        assertEquals("Exit", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing Exit must finish the splash with no map file written and no next screen
        // started.
        StartupTest.answer(warning, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertFalse(new File(maps, "tallowmere.map").exists());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
