/*
 * Fills a strip with the three best-selling items, fetched by "volume" descending, and forces the
 * first load in the constructor.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;

public class VolumeItemAdapter extends ItemListAdapter {
    public VolumeItemAdapter(Context context) {
        super(context);
        // Forcing the load skips the age check, so the data is fetched as soon as the adapter is
        // built.
        refresh(true);
    }

    @Override
    protected void loadData() {
        fetchSorted("volume", "desc");
    }
}
