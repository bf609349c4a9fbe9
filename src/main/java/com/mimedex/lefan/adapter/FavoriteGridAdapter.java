/*
 * Shows the signed-in user's favorited items as a two-column grid and lets the user remove one
 * after a confirmation dialog. loadPage asks FavoriteApi for one page of 20 items and sets the
 * loading flag until a callback returns. On success the callback takes the page numbers from the
 * reply, replaces the items when the reply is page 1 and appends them otherwise, then tells the
 * optional listener. getView binds each recycled cell through a view holder, sizing its cover from
 * a screen-derived width that is computed once and cached. A confirmed removal calls
 * FavoriteApi.cancelFavorite and drops the item's row only when that call succeeds.
 */
package com.mimedex.lefan.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.FavoriteApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteGridAdapter extends PagedListAdapter<LefanItem> {
    private static final String TAG = FavoriteGridAdapter.class.getSimpleName();

    /**
     * True from the moment loadPage sends a request until either callback runs; isLoading returns
     * this value.
     */
    private boolean loading = false;
    /**
     * Cached cell width in pixels; zero or less means getImageWidth has not computed it yet.
     */
    private int imageWidth = 0;

    public FavoriteGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isLoading() {
        return loading;
    }

    @Override
    protected void loadPage(int page) {
        // The listener is read once into a local, so both callbacks report to the listener that
        // was set when this request started, even if it is replaced before the reply arrives.
        AdapterListener adapterListener = getListener();
        if (adapterListener != null) {
            adapterListener.onLoadStart();
        }

        loading = true;
        // Requests the given page with a page size of 20.
        FavoriteApi.queryFavorites(page, 20,
                new ListCallback<LefanItem>() {
                    @Override
                    public void onSuccess(List<LefanItem> items, PagingInfo pagingInfo) {
                        // The page and total page count come from the reply's PagingInfo, not from
                        // the page that was asked for.
                        FavoriteGridAdapter.this.page = pagingInfo.getPage();
                        FavoriteGridAdapter.this.totalPage = pagingInfo.getTotalPage();
                        // A reply for page 1 clears the current items first, so loading from the
                        // start replaces the grid instead of adding the same items again; any
                        // later page is appended.
                        if (FavoriteGridAdapter.this.page == 1) {
                            FavoriteGridAdapter.this.clearItems();
                        }
                        FavoriteGridAdapter.this.addItems(items);
                        FavoriteGridAdapter.this.notifyDataSetChanged();

                        if (adapterListener != null) {
                            adapterListener.onLoadSuccess();
                        }

                        loading = false;
                    }

                    @Override
                    public void onError(String message) {
                        // On error the items and page counters stay as they were; only the
                        // listener is told and the loading flag is cleared.
                        if (adapterListener != null) {
                            adapterListener.onLoadError(message);
                        }

                        loading = false;
                    }
                });
    }

    protected int getImageWidth() {
        if (imageWidth <= 0) {
            // Reading the display through the window manager requires the adapter's context to be
            // an Activity, or the cast throws.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Half the screen width after 24 dp is taken off, rounded to the nearest pixel by
            // adding 0.5 before truncating. For example, 1080 px at density 3 gives (1080 - 72) /
            // 2 + 0.5 = 504.5, so 504.
            imageWidth = (int) ((dm.widthPixels - 24 * dm.density) / 2  + 0.5);
            LogUtil.debug(TAG, "Grid Image Width: " + getImageWidth());
        }
        return imageWidth;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        final FavoriteViewHolder viewHolder;
        // Lookups and sizing run only when a new cell is inflated; a recycled cell keeps its
        // holder in its tag and is only rebound below.
        if (convertView == null) {
            viewHolder = new FavoriteViewHolder();
            convertView = getInflater().inflate(R.layout.grid_item_lefan_favorite, null);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.image);
            // Width and height are both set to the computed width, so the cover is a square.
            viewHolder.cover.getLayoutParams().width = getImageWidth();
            viewHolder.cover.getLayoutParams().height = getImageWidth();

            viewHolder.expiredInfo = convertView.findViewById(R.id.expired_info);
            // The expired overlay gets the same square size as the cover so it can lie over the
            // whole image.
            viewHolder.expiredInfo.getLayoutParams().width = getImageWidth();
            viewHolder.expiredInfo.getLayoutParams().height = getImageWidth();
            viewHolder.pointInfo = convertView.findViewById(R.id.point_info);

            viewHolder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favorite);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);

            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
            // The strike-through flag is ORed into the existing paint flags so that the other
            // flags stay set.
            viewHolder.oldPrice.setPaintFlags(viewHolder.oldPrice.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.commission = (TextView) convertView.findViewById(R.id.commission);
            viewHolder.volume = (TextView) convertView.findViewById(R.id.volume);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FavoriteViewHolder)convertView.getTag();
        }

        LefanItem item = getItemAt(index);
        // The "_300x300.jpg" suffix is appended to the item's picture URL. The placeholder shows
        // until the image loads, and loading into a recycled ImageView replaces that view's
        // earlier request.
        Picasso.with(getContext()).load(item.getPicUrl() + "_300x300.jpg")
                .placeholder(R.drawable.img_item_default)
                .into(viewHolder.cover);

        long now = System.currentTimeMillis();
        // Both ends are inclusive: an item is current from exactly its start time through exactly
        // its end time, and any other moment counts as expired, including one before the start.
        if (now >= item.getStartTime() && now <= item.getEndTime()) {
            viewHolder.expiredInfo.setVisibility(View.GONE);
            viewHolder.pointInfo.setVisibility(View.VISIBLE);
        } else {
            // Expired
            viewHolder.expiredInfo.setVisibility(View.VISIBLE);
            viewHolder.pointInfo.setVisibility(View.GONE);
        }

        viewHolder.title.setText(item.getTitle());

        // The id is captured when the cell is bound. Each bind sets a new click listener on the
        // recycled icon, so a click always refers to the item shown now.
        final long itemId = item.getId();
        viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug(TAG, "Click Favorite item id : " + itemId);

                // Nothing is changed unless the user picks the positive button; the negative
                // button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("取消收藏");

                builder.setMessage("真是要取消收藏这个商品吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The row is removed only in onSuccess; on error a toast is shown and the
                        // grid is left as it was.
                        FavoriteApi.cancelFavorite(itemId,
                                new FavoriteApi.FavoriteListener() {
                                    @Override
                                    public void onSuccess() {
                                        showToast("取消收藏成功");
                                        // Removes the row that holds this item now, so a list
                                        // that shifted since the view was bound loses no other row.
                                        for (int i = 0; i < getCount(); i++) {
                                            if (getItemId(i) == itemId) {
                                                removeItem(i);
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                        showToast("取消收藏失败");
                                    }
                                });
                    }
                });

                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Each price is prefixed with the yuan sign and formatted by StringUtil.formatMoney from
        // the BigDecimal's double value.
        viewHolder.price.setText("￥" + StringUtil.formatMoney(item.getPromotionPrice().doubleValue()));
        viewHolder.oldPrice.setText("原价: " + "￥" + StringUtil.formatMoney(item.getPrice().doubleValue()));
        viewHolder.commission.setText(StringUtil.formatMoney(item.getRealCommission().doubleValue()));
        viewHolder.volume.setText("月售" +
                String.valueOf((item.getVolume() + 8)));

        return convertView;
    }

    /**
     * Holds the cell's child views, stored in the cell's tag so that a recycled cell skips
     * findViewById.
     */
    protected class FavoriteViewHolder {
        public ImageView cover;
        public View expiredInfo;
        public View pointInfo;
        public ImageView favoriteIcon;
        public TextView title;
        public TextView price;
        public TextView oldPrice;
        public TextView commission;
        public TextView volume;
    }
}
