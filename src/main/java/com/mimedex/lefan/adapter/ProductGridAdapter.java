/*
 * Renders a two-column grid of one merchant's products fetched once from LefanApi when the adapter
 * is built. The request carries the current user's id, or 0 when nobody is logged in, and a
 * successful response replaces the product list wholesale before refreshing the grid. Each cell
 * shows a square image sized to half the screen width, the price, a struck-through original price,
 * a commission computed from price and rebate rate, and the rate itself. Image width is computed
 * once from the window metrics and then reused by every later cell.
 */
package com.mimedex.lefan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.model.LefanMerchantProduct;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for rendering grids of products from merchants.
 */
public class ProductGridAdapter extends BaseAdapter {

    private static final String TAG = ProductGridAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty with room for 15 entries; the list reference is swapped for the loaded list on
     * success.
     */
    private List<LefanMerchantProduct> products = new ArrayList<LefanMerchantProduct>(
            15);
    private Long merchantId;

    /* image width */
    private int imageWidth = 0;

    /**
     * Loading starts right away, so the grid fills as soon as the response arrives, without any
     * call from the caller.
     */
    public ProductGridAdapter(Context context, Long merchantId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.merchantId = merchantId;
        loadProducts();
    }

    protected LayoutInflater getInflater() {
        return this.inflater;
    }

    protected Context getContext() {
        return this.context;
    }

    private void loadProducts() {
        // Logged-out users are sent as id 0.
        Long userId = 0L;
        if (UserManager.getInstance().isLoggedIn()) {
            userId = UserManager.getInstance().getCurrentUser().getId();
        }
        LefanApi.listMerchantProducts(userId, merchantId,
                new LefanApi.MerchantProductListener() {

                    @Override
                    public void onProducts(List<LefanMerchantProduct> loadedProducts) {
                        // The loaded list replaces the field's reference instead of being copied
                        // into it.
                        products = loadedProducts;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        // On failure only a toast is shown; the current products stay as they
                        // were.
                        ToastUtils.show(context, message);
                    }
                });
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids because the products carry no id that is used here.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProductViewHolder holder;
        if (view == null) {
            holder = new ProductViewHolder();
            view = getInflater().inflate(R.layout.grid_item_lefan_product, null);

            holder.image = (ImageView) view.findViewById(R.id.image);
            // Width and height are set only at inflation; recycled views keep these layout params,
            // which makes every image square.
            holder.image.getLayoutParams().width = getImageWidth();
            holder.image.getLayoutParams().height = getImageWidth();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.oldPrice = (TextView) view.findViewById(R.id.old_price);
            // The original price is drawn with a strike-through line, kept by recycled views.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.commission = (TextView) view.findViewById(R.id.commission);
            holder.rebate = (TextView) view.findViewById(R.id.rebate);
            view.setTag(holder);
        } else {
            holder = (ProductViewHolder) view.getTag();
        }

        LefanMerchantProduct product = products.get(i);
        Picasso.with(getContext()).load(product.getProductImage())
                .placeholder(R.drawable.img_item_default).into(holder.image);
        holder.title.setText(product.getProductName());
        holder.price.setText("￥" + product.getProductPrice().toString());
        // When the original price is null or zero, the current price is shown as the original
        // instead.
        if (product.getProductPriPrice() != null && product.getProductPriPrice().compareTo(BigDecimal.ZERO) != 0) {
            holder.oldPrice.setText("原价: ￥"
                    + product.getProductPriPrice().toString());
        } else {
            holder.oldPrice.setText("原价: ￥"
                    + product.getProductPrice().toString());
        }
        // Commission is price × rate ÷ 100, truncated to two decimals; price 59.90 at rate 5 gives
        // 2.995, kept as 2.99.
        float commission = product
                .getProductPrice()
                .multiply(new BigDecimal(product.getBuyRebateRate()))
                .divide(new BigDecimal(100), 2, RoundingMode.DOWN).floatValue();
        // Values of 100 or more get one decimal and smaller ones two, so 250 shows as "250.0" and
        // 2.99 as "2.99".
        if (commission >= 100) {
            holder.commission.setText(String.format("%.1f", commission));
        } else {
            holder.commission.setText(String.format("%.2f", commission));
        }
        // The rate is shown as "返5%" for a rate of 5.
        holder.rebate.setText("返" + product.getBuyRebateRate() + "%");
        return view;
    }

    /**
     * Computed once and cached; the context must be an Activity for the window lookup. On a
     * 1080-pixel screen at density 3: (1080 − 72) / 2 + 0.5 = 504.5, which truncates to 504.
     */
    protected int getImageWidth() {
        if (imageWidth <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            // two columns, minus 24dp of horizontal spacing
            imageWidth = (int) ((dm.widthPixels - 24 * dm.density) / 2 + 0.5);

            // By now imageWidth is positive, so this nested call returns the cached value.
            LogUtil.debug(TAG, "Grid Image Width: " + getImageWidth());
        }
        return imageWidth;
    }

    protected class ProductViewHolder {
        public ImageView image;
        public TextView title;
        public TextView price;
        public TextView oldPrice;
        public TextView commission;
        public TextView rebate;
    }
}
