package com.mimedex.lefan.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows the message for Toast.LENGTH_SHORT.
     */
    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String message, int duration) {
        // Each call makes a new Toast, so toasts shown in a row queue rather than replace each
        // other.
        Toast.makeText(context, message, duration).show();
    }
}
