// Stand-in for the veltero offer-wall SDK's preference store (not served by any registry):
// plain string values kept in SharedPreferences.
package com.veltero;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static final String PREFS = "veltero_standin_prefs";

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * In the real SDK this turns a hidden string back into plain text. This is a stand-in: the
     * real decoder is not rebuilt, so the argument is returned unchanged.
     */
    public static String decode(String encoded) {
        return encoded;
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
