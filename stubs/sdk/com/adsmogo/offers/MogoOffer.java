// Stand-in for the AdsMogo offers SDK entry point (not served by any registry): showing the
// wall shows nothing and pays nothing; point changes reported by adapters are only logged.
package com.adsmogo.offers;

import android.content.Context;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;

public class MogoOffer {

    public static void showOffer(Context context) {
        L.i(MogoOffersUtil.ADSMOGO, "offer wall not available in this build");
    }

    public static void pointChange(Context context, MogoOfferAdapter adapter, int type, int points) {
        L.i(MogoOffersUtil.ADSMOGO, "points from type " + type + ": " + points);
    }
}
