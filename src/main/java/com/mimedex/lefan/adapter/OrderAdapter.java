/*
 * Lists orders fetched ten per request from OrderApi and shows each order's creation date and id,
 * settlement state, shop, item title, quantity and amount. loadPage sets the loading flag and
 * reports start, success or error to the optional AdapterListener. The callback copies the
 * server's page counts into the inherited fields. Page 1 replaces the held items and later pages
 * append to them, and both status branches set text and color so recycled rows never keep the
 * previous state.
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
import com.mimedex.lefan.datastore.model.Order;
import com.mimedex.lefan.util.TimeUtil;

import java.util.List;

public class OrderAdapter extends PagedListAdapter<Order> {
	/**
	 * True while a page request is pending; both callbacks reset it.
	 */
	protected boolean loading = false;

	public OrderAdapter(Context context) {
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
		// Requests ten orders per page.
		OrderApi.queryOrders(page, 10,
				new ListCallback<Order>() {

					@Override
					public void onSuccess(final List<Order> items,
							final PagingInfo paging) {
						// Stores the server's page numbers so the first-page check and the
						// inherited paging state follow the response.
						OrderAdapter.this.page = paging.getPage();
						OrderAdapter.this.totalPage = paging.getTotalPage();
						// clear the list if page is the first page
						if (OrderAdapter.this.page == 1) {
							clearItems();
						}
						// Appends after any first-page clear; pages 1 and 2 of ten items give 20
						// rows.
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
		OrderViewHolder holder;
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = getInflater().inflate(R.layout.list_item_order, null);
			holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
			holder.status = (TextView) convertView.findViewById(R.id.order_status);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemNum = (TextView) convertView.findViewById(R.id.item_num);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		Order order = getItemAt(position);
		// The id line puts the yyyy-MM-dd creation date in brackets before the order id.
		holder.orderId.setText(String.format("[%s] %s", TimeUtil.formatTime(order.getCreateDate(), "yyyy-MM-dd"), order.getOrderId()));
		
		// Settled orders show "已结算" in the base color and the rest show "未结算" in light gray.
		if (order.isDeal()) {
			holder.status.setText("已结算");
			holder.status.setTextColor(getContext().getResources().getColor(
					R.color.lf_base));
		} else {
			holder.status.setText("未结算");
			holder.status.setTextColor(getContext().getResources().getColor(
					R.color.lf_light_gray));
		}
		
		holder.shopName.setText(order.getShopTitle());
		holder.itemTitle.setText(order.getItemTitle());
		// Quantity is prefixed with "x ", so 3 is shown as "x 3".
		holder.itemNum.setText("x " + order.getItemNum());
		// The amount always has two decimals, so 99.9 is shown as "￥99.90".
		holder.amount.setText(String.format("￥%.2f", order.getAmount().doubleValue()));
		
		return convertView;
	}

	protected class OrderViewHolder {
		public TextView orderId;
		public TextView status;
		public TextView shopName;
		public TextView itemTitle;
		public TextView itemNum;
		public TextView amount;
	}
}
