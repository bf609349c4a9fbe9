/*
 * Lists mall orders fetched ten per request from OrderApi and shows each order's date, id,
 * settlement status, mall name, amount and points. loadPage sets the loading flag, notifies the
 * optional AdapterListener and stores the server-reported page counts in the inherited fields. A
 * first-page response replaces the items, while later pages are appended. The status text comes
 * from isDeal first and otherwise from a fixed map of status codes.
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
import com.mimedex.lefan.datastore.model.MallOrder;
import com.mimedex.lefan.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallOrderAdapter extends PagedListAdapter<MallOrder> {
	/**
	 * Maps the three known status codes to their display labels; getView looks a code up here only
	 * for orders that are not settled.
	 */
	private static Map<String, String> STATUS_LABELS = new HashMap<String, String>();
	
	static {
		STATUS_LABELS.put("UCF", "未确认");
		STATUS_LABELS.put("SUC", "已确认");
		STATUS_LABELS.put("IVD", "无效");
	}
	
	/**
	 * Set while a page request is in flight and cleared by either callback.
	 */
	protected boolean loading = false;

	public MallOrderAdapter(Context context) {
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
		// Page size is ten orders.
		OrderApi.queryMallOrders(page, 10,
				new ListCallback<MallOrder>() {

					@Override
					public void onSuccess(final List<MallOrder> items,
							final PagingInfo paging) {
						// Page and total come from the response, not from the requested page
						// argument.
						MallOrderAdapter.this.page = paging.getPage();
						MallOrderAdapter.this.totalPage = paging.getTotalPage();
						// clear the list if page is the first page
						if (MallOrderAdapter.this.page == 1) {
							clearItems();
						}
						// Items are added after any first-page clear, so page 1 replaces the list
						// and later pages extend it.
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
		MallOrderViewHolder holder;
		if (convertView == null) {
			holder = new MallOrderViewHolder();
			convertView = getInflater().inflate(R.layout.list_item_mall_order, null);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
			holder.status = (TextView) convertView.findViewById(R.id.order_status);
			holder.mallName = (TextView) convertView.findViewById(R.id.mall_name);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.points = (TextView) convertView.findViewById(R.id.point);
			convertView.setTag(holder);
		} else {
			holder = (MallOrderViewHolder) convertView.getTag();
		}
		MallOrder order = getItemAt(position);
		holder.orderTime.setText(TimeUtil.formatTime(order.getOrderTime(), "yyyy-MM-dd"));
		holder.orderId.setText("订单号：" + order.getOrderId());
		
		// Settlement overrides the status code: a settled order always shows "已结算" in the base
		// color, whatever its status.
		if (order.isDeal()) {
			holder.status.setText("已结算");
			holder.status.setTextColor(getContext().getResources().getColor(
					R.color.lf_base));
		} else {
			// Unsettled orders take their label from STATUS_LABELS; a code other than UCF, SUC or
			// IVD has no entry there.
			holder.status.setText(STATUS_LABELS.get(order.getStatus()));
			holder.status.setTextColor(getContext().getResources().getColor(
					R.color.lf_light_gray));
		}
		
		holder.mallName.setText(order.getMallName());
		// The sum is shown with two decimals, so 12.5 becomes "￥12.50"; getSumPrice must be
		// non-null here.
		holder.amount.setText(String.format("￥%.2f", order.getSumPrice().doubleValue()));
		
		// A missing deal point is shown as "0" instead of calling toString on null.
		if (order.getDealPoint() == null) {
			holder.points.setText("0");
		} else {
			holder.points.setText(order.getDealPoint().toString());
		}
		
		return convertView;
	}

	protected class MallOrderViewHolder {
		public TextView orderTime;
		public TextView orderId;
		public TextView status;
		public TextView mallName;
		public TextView amount;
		public TextView points;
	}
}
