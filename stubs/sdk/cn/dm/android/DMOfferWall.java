// Stand-in for the Domob offer-wall SDK (not served by any registry): showing the wall shows
// nothing and pays nothing; it only logs.
package cn.dm.android;

import android.content.Context;
import android.util.Log;

public class DMOfferWall {
    private static DMOfferWall instance;

    private DMOfferWall() {
    }

    public static synchronized DMOfferWall getInstance(Context context) {
        if (instance == null) {
            instance = new DMOfferWall();
        }
        return instance;
    }

    public void showOfferWall(Context context) {
        Log.i("DMOfferWall", "offer wall not available in this build");
    }
}
