/*
 * Shows a paged list of the user's Taobao orders from OrderListAdapter. The first page is
 * requested when the list is set up, and further pages are requested when scrolling stops near the
 * end. As a UserManager observer it reloads the list on a user change and clears it on logout.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.adapter.OrderListAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;

public class UserTaobaoOrderActivity extends Activity implements UserManager.UserObserver {

	private ListView orderList;
	private OrderListAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_taobao_order);
		initList();
		// The observer stays registered until onDestroy, so user changes while this screen is
		// alive reload or clear the list.
		UserManager.getInstance().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance().removeObserver(this);
		super.onDestroy();
	}

	public void onBackClick(View view) {
		finish();
	}

	private void initList() {
		orderList = (ListView) findViewById(R.id.taobao_order_list);

		ViewStub emptyView = (ViewStub)findViewById(android.R.id.empty);
		// The stub is inflated once so its text can be set and its button hidden before it serves
		// as the empty view.
		View inflatedView = emptyView.inflate();
		((TextView)inflatedView.findViewById(R.id.empty_text)).setText("没有淘宝订单");
		((Button)inflatedView.findViewById(R.id.empty_button)).setVisibility(View.GONE);
		orderList.setEmptyView(emptyView);

		// Because of the null check the adapter is created, and its first refresh requested, only
		// once.
		if (orderAdapter == null) {
			orderAdapter = new OrderListAdapter(this);
			orderAdapter.refresh(true);
		}

		orderList.setAdapter(orderAdapter);

		orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisiblePosition;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests the next page when the scroll stops within five rows of the end.
				// Example: 20 loaded rows and a last visible index of 15 gives 15 >= 15, so
				// loadNextPage runs.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisiblePosition >= (orderAdapter.getCount() - 5)) {
					orderAdapter.loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Index of the bottom visible row: first item 10 with 6 visible gives 15.
				lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	public void onUserChanged(User user) {
		if (orderAdapter != null) {
			// refresh(true) reloads the orders for the newly signed-in user.
			orderAdapter.refresh(true);
		}
	}

	@Override
	public void onLogout() {
		if (orderAdapter != null) {
			// On logout the orders are cleared so the previous user's data is not left on screen.
			orderAdapter.clear();
		}
	}

	@Override
	public void onError(String errorMessage) {}

	@Override
	public void onProfileLoaded(UserProfile profile) {}

	@Override
	public void onBalanceChanged(Long pointBalance, Long withdrawTotal) {}

	@Override
	public void onAvatarUpdated() {}

	@Override
	public void onDutyChanged(UserDutyInfo dutyInfo) {}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);

		super.onPause();
	}


}
