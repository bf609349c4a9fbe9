package com.mimedex.lefan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shopstub.ShopServer;

/**
 * The start (README): runs the app in its host as a device would, prints the main screen and
 * saves a screenshot to target/main-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LefanStart {

    @Test
    public void start() throws Exception {
        ShopServer server = AppHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        AppHost.await("the home page", () -> screen.findViewById(R.id.lefan_merchant_list) != null
                && ((android.widget.ListView) screen.findViewById(R.id.lefan_merchant_list)).getCount() > 0
                && ((android.widget.GridView) screen.findViewById(R.id.top_hot_list)).getCount() > 0);
        Thread.sleep(1000);
        AppHost.await("the images", () -> true);

        System.out.println("Main screen of " + activity.getTitle() + " (server on port " + server.port() + "):");
        for (String text : AppHost.texts(activity)) {
            System.out.println("  " + text);
        }

        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
