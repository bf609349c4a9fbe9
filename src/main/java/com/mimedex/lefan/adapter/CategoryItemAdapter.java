/*
 * Shows the items of one category in a grid, loaded page by page through ItemGridAdapter.loadItems
 * with the current sort field and direction. Building the adapter forces page 1 to load, and
 * setSort reloads from page 1 when the sort changes. Each cell shows a square image, the title,
 * the promotion price and the struck-out original price, the commission and the monthly volume. A
 * favorite icon toggles through the base class helpers.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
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

public class CategoryItemAdapter extends ItemGridAdapter {

    /**
     * Default sort is by addTime, descending.
     */
    private String sortField = "addTime";
    private String sortDirection = "desc";

    private Long categoryId;

    private static final String TAG = CategoryItemAdapter.class.getSimpleName();

    public CategoryItemAdapter(Context context, Long categoryId) {
        super(context);

        this.categoryId = categoryId;
        // Forces page 1 at once; categoryId must already be set because loadPage reads it.
        refresh(true);
    }

    /**
     * With no current field, the sort counts as changed only if a field is given. Otherwise a
     * different field or direction does. A missing direction is stored as asc. For example, going
     * from addTime desc to price with a null direction reloads with price asc.
     */
    public void setSort(String field, String direction) {
        boolean dirty;
        if (TextUtils.isEmpty(sortField)) {
            dirty = !TextUtils.isEmpty(field);
        } else {
            dirty = !sortField.equals(field) || !sortDirection.equals(direction);
        }

        if (dirty) {
            sortField = field;
            sortDirection = TextUtils.isEmpty(direction) ? "asc" : direction;
            refresh(true);
        }
    }

    @Override
    protected void loadPage(int page) {
        loadItems(categoryId, sortField, sortDirection, page);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemViewHolder holder;

        if (convertView == null) {
            holder = new ItemViewHolder();

            convertView = getInflater().inflate(R.layout.grid_item_lefan_category, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            // Cells are square, with each side taken from getImageWidth.
            holder.image.getLayoutParams().width = getImageWidth();
            holder.image.getLayoutParams().height = getImageWidth();

            holder.favoriteView = (ImageView) convertView.findViewById(R.id.favorite);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
            // Adds strike-through to the original price while keeping the view's other paint
            // flags.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.commission = (TextView) convertView.findViewById(R.id.commission);
            holder.volume = (TextView) convertView.findViewById(R.id.volume);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final LefanItem item = getItemAt(i);
        // Appends a size suffix to the item picture URL and shows a default image while it loads.
        Picasso.with(getContext())
                .load(item.getPicUrl() + "_300x300.jpg")
                .placeholder(R.drawable.img_item_default)
                .into(holder.image);

        holder.title.setText(item.getTitle());

        // Favorite
        boolean favorite = isFavorite(item.getId());
        // The id is copied to a final local because the listener below is replaced on every bind.
        // A recycled cell therefore always acts on the item it now shows.
        final long itemId = item.getId();
        holder.favoriteView.setImageResource(
                favorite ? R.drawable.img_favorite_yes : R.drawable.img_favorite_no);
        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "Click Favorite item id : " + itemId);

                // Logged-out users only get a toast. Otherwise the favorite state is flipped, and
                // the icon changes at once, before the server call reports back.
                if (!UserManager.getInstance().isLoggedIn()) {
                    showToast("未登录");
                } else if (isFavorite(itemId)) {
                    removeFavorite(itemId);
                    ((ImageView)v).setImageResource(R.drawable.img_favorite_no);
                } else {
                    addFavorite(itemId);
                    ((ImageView)v).setImageResource(R.drawable.img_favorite_yes);
                }
            }
        });

        holder.price.setText("￥" + StringUtil.formatMoney(item.getPromotionPrice().doubleValue()));
        holder.oldPrice.setText("原价: ￥" + StringUtil.formatMoney(item.getPrice().doubleValue()));
        holder.commission.setText(StringUtil.formatMoney(item.getRealCommission().doubleValue()));
        // The volume shown is the item's volume plus 8.
        holder.volume.setText("月售" + (item.getVolume() + 8));

        return convertView;
    }

}
