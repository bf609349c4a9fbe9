// Stand-in for the Miidi offer-wall SDK (not served by any registry): the wall shows nothing
// and pays nothing. A points query answers the honest local balance, always 0 here since this
// stand-in never awards points. Results arrive on the main looper.
package net.miidiwall.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdWall {
    private static final String TAG = "AdWall";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initialized;

    public static void init(Context context, String productId, String passwordId) {
        initialized = true;
    }

    public static void getPoints(final IAdWallGetPointsNotifier notifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    notifier.onReceivePoints("points", 0);
                } else {
                    notifier.onFailReceivePoints();
                }
            }
        });
    }

    public static void showAppOffers(IAdWallShowAppsNotifier notifier) {
        Log.i(TAG, "offer wall not available in this build");
    }
}
