package org.prirerel.mapyourtown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (`mvn test -Dtest=StartApp`), not a test: runs the app in Robolectric from the
 * manifest's launcher activity through the first launch to the map screen, as a user would, and
 * writes a PNG of each screen it passes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts from the manifest's launch intent, as a launcher would.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Ends when a screen starts no other within its 20 seconds (80 × 250 ms). The step number
        // orders the PNG names, e.g. "1-GettingStartedActivity.png".
        for (int step = 1; next != null; step++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Cleared so the inner loop waits for this screen's own next start.
            next = null;
            Bitmap frame = null;
            // Like a display: the screen is drawn every quarter second while the app runs, and the
            // splash's Go button is pressed once it shows.
            for (int i = 0; i < 80 && next == null; i++) {
                AppTestBase.idle(250);
                frame = AppTestBase.draw(screen);
                next = shadowOf(screen).getNextStartedActivity();
                View go = screen.findViewById(screen.getResources()
                        .getIdentifier("btnGoMap", "id", screen.getPackageName()));
                // Go is pressed only while no next screen has been started, so a click never
                // follows a screen change.
                if (next == null && go != null && go.getVisibility() == View.VISIBLE) {
                    go.performClick();
                }
            }
            // frame is always set: next is null when the inner loop begins, so it runs at least
            // once.
            File file = new File("target/screens/" + step + "-" + screen.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file);
        }
    }
}
