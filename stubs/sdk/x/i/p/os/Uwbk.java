// Stand-in for an offer-wall SDK entry point (not served by any registry): opening the wall
// shows nothing and pays nothing; it only logs.
package x.i.p.os;

import android.content.Context;
import android.util.Log;

public class Uwbk {
    private static Uwbk instance;

    private Uwbk() {
    }

    public static synchronized Uwbk getInstance(Context context) {
        if (instance == null) {
            instance = new Uwbk();
        }
        return instance;
    }

    /** Opens the offer wall in the real SDK; here nothing is shown. */
    public void pfv() {
        Log.i("Uwbk", "offer wall not available in this build");
    }
}
