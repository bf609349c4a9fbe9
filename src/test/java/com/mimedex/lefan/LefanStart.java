package com.mimedex.lefan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopstub.ShopServer;

/**
 * The start (README): runs the app in its host as a device would, prints the main screen and
 * saves a screenshot to target/main-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LefanStart {

    @Test
    public void start() throws Exception {
        ShopServer server = AppHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // The page counts as ready only when both the merchant list and the hot grid have rows.
        // The list view is null-checked first because the page may not be inflated yet.
        AppHost.await("the home page", () -> screen.findViewById(R.id.lefan_merchant_list) != null
                && ((ListView) screen.findViewById(R.id.lefan_merchant_list)).getCount() > 0
                && ((GridView) screen.findViewById(R.id.top_hot_list)).getCount() > 0);
        // The pictures arrive and fade in while the device's clock runs on.
        for (int i = 0; i < 40; i++) {
            // Each round moves the device clock 100 ms and gives the image threads 50 ms of real
            // time. 40 rounds make 4 s on the device and about 2 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        System.out.println("Main screen of " + activity.getTitle() + " (server on port " + server.port() + "):");
        for (String text : AppHost.texts(activity)) {
            System.out.println("  " + text);
        }

        // The qualifiers give 360x640 dp at xxhdpi (3x), so the screen is 1080x1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Stopped by hand, because this class has no @After.
        server.stop();
    }
}
