// Stand-in for the AdsMogo offers SDK's utility constants (not served by any registry).
package com.adsmogo.offers.util;

public class MogoOffersUtil {
    /** Log tag. */
    public static final String ADSMOGO = "AdsMogoOffers";
}
