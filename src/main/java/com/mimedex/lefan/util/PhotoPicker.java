package com.mimedex.lefan.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Gets an avatar image for an activity: the camera or the gallery, then the crop activity, each
 * opened with startActivityForResult and reporting back to the activity's onActivityResult under
 * the request codes below.
 */
public class PhotoPicker {
    /**
     * The three request codes differ, so onActivityResult can tell which step a result belongs to.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_GALLERY = 4;
    public static final int REQUEST_CROP = 8;

    /**
     * Side in pixels of the square image cropImage writes.
     */
    private static final int AVATAR_SIZE = 240;

    /**
     * The camera app saves the photo to output; the result carries no data.
     */
    public static void openCamera(Activity activity, Uri output) {
        // The photo is found only at output afterwards, so output must be a Uri the camera app can
        // write to.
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
     * Asks the system's crop activity for a square AVATAR_SIZE picture of source (a file or content
     * Uri), written to output; the activity then gets REQUEST_CROP with the crop's result code.
     */
    public static void cropImage(Activity activity, Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop activity read a content Uri that only this app has been granted access to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        // The enum's name, "JPEG", is passed as a string.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
