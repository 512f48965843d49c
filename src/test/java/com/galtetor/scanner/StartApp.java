/*
 * Renders MainActivity once under Robolectric and saves the drawn window as a PNG, using native
 * graphics and a fixed phone-sized configuration. The single test grants the permissions that
 * BaseActivity reports. It then builds the activity through its full setup and drains the main
 * looper, so that posted work has run. Finally it draws the decor view into a bitmap of the view's
 * laid-out size and compresses it to a file.
 */
package com.galtetor.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the normal test run): opens the app as a user does,
 * UIApplication then MainActivity with its permissions granted, and writes what the screen shows
 * to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Permissions are granted before the activity is built, so they already hold during its
        // first lifecycle calls in setup().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.getRequiredPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever was posted to the main looper during setup, so the captured frame includes
        // that work.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at w411dp-h891dp and xhdpi (2x) that is
        // about 822 by 1782 pixels, and a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/main.png");
        // The path is relative to the working directory; mkdirs returns false without failing when
        // the folder already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality argument 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Main screen written to " + out.getAbsolutePath());
    }
}
