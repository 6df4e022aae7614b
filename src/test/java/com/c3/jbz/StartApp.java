/*
 * Builds MainActivity and runs it through its whole start under Robolectric, then renders its
 * window off screen: the decor view is measured and laid out at a fixed 480 by 800 pixels and
 * drawn into a bitmap of the same size.
 */
package com.c3.jbz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.c3.jbz.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (C3App, then the launcher MainActivity) under Robolectric, the
 * Android host here; prints what the home tab loaded and writes the screen to
 * target/screenshots/main.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that start left queued on the main looper, so the home WebView is read
        // only after they have run.
        shadowOf(Looper.getMainLooper()).idle();
        WebView home = activity.findViewById(R.id.wv_main);
        System.out.println("home tab loaded: " + shadowOf(home).getLastLoadedUrl());

        View screen = activity.getWindow().getDecorView();
        // No real display lays out the window here, so it is measured and placed by hand;
        // otherwise the draw below would work on an unlaid-out, zero-sized view.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/main.png");
        // FileOutputStream fails if the folder is missing, so target/screenshots is created first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
