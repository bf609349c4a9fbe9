/*
 * Fills a paged list with bounty orders fetched twenty per request from BountyOrderApi and renders
 * each as a row with offer name, import date and points. loadPage sets the loading flag and
 * notifies the optional AdapterListener. The callback then stores the page and total-page counts
 * reported by the server in the inherited page and totalPage fields. A first-page response
 * replaces the held items, while any later page is appended, so a reload from page 1 never
 * duplicates rows.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.BountyOrderApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.BountyOrder;
import com.mimedex.lefan.util.TimeUtil;

import java.util.List;

public class BountyOrderAdapter extends PagedListAdapter<BountyOrder> {

	private static final String TAG = BountyOrderAdapter.class.getSimpleName();
	
	/**
	 * True from the moment a page request is sent until its callback runs, on success or error;
	 * isLoading reports it.
	 */
	protected boolean loading = false;

	public BountyOrderAdapter(Context context) {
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
		BountyOrderApi.queryBountyOrders(page, 20,
				new ListCallback<BountyOrder>() {

					@Override
					public void onSuccess(final List<BountyOrder> items,
							final PagingInfo paging) {
						// The page number comes from the response rather than the requested
						// argument, so the first-page check below follows what the server
						// returned.
						BountyOrderAdapter.this.page = paging.getPage();
						BountyOrderAdapter.this.totalPage = paging.getTotalPage();
						// clear the list if page is the first page
						if (BountyOrderAdapter.this.page == 1) {
							clearItems();
						}
						// Later pages append: after pages 1 and 2 of twenty items each, the list
						// holds 40 rows.
						addItems(items);

						notifyDataSetChanged();
						if (listener != null) {
							listener.onLoadSuccess();
						}
						// Cleared only after the rows and listener are updated; onError clears it
						// as well, so a failed request also ends the loading state.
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
		BountyOrderViewHolder holder;
		// A new row is inflated and its three TextViews are cached in a holder on the view's tag;
		// recycled rows skip the lookups and read the holder back from the tag.
		if (convertView == null) {
			holder = new BountyOrderViewHolder();
			convertView = getInflater().inflate(R.layout.list_item_bounty_order,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.bounty_name);
			holder.time = (TextView) convertView.findViewById(R.id.bounty_time);
			holder.points = (TextView) convertView.findViewById(R.id.bounty_point);
            convertView.setTag(holder);
		} else {
			holder = (BountyOrderViewHolder) convertView.getTag();
		}
		BountyOrder order = getItemAt(position);
		holder.name.setText(order.getOfferName());
		holder.time.setText(TimeUtil.formatTime(order.getImportTime(), "yyyy-MM-dd"));
		// Points get a leading plus sign, so 30 is shown as "+30".
		holder.points.setText("+" + order.getPoint());
		return convertView;
	}

	protected class BountyOrderViewHolder {
		public TextView name;
		public TextView time;
		public TextView points;
	}
}
