/*
 * Lists Paipai orders fetched ten per request from OrderApi, reusing the same row layout and view
 * ids as the plain order list. loadPage sets the loading flag, notifies the optional
 * AdapterListener and stores the server's page counts in the inherited fields. Page 1 replaces the
 * items and later pages append. Each row maps the Paipai fields onto the shared slots: order time
 * and deal id on the id line, shop name, commodity name and count, and the care amount as the
 * price.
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
import com.mimedex.lefan.datastore.model.PaipaiOrder;
import com.mimedex.lefan.util.TimeUtil;

import java.util.List;

public class PaipaiOrderAdapter extends PagedListAdapter<PaipaiOrder> {
	
	/**
	 * Tracks an outstanding page request; set in loadPage and cleared in both callbacks.
	 */
	protected boolean loading = false;

	public PaipaiOrderAdapter(Context context) {
		super(context);
	}

	@Override
	protected boolean isLoading() {
		return this.loading;
	}

	@Override
	protected void loadPage(int page) {
		final AdapterListener listener = getListener();
		if (listener != null) {
			listener.onLoadStart();
		}
		loading = true;
		// Page size is ten.
		OrderApi.queryPaipaiOrders(page, 10,
				new ListCallback<PaipaiOrder>() {

					@Override
					public void onSuccess(final List<PaipaiOrder> items,
							final PagingInfo paging) {
						// The response's page numbers, not the argument, decide the stored paging
						// state and whether the list is cleared.
						PaipaiOrderAdapter.this.page = paging.getPage();
						PaipaiOrderAdapter.this.totalPage = paging.getTotalPage();
						// clear the list if page is the first page
						if (PaipaiOrderAdapter.this.page == 1) {
							clearItems();
						}
						// Added after any first-page clear, so later pages extend the rows already
						// shown.
						addItems(items);

						notifyDataSetChanged();
						if (listener != null) {
							listener.onLoadSuccess();
						}
						loading = false;
					}

					@Override
					public void onError(final String message) {
						if (listener != null) {
							listener.onLoadError(message);
						}
						loading = false;
					}
				});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaipaiOrderViewHolder holder;
		if (convertView == null) {
			holder = new PaipaiOrderViewHolder();
			// Inflates list_item_order, the same layout the plain order list uses, so the view ids
			// below must match that layout.
			convertView = getInflater().inflate(R.layout.list_item_order, null);
			holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
			holder.status = (TextView) convertView.findViewById(R.id.order_status);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemNum = (TextView) convertView.findViewById(R.id.item_num);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (PaipaiOrderViewHolder) convertView.getTag();
		}
		PaipaiOrder order = getItemAt(position);
		// The bracketed yyyy-MM-dd order time is followed by the deal id in place of an order id.
		holder.orderId.setText(String.format("[%s] %s", TimeUtil.formatTime(order.getOrderTime(), "yyyy-MM-dd"), order.getDealId()));
		
		// Both branches set text and color so a recycled row never keeps the previous order's
		// status.
		if (order.isDeal()) {
			holder.status.setText("已结算");
			holder.status.setTextColor(getContext().getResources().getColor(
					R.color.lf_base));
		} else {
			holder.status.setText("未结算");
			holder.status.setTextColor(getContext().getResources().getColor(
					R.color.lf_light_gray));
		}
		
		holder.shopName.setText(order.getShopName());
		// The commodity name fills the item-title slot and its count the quantity slot, shown as
		// "x 2" for two.
		holder.itemTitle.setText(order.getCommName());
		holder.itemNum.setText("x " + order.getCommNum());
		// The care amount is formatted to two decimals, so 45 becomes "￥45.00".
		holder.amount.setText(String.format("￥%.2f", order.getCareAmount().doubleValue()));
		
		return convertView;
	}

	protected class PaipaiOrderViewHolder {
		public TextView orderId;
		public TextView status;
		public TextView shopName;
		public TextView itemTitle;
		public TextView itemNum;
		public TextView amount;
	}
}
