/*
 * Lists merchants with a banner, a rebate range, a title and the time left. The list is loaded
 * from LefanApi when the adapter is built and again on refresh. Each load passes the current
 * user's id, or 0 when nobody is signed in, and on success swaps in the whole returned list.
 * getView inflates a fresh row on every call and derives the rebate range and the remaining-time
 * label from the merchant's data. refresh reloads only when forced or when more than five minutes
 * have passed since the last refresh.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.model.LefanMerchant;
import com.mimedex.lefan.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MerchantListAdapter extends BaseAdapter {
    private static final String TAG = MerchantListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty; loadMerchants replaces this reference with the list it receives instead of
     * copying into it.
     */
    private List<LefanMerchant> merchants = new ArrayList<LefanMerchant>(15);


    public MerchantListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // The constructor starts a load but does not set lastRefreshTime, so the first unforced
        // refresh also loads.
        loadMerchants();
    }

    protected LayoutInflater getInflater() {
        return this.inflater;
    }

    protected Context getContext() {
        return this.context;
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int position) {
        return merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return merchants.get(position).getId();
    }

    @Override
    public View getView(int index,
                        View convertView,
                        ViewGroup viewGroup) {
        // convertView is ignored, so each call inflates and fills a new row.
        View view = getInflater().inflate(R.layout.list_item_lefan_merchant, null);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView fanli = (TextView) view.findViewById(R.id.fanli);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView time = (TextView) view.findViewById(R.id.time);

        LefanMerchant item = merchants.get(index);
        Picasso.with(getContext()).load(item.getBannerImage()).into(image);

        // Each split rate is multiplied by 0.6, divided by 100 and rounded down to one decimal
        // place. For example, 1250 gives 7.5 and 999 gives 5.994, shown as 5.9.
        BigDecimal minRate = item.getSuMinSplitRate().multiply(new BigDecimal("0.6"))
                .divide(new BigDecimal(100), 1, BigDecimal.ROUND_DOWN);
        BigDecimal maxRate = item.getSuMaxSplitRate().multiply(new BigDecimal("0.6"))
                .divide(new BigDecimal(100), 1, BigDecimal.ROUND_DOWN);
        fanli.setText("返" + minRate + "%-" + maxRate + "%");

        title.setText(item.getMerchantName() + " - "
                + item.getIntroduction());

        // A negative or zero difference means the end date has passed, and the label is shown in
        // red.
        long diff = item.getEndDate() - System.currentTimeMillis();
        if (diff <= 0) {
            // EXPIRED
            time.setTextColor(getContext().getResources().getColor(R.color.lf_red));
            time.setText("已经结束");
        } else {
            // Whole days left, truncated. Three or more days are shown in black, and one or two
            // days in red. For example, 50 hours left gives day 2, shown in red.
            long day = diff / (24 * 60 * 60 * 1000);
            if (day > 0) {
                if (day >= 3) {
                    time.setTextColor(getContext().getResources().getColor(android.R.color.black));
                    time.setText("剩余" + day + "天");
                } else {
                    time.setTextColor(getContext().getResources().getColor(R.color.lf_red));
                    time.setText("仅剩" + day + "天");
                }
            } else {
                // Under a day, the label shows whole hours in red. For example, 90 minutes gives 1
                // hour, and anything under an hour gets the "ending soon" text.
                long hour = diff / (60 * 60 * 1000);
                time.setTextColor(getContext().getResources().getColor(R.color.lf_red));
                if (hour > 0) {
                    time.setText("仅剩" + hour + "小时");
                } else {
                    time.setText("马上结束");
                }
            }
        }

        return view;
    }

    private void loadMerchants() {
        // Zero stands for the signed-out case and is sent as the user id.
        Long userId = 0L;
        if (UserManager.getInstance().isLoggedIn()) {
            userId = UserManager.getInstance().getCurrentUser().getId();
        }

        LefanApi.listMerchants(userId, new LefanApi.MerchantListener() {
            @Override
            public void onMerchants(List<LefanMerchant> loadedMerchants) {
                // Replaces the whole list with the reply before the view is told to redraw.
                merchants = loadedMerchants;
                notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // On failure the message is shown as a toast and the current merchants stay.
                ToastUtils.show(context, message);
            }
        });
    }

    /**
     * Age limit used by refresh: 300000 ms, five minutes.
     */
    private final static long TTL = 5 * 60 * 1000;
    long lastRefreshTime = 0;

    protected void refreshIfExpired(boolean forceRefresh, long expiredTime) {
        // The timestamp is taken when loadMerchants is started, so a failed load still delays the
        // next unforced refresh.
        if (forceRefresh || (System.currentTimeMillis() - lastRefreshTime > expiredTime)) {
            loadMerchants();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void refresh(boolean forceRefresh) {
        refreshIfExpired(forceRefresh, TTL);
    }
}
