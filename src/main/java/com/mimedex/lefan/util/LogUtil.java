/*
 * Thin wrappers over android.util.Log that add the MY_ prefix to every tag, so the app's messages
 * can be filtered together. Each returns Log's count of bytes written.
 */
package com.mimedex.lefan.util;

import android.util.Log;

public class LogUtil {
    private static String prefixTag(String tag) {
        return "MY_" + tag;
    }

    public static int debug(String tag, String msg) {
        return Log.d(prefixTag(tag), msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Log.d(prefixTag(tag), msg, tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(prefixTag(tag), msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(prefixTag(tag), msg, tr);
    }
}
