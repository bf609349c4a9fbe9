// Stand-in for the AdsMogo offers SDK's offer description (not served by any registry).
package com.adsmogo.offers.obj;

public class Offer {
    /** Platform configuration for the adapter (for Miidi a JSON object string). */
    public String key;
    /** Offer platform type, passed back with point changes. */
    public int type;
}
