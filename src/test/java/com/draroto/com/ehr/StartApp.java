/*
 * Walks the app's screens under Robolectric and saves a picture of each one. It starts from the
 * launcher intent and builds that activity. It draws the activity's decor view into a PNG and lets
 * the main looper run for two seconds. Then it follows whatever activity that screen started. main
 * runs the same test through JUnit, so the walk can also be launched as a plain program.
 */
package com.draroto.com.ehr;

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
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from the manifest's launcher activity and saves a PNG of each
 * screen it reaches in target/screens (README: mvn -q process-test-classes exec:exec).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        boolean ok = new JUnitCore().run(StartApp.class).wasSuccessful();
        // The process exit code follows the JUnit result: 0 when every test passed, 1 otherwise,
        // so a build step can fail on it.
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent intent = Steps.app().getPackageManager().getLaunchIntentForPackage(Steps.app().getPackageName());
        // n counts from 1 to 9, so at most nine screens are saved. The walk also ends as soon as a
        // screen starts no activity and intent becomes null.
        for (int n = 1; intent != null && n < 10; n++) {
            // The class is loaded by the component name in the intent; asSubclass throws
            // ClassCastException if it is not an Activity. setup() takes the activity through
            // create, start and resume, so it is laid out before it is drawn.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            save(screen, n);
            // Two seconds of main-looper time let delayed posts, such as a timer that opens the
            // next screen, run before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Gives the first intent this screen started, or null when it started none, which ends
            // the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void save(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The step number comes first so files sort in visit order, e.g. the third screen, of
        // class A0, becomes target/screens/3-A0.png.
        File file = new File("target/screens", n + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }
}
