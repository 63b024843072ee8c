package org.prirerel.mapyourtown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does: the manifest's launcher activity installs the bundled maps and
 * its Go button opens the map screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Before
    public void forgetStore() throws Exception {
        // FavoritesStore keeps one instance per process; each test starts with fresh preferences.
        Field instance = FavoritesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper and the app's own threads for about the given time. */
    static void idle(long millis) {
        // Real sleeps let the app's threads run, and idleFor advances the main looper's clock.
        // Time rounds up to 50 ms steps: idle(120) waits 150 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static int id(Context context, String name, String type) {
        // This returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Presses a dialog's button and lets its action run. */
    static void answer(AlertDialog dialog, int button) {
        // getButton returns null until the dialog is shown; button is one of the
        // DialogInterface.BUTTON_ constants.
        dialog.getButton(button).performClick();
        idle(200);
    }

    /** Draws the screen once, as a display does; the map view shows new frames only when drawn. */
    static Bitmap draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // A window not yet laid out measures 0, and createBitmap rejects 0, hence the minimum of
        // 1.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        return frame;
    }

    /** The routing graph loads in the background; until then a long press offers only favourites. */
    static void awaitGraph(MainActivity map) throws Exception {
        Field ready = MainActivity.class.getDeclaredField("graphReady");
        ready.setAccessible(true);
        // After about 30 seconds (300 × 100 ms) this returns without failing, and the test goes on
        // with graphReady still false.
        for (int i = 0; i < 300 && !ready.getBoolean(map); i++) {
            idle(100);
        }
    }

    /** The launcher activity, started as the system starts it. */
    static Activity startLauncher() throws Exception {
        // The launcher comes from the manifest, so tests start whatever activity it names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Waits for the splash to start the next screen, pressing Go once it shows. */
    static Intent awaitNextScreen(Activity splash) {
        // About 15 seconds (300 × 50 ms) pass before the test fails.
        for (int i = 0; i < 300; i++) {
            idle(50);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            View go = splash.findViewById(splash.getResources()
                    .getIdentifier("btnGoMap", "id", splash.getPackageName()));
            // Go is pressed on every round while it is visible, until a started screen appears.
            if (go.getVisibility() == View.VISIBLE) {
                go.performClick();
            }
        }
        throw new AssertionError("the splash started no screen");
    }

    /** First launch through the splash to the map screen. */
    static MainActivity launchMap() throws Exception {
        Intent next = awaitNextScreen(startLauncher());
        // The splash's own intent is reused, so the map screen gets the same extras as in the app.
        MainActivity map = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        return map;
    }
}
