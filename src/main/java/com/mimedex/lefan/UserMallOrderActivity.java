/*
 * Lists the user's mall orders in a paged ListView backed by MallOrderAdapter, with an empty-state
 * message when there are none. The first page loads when the adapter is created, and further pages
 * load when scrolling stops within the last five rows. As a UserManager observer registered in
 * onCreate and removed in onDestroy, the screen reloads the list when the user changes and clears
 * it on logout.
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
import com.mimedex.lefan.adapter.MallOrderAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;

public class UserMallOrderActivity extends Activity implements UserManager.UserObserver {

    private ListView listView;

    /**
     * Built once in setupList; the observer callbacks check for null before using it.
     */
    private MallOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_mall_order);
        setupList();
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

    private void setupList() {
        listView = (ListView) findViewById(R.id.mall_order_list);

        ViewStub emptyView = (ViewStub) findViewById(android.R.id.empty);
        View inflatedView = emptyView.inflate();
        ((TextView) inflatedView.findViewById(R.id.empty_text)).setText("没有商城订单");
        ((Button) inflatedView.findViewById(R.id.empty_button)).setVisibility(View.GONE);
        listView.setEmptyView(emptyView);

        if (adapter == null) {
            adapter = new MallOrderAdapter(this);
            // refresh(true) begins loading the first page right after the adapter is built.
            adapter.refresh(true);
        }

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleIndex;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with 30 orders loaded, going idle with row 25 or later as the last
                // visible row fetches the next page. lastVisibleIndex is 0 until the first
                // onScroll call.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= adapter.getCount() - 5) {
                    adapter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    @Override
    public void onUserChanged(User user) {
        if (adapter != null) {
            // Reloading from the first page replaces the previous user's orders.
            adapter.refresh(true);
        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onLogout() {
        if (adapter != null) {
            // Logout empties the list so no orders remain on screen.
            adapter.clear();
        }
    }

    @Override
    public void onProfileLoaded(UserProfile profile) {

    }

    @Override
    public void onBalanceChanged(Long pointBalance, Long withdrawTotal) {

    }

    @Override
    public void onAvatarUpdated() {

    }

    @Override
    public void onDutyChanged(UserDutyInfo dutyInfo) {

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
}
