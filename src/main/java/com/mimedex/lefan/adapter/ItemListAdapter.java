/*
 * Base adapter for short item strips, each cell showing an image and a promotion price. Subclasses
 * supply loadData, which is expected to call fetchSorted with a sort field and direction.
 * fetchSorted asks LefanApi for the first page of three items and replaces the whole list when the
 * reply arrives. refresh runs loadData only when forced or when more than five minutes have passed
 * since the last refresh. The image width is computed once from the screen and cached.
 */
package com.mimedex.lefan.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter {
    private static final String TAG = ItemListAdapter.class.getSimpleName();
    /**
     * Default age limit used by refresh: 5 × 60 × 1000 = 300000 ms.
     */
    private static final long TTL = 5 * 60 * 1000; // 5 minutes
    /**
     * Starts at 0, so the first refresh loads even when not forced.
     */
    long lastRefreshTime = 0;

    private Context context;
    /**
     * Shared with subclasses; fetchSorted clears and refills this same list instance.
     */
    protected List<LefanItem> items = new LinkedList<LefanItem>();
    private LayoutInflater inflater;
    /**
     * Set by fetchSorted and cleared by both of its callbacks.
     */
    protected boolean loading = false;

    private int imageWidth = 0;

    public ItemListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Called from refreshIfExpired to fetch the data.
     */
    protected abstract void loadData();

    protected void refreshIfExpired(boolean forceRefresh, long expiredTime) {
        // The timestamp is recorded when the load is started, not when it finishes, so a load that
        // later fails still delays the next unforced refresh by the full expiry. For example, with
        // the 300000 ms TTL, a refresh 200 s after the last one does nothing unless forced.
        if (forceRefresh || (System.currentTimeMillis() - lastRefreshTime > expiredTime)) {
            loadData();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void refresh(boolean forceRefresh) {
        refreshIfExpired(forceRefresh, TTL);
    }

    protected void fetchSorted(String sort, String sortDirect) {
        loading = true;
        // Always asks for page 1 with a page size of 3, so each list holds at most the three top
        // items for the given sort.
        LefanApi.listItems(null, sort, sortDirect, 1, 3,
                new ListCallback<LefanItem>() {
                    @Override
                    public void onSuccess(List<LefanItem> pageItems,
                                          PagingInfo pagingInfo) {
                        // The old items are dropped only once a reply arrives, so the strip keeps
                        // its previous content while loading and after an error.
                        items.clear();
                        items.addAll(pageItems);
                        notifyDataSetChanged();
                        loading = false;
                    }

                    @Override
                    public void onError(String message) {
                        loading = false;
                    }
                });
    }

    @Override
    public View getView(int index,
                        View convertView,
                        ViewGroup viewGroup) {
        final ItemViewHolder viewHolder;
        // View holder pattern: views are looked up and sized only for a newly inflated cell.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_lefan_newhot, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.image.getLayoutParams().width = getImageWidth();
            viewHolder.image.getLayoutParams().height = getImageWidth();
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder)convertView.getTag();
        }

        LefanItem item = items.get(index);
        Picasso.with(context).load(item.getPicUrl() + "_300x300.jpg")
                .placeholder(R.drawable.img_item_default)
                .into(viewHolder.image);

        viewHolder.price.setText("￥" +
                StringUtil.formatMoney(item.getPromotionPrice().doubleValue()));

        return convertView;
    }

    protected int getImageWidth() {
        if (imageWidth <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A third of the screen width after 52 dp is taken off, rounded by adding 0.5, then
            // capped at 100 dp. For example, 1080 px at density 3 gives (1080 - 156) / 3 + 0.5 =
            // 308.5, so 308, capped to 300; 480 px at density 1.5 gives 134, under its 150 cap.
            imageWidth = (int) ((dm.widthPixels - 52 * dm.density) / 3  + 0.5);
            imageWidth = Math.min(imageWidth, (int) (100 * dm.density + 0.5));
            LogUtil.debug(TAG, "Grid Image Width: " + imageWidth);
        }
        return imageWidth;
    }

    protected class ItemViewHolder {
        public ImageView image;
        public TextView price;
    }
}
