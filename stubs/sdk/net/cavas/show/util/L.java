// Stand-in for the log helper bundled with the AdsMogo offers SDK (not served by any
// registry): forwards to android.util.Log.
package net.cavas.show.util;

import android.util.Log;

public class L {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
