package org.prirerel.mapyourtown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int step = 1; next != null; step++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            Bitmap frame = null;
            // Like a display: the screen is drawn every quarter second while the app runs, and the
            // splash's Go button is pressed once it shows.
            for (int i = 0; i < 80 && next == null; i++) {
                Thread.sleep(250);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                frame = draw(screen);
                next = shadowOf(screen).getNextStartedActivity();
                View go = screen.findViewById(screen.getResources()
                        .getIdentifier("btnGoMap", "id", screen.getPackageName()));
                if (next == null && go != null && go.getVisibility() == View.VISIBLE) {
                    go.performClick();
                }
            }
            File file = new File("target/screens/" + step + "-" + screen.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file);
        }
    }

    private static Bitmap draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
