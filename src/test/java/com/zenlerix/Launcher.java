/*
 * Builds the package's launch intent into a running activity on a 360x640dp xhdpi screen, with
 * native graphics so that drawing yields real pixels. The order of calls matters: resolve the
 * class, run setup, give the window focus and idle the main looper, and only then draw the decor
 * view into a bitmap and write the PNG.
 */
package com.zenlerix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does what Android's launcher does, under Robolectric. It opens the manifest's
 * launcher activity, lets it draw, saves the window as target/screens/main.png and prints the
 * activity that shows. Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its component only by class name. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume. The focus change and the
        // idle after it let work posted during start-up run before the snapshot.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if either size is zero, so the decor view must already be laid out
        // by this point.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screen = new File("target/screens/main.png");
        // mkdirs creates target/screens when it is missing. Its result is not checked, and
        // FileOutputStream throws if the folder still does not exist.
        screen.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getName() + " (" + window.getWidth() + "x" + window.getHeight() + "), saved as " + screen.getPath());
    }
}
