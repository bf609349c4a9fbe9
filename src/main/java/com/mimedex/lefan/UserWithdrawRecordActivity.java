/*
 * Lists the user's withdraw records from WithdrawRecordAdapter, paging as the user scrolls toward
 * the end. The activity is the adapter's AdapterListener, so load callbacks drive a loading
 * indicator that is shown only while the list is still empty.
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
import com.mimedex.lefan.adapter.AdapterListener;
import com.mimedex.lefan.adapter.WithdrawRecordAdapter;
import com.mimedex.lefan.util.LogUtil;

public class UserWithdrawRecordActivity extends Activity implements AdapterListener {
	private static final String TAG = UserWithdrawRecordActivity.class.getSimpleName();

	private ListView recordList;
	private WithdrawRecordAdapter recordAdapter;
	private View loadingIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "--> onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_withdraw_record);
		initList();
	}

	private void initList() {
		recordList = (ListView)findViewById(R.id.withdraw_record_list);
		// Must be found before the adapter is created and refreshed below, because the load
		// callbacks use it.
		loadingIndicator = findViewById(R.id.loading_indicator);

		ViewStub emptyView = (ViewStub)findViewById(android.R.id.empty);
		View inflatedView = emptyView.inflate();
		((TextView)inflatedView.findViewById(R.id.empty_text)).setText("您没有兑换记录");
		((Button)inflatedView.findViewById(R.id.empty_button)).setVisibility(View.GONE);
		recordList.setEmptyView(emptyView);

		if (recordAdapter == null) {
			recordAdapter = new WithdrawRecordAdapter(this);
			// The listener is set before refresh so the first load's callbacks reach this
			// activity.
			recordAdapter.setListener(this);
			recordAdapter.refresh(true);
		}

		recordList.setAdapter(recordAdapter);

		recordList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisiblePosition;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same paging rule as the order list: when idle within five rows of the end, load
				// the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisiblePosition >= (recordAdapter.getCount() - 5)) {
					recordAdapter.loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onLoadStart() {
		// The indicator is shown only for a load into an empty list, so loads of later pages do
		// not cover existing rows.
		if (recordAdapter.getCount() == 0) {
			loadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadSuccess() {
		loadingIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onLoadError(String message) {
		// Errors only hide the indicator; the message is not shown to the user.
		loadingIndicator.setVisibility(View.GONE);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		StatService.onPause(this);

		super.onPause();
	}

}
