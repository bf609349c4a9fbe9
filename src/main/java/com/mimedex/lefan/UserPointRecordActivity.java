/*
 * Shows the user's point totals from the cached profile above a paged list of point records, with
 * a loading indicator while the list is still empty. onCreate fills the header once from
 * UserManager's current profile and hides the header when no profile is loaded. It then builds the
 * adapter, attaches itself as the adapter's listener and starts the first refresh. The adapter
 * reports load start, success and error back here, and these callbacks drive the indicator.
 * Scrolling near the end of the list asks the adapter for the next page.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.adapter.AdapterListener;
import com.mimedex.lefan.adapter.PointRecordAdapter;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;

public class UserPointRecordActivity extends Activity implements AdapterListener {
    private static final String TAG = UserPointRecordActivity.class.getSimpleName();

    private TextView pointTotalView;
    private TextView pointBalanceView;
    private PointRecordAdapter adapter;
    private ListView recordList;
    private View profileInfoView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_record);

        showProfile();

        setupList();
    }

    private void showProfile() {
        profileInfoView = findViewById(R.id.point_info);

        // Read only once, at creation. The header is not updated later because this activity does
        // not observe UserManager.
        final UserProfile profile = UserManager.getInstance().getProfile();
        if (profile == null) {
            profileInfoView.setVisibility(View.GONE);
        } else {
            profileInfoView.setVisibility(View.VISIBLE);

            pointTotalView = (TextView) findViewById(R.id.point_total);
            // String concatenation turns the numeric total into text for setText.
            pointTotalView.setText("" + profile.getPointTotal());

            pointBalanceView = (TextView) findViewById(R.id.point_balance);
            pointBalanceView.setText("" + profile.getPoint());
        }
    }

    private void setupList() {
        recordList = (ListView)findViewById(R.id.point_record_list);

        loadingView = findViewById(R.id.loading_indicator);

        if (adapter == null) {
            adapter = new PointRecordAdapter(this);
            // The listener is set before refresh, so the first load's start and end callbacks
            // reach this activity and toggle the indicator.
            adapter.setListener(this);

            adapter.refresh(true);
        }

        recordList.setAdapter(adapter);
        recordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Requests the next page when scrolling stops with the last visible row within
                    // five of the end. With 30 rows, a position of 25 or later loads more.
                    if (lastVisiblePosition >= adapter.getCount() - 5) {
                        adapter.loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom-most visible row: first item 20 with 8 rows visible gives 27.
                lastVisiblePosition = firstVisibleItem + visibleItemCount -1;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackClick(View v) {
        finish();
    }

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

    @Override
    public void onLoadStart() {
        // Once rows are shown, a next-page load leaves the indicator hidden over the existing
        // list.
        if (adapter.getCount() == 0) {
            //Show the loading indicator when adapter is empty
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadSuccess() {
        // Success and error both hide the indicator, so it goes away after either outcome of a
        // load.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadError(String message) {
        loadingView.setVisibility(View.GONE);
    }
}
