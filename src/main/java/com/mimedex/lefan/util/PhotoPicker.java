package com.mimedex.lefan.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an avatar image for an activity: the camera or the gallery is opened with
 * startActivityForResult, and cropImage turns the chosen picture into a square avatar file. Each
 * step reports back to the activity's onActivityResult under the request codes below.
 */
public class PhotoPicker {
    private static final String TAG = PhotoPicker.class.getSimpleName();

    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_GALLERY = 4;
    private static final int REQUEST_CROP = 8;

    /**
     * Side in pixels of the square image cropImage writes.
     */
    private static final int AVATAR_SIZE = 240;

    /**
     * The camera app saves the photo to output; the result carries no data.
     */
    public static void openCamera(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The picked image's Uri comes back as the result intent's data.
     */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Cuts the largest centred square out of the source image (a file or content Uri), scales it
     * to AVATAR_SIZE and writes it as JPEG to the file that output (a file Uri) names, off the main
     * thread. The activity then gets REQUEST_CROP with RESULT_OK once the file is written, or
     * RESULT_CANCELED if the source could not be read or the file not written.
     */
    public static void cropImage(Activity activity, final Uri source, final Uri output) {
        final ContentResolver resolver = activity.getContentResolver();
        // Created here on the caller's thread while the activity is running; the task only sends
        // it.
        final PendingIntent result = activity.createPendingResult(REQUEST_CROP, new Intent(),
                PendingIntent.FLAG_ONE_SHOT);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return writeSquare(resolver, source, output);
            }

            @Override
            protected void onPostExecute(Boolean written) {
                // null when the activity manager could not be reached, leaving nobody to tell.
                if (result == null) {
                    return;
                }

                try {
                    result.send(written ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                } catch (PendingIntent.CanceledException ex) {
                    LogUtil.error(TAG, "Crop result not delivered", ex);
                }
            }
        }.execute();
    }

    private static boolean writeSquare(ContentResolver resolver, Uri source, Uri output) {
        try {
            // First pass reads only the size, so a large photo can be decoded subsampled.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(resolver, source, options);
            int shortSide = Math.min(options.outWidth, options.outHeight);
            if (shortSide <= 0) {
                LogUtil.error(TAG, "Not an image: " + source);
                return false;
            }

            // Power-of-two subsampling that keeps the short side at least AVATAR_SIZE.
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (shortSide / (options.inSampleSize * 2) >= AVATAR_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = decode(resolver, source, options);
            if (decoded == null) {
                LogUtil.error(TAG, "Image not decoded: " + source);
                return false;
            }

            int side = Math.min(decoded.getWidth(), decoded.getHeight());
            Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - side) / 2,
                    (decoded.getHeight() - side) / 2, side, side);
            Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);

            OutputStream out = new FileOutputStream(output.getPath());
            try {
                return avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            LogUtil.error(TAG, "Crop from " + source + " to " + output + " failed", ex);
            return false;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
