/*
 * Feeds a list view with Taobao orders fetched from OrderApi, ten per page. loadPage marks the
 * adapter busy, notifies the listener and sends the request. On success the callback resets the
 * list for page 1 or appends later pages, then refreshes the view and clears the busy flag.
 * getView binds each order to a row whose text views are cached in a holder.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.OrderApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.TaobaoOrder;
import com.mimedex.lefan.util.TimeUtil;

import java.util.List;

public class OrderListAdapter extends PagedListAdapter<TaobaoOrder> {

  /**
   * True while a request is in flight and false once either callback runs; isLoading reports it.
   */
  protected boolean loading = false;

  public OrderListAdapter(Context context) {
    super(context);
  }

  @Override
  protected boolean isLoading() {
    return loading;
  }

  @Override
  protected void loadPage(int page) {
    // Captured once so both callbacks report to the listener that was set when this load began.
    final AdapterListener listener = getListener();
    if (listener != null) {
      listener.onLoadStart();
    }
    loading = true;

    OrderApi.queryTaobaoOrders(page, 10, new ListCallback<TaobaoOrder>() {
      @Override
      public void onSuccess(List<TaobaoOrder> items, PagingInfo pagingInfo) {
        // Paging state is taken from the server's reply rather than from the requested page
        // number.
        OrderListAdapter.this.page = pagingInfo.getPage();
        OrderListAdapter.this.totalPage = pagingInfo.getTotalPage();
        // Page 1 means a fresh load, so old rows are dropped: reloading after 30 rows leaves only
        // the new 10, while page 2 would append its 10 to the first 10.
        if (OrderListAdapter.this.page == 1) {
          clearItems();
        }

        addItems(items);
        notifyDataSetChanged();

        if (listener != null) {
          listener.onLoadSuccess();
        }
        loading = false;
      }

      @Override
      public void onError(String message) {
        if (listener != null) {
          listener.onLoadError(message);
        }
        // A failure leaves the items and paging untouched; only the busy flag is cleared.
        loading = false;
      }
    });
  }

  @Override
  public View getView(int index, View view, ViewGroup parent) {
    OrderViewHolder viewHolder;
    // A new row is inflated and its six text views are stored in the tag once; a recycled row gets
    // them back from the tag.
    if (view == null) {
      viewHolder = new OrderViewHolder();
      view = getInflater().inflate(R.layout.list_item_order, null);
      viewHolder.orderId = (TextView) view.findViewById(R.id.order_id);
      viewHolder.status = (TextView) view.findViewById(R.id.order_status);
      viewHolder.shopName = (TextView) view.findViewById(R.id.shop_name);
      viewHolder.itemTitle = (TextView) view.findViewById(R.id.item_title);
      viewHolder.itemNum = (TextView) view.findViewById(R.id.item_num);
      viewHolder.amount = (TextView) view.findViewById(R.id.amount);
      view.setTag(viewHolder);
    } else {
      viewHolder = (OrderViewHolder) view.getTag();
    }

    TaobaoOrder order = getItemAt(index);
    viewHolder.orderId.setText(String.format("[%s] %s",
        TimeUtil.formatTime(order.getCreateDate(), "yyyy-MM-dd"), order.getOrderId()));
    // Settled orders use the base colour and unsettled ones light gray.
    if (order.isDeal()) {
      viewHolder.status.setText("已结算");
      viewHolder.status.setTextColor(getContext().getResources().getColor(R.color.lf_base));
    } else {
      viewHolder.status.setText("未结算");
      viewHolder.status.setTextColor(getContext().getResources().getColor(R.color.lf_light_gray));
    }
    viewHolder.shopName.setText(order.getShopTitle());
    viewHolder.itemTitle.setText(order.getItemTitle());
    viewHolder.itemNum.setText("x " + order.getItemNum());
    // The real pay fee is shown with two decimals, so 12.5 becomes ￥12.50.
    viewHolder.amount.setText(String.format("￥%.2f", order.getRealPayFee().doubleValue()));
    return view;
  }

  protected class OrderViewHolder {
    public TextView orderId;

    public TextView shopName;

    public TextView status;

    public TextView itemTitle;

    public TextView itemNum;

    public TextView amount;
  }
}
