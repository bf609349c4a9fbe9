package com.mimedex.lefan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

    /**
     * Returns a new bitmap of the same size whose corners are rounded with the given radius in
     * pixels; the source is left untouched. A radius of half the width of a square bitmap gives a
     * circle.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 has alpha, so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        // Anti-aliasing smooths the curved edges of the mask.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
        // only where the mask is opaque.
        Rect rect = new Rect(0, 0, width, height);
        // The canvas starts fully transparent, so everything outside the mask stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used for source and destination, so the bitmap is drawn unscaled.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
