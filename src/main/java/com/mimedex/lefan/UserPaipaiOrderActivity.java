/*
 * Shows the signed-in user's Paipai orders in a paged list that loads more rows as the user nears
 * its end, and keeps the list in step with account changes. onCreate builds the list, its empty
 * message and its adapter, then registers this activity as an observer of the shared UserManager,
 * and onDestroy unregisters it. A user change reloads the adapter and a logout clears it. The
 * other observer callbacks do nothing here.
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
import com.mimedex.lefan.adapter.PaipaiOrderAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;

/**
 * 用户拍拍订单
 */
public class UserPaipaiOrderActivity extends Activity implements UserManager.UserObserver {
    private PaipaiOrderAdapter adapter;
    private ListView orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_paipai_order);

        setupList();

        // Paired with removeObserver in onDestroy, so the shared manager stops calling back into
        // this activity once it is destroyed.
        UserManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().removeObserver(this);

        super.onDestroy();
    }

    public void onBackClick(View unused) {
        finish();
    }

    private void setupList() {
        orderList = (ListView)findViewById(R.id.paipai_order_list);

        // The stub is inflated here so its text can be set to the no-orders message and its button
        // hidden before the list starts using it as the empty view.
        ViewStub emptyView = (ViewStub)findViewById(android.R.id.empty);
        View inflatedView = emptyView.inflate();
        TextView text = (TextView)inflatedView.findViewById(R.id.empty_text);
        text.setText("没有拍拍订单");
        Button button = (Button)inflatedView.findViewById(R.id.empty_button);
        button.setVisibility(View.GONE);

        orderList.setEmptyView(emptyView);

        // Keeps one adapter per activity instance, so only the first setup starts the initial
        // refresh.
        if (adapter == null) {
            adapter = new PaipaiOrderAdapter(this);
            adapter.refresh(true);
        }

        orderList.setAdapter(adapter);
        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Asks for the next page once scrolling stops within five rows of the end.
                    // With 20 rows, a last visible position of 15 or more triggers it. Before any
                    // onScroll call the position is 0, so with 0 rows the check 0 >= -5 also
                    // triggers a load.
                    if (lastVisiblePosition >= adapter.getCount() - 5) {
                        adapter.loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the bottom-most visible row: first item 10 with 6 rows visible gives
                // 15.
                lastVisiblePosition = firstVisibleItem + visibleItemCount -1;
            }
        });
    }


    @Override
    public void onUserChanged(User user) {
        if (adapter != null) {
            // Reloads the orders for the newly current user.
            adapter.refresh(true);
        }
    }

    @Override
    public void onError(String msg) {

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
    public void onDutyChanged(UserDutyInfo duty) {

    }

    @Override
    public void onLogout() {
        if (adapter != null) {
            // Empties the list on logout, so the previous user's orders are not left on screen.
            adapter.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the visit to StatService and is paired with the call in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);

        super.onPause();
    }
}
