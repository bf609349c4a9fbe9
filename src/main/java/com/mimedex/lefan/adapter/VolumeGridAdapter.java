/*
 * Grid of items sorted by sales volume, highest first, with a favorite toggle on each cell.
 * Paging, the item list, favorite state and the image width come from ItemGridAdapter. loadPage
 * only supplies the sort: field "volume", direction "desc" and a null first argument. getView
 * reuses cells through a view holder and binds image, title, prices, commission and volume. A
 * click toggles the favorite only for a signed-in user and updates the icon at once.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.squareup.picasso.Picasso;

public class VolumeGridAdapter extends ItemGridAdapter {
    private static final String TAG = VolumeGridAdapter.class.getSimpleName();

    public VolumeGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected void loadPage(int page) {
        // The first argument is passed as null; only the sort field, the direction and the page
        // change.
        loadItems(null, "volume", "desc", page);
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        final ItemViewHolder viewHolder;
        // Child views are looked up and sized only when a cell is inflated; a recycled cell
        // returns its holder from the tag.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = getInflater().inflate(R.layout.grid_item_lefan_category, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.image.getLayoutParams().width = getImageWidth();
            // The image is a square whose side is the width from getImageWidth.
            viewHolder.image.getLayoutParams().height = getImageWidth();

            viewHolder.favoriteView = (ImageView) convertView.findViewById(R.id.favorite);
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
            viewHolder = (ItemViewHolder)convertView.getTag();
        }

        LefanItem item = getItemAt(index);
        Picasso.with(getContext()).load(item.getPicUrl() + "_300x300.jpg")
                .placeholder(R.drawable.img_item_default)
                .into(viewHolder.image);

        viewHolder.title.setText(item.getTitle());

        boolean isFavorite = isFavorite(item.getId());
        // The id is captured at bind time for the click listener, which is replaced on every bind,
        // so a recycled cell never acts on the item it showed before.
        final long itemId = item.getId();
        // The icon shows the favorite state as it is at bind time.
        viewHolder.favoriteView.setImageResource(isFavorite ?
                R.drawable.img_favorite_yes : R.drawable.img_favorite_no);
        viewHolder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug(TAG, "Click Favorite item id : " + itemId);
                // A signed-out click only shows a toast and leaves the icon unchanged.
                if (!UserManager.getInstance().isLoggedIn()) {
                    showToast("未登录");
                } else {
                    // Favorite state is read again at click time instead of using the value from
                    // bind time, so repeated clicks alternate between removing and adding. The
                    // icon is switched right after the call returns, without waiting for any
                    // result.
                    if (isFavorite(itemId)) {
                        removeFavorite(itemId);
                        ((ImageView)view).setImageResource(R.drawable.img_favorite_no);
                    } else {
                        addFavorite(itemId);
                        ((ImageView)view).setImageResource(R.drawable.img_favorite_yes);
                    }
                }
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
}
