// Stand-in for the Baidu statistics SDK (not served by any registry): page start/end calls
// are no-ops that record and send nothing; they only log the page's class name.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Fragment fragment) {
        Log.d(TAG, "onResume " + fragment.getClass().getSimpleName());
    }

    public static void onPause(Fragment fragment) {
        Log.d(TAG, "onPause " + fragment.getClass().getSimpleName());
    }
}
