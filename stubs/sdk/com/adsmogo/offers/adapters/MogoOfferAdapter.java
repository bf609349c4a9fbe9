// Stand-in for the AdsMogo offers SDK's adapter base class (not served by any registry): holds
// the context and offer; subclasses bridge one offer-wall platform.
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.obj.Offer;

public abstract class MogoOfferAdapter {
    protected Context context;
    protected Offer offer;

    public MogoOfferAdapter(Context context, Offer offer) {
        this.context = context;
        this.offer = offer;
    }

    public abstract void handle(Context context);

    public abstract long getPoints(Context context, int type);

    public abstract void spendPoints(Context context, int amount);

    public abstract void addPoints(Context context, int amount);

    public abstract void showOffer(Context context);

    public abstract void clear();
}
