/*
 * Lists the user's own help questions in a paged ListView backed by HelpQaAdapter, and lets a
 * logged-in user ask a new one through a dialog. The adapter loads the first page when it is
 * created, and loads the next page when scrolling stops near the end of the list. As a UserManager
 * observer, the screen reloads the list when the user changes and clears it on logout. It
 * registers in onCreate after the list is set up and unregisters in onDestroy.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.adapter.HelpQaAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.ToastUtils;

public class UserHelpQAActivity extends Activity implements UserManager.UserObserver {

    private ListView listView;

    /**
     * Created once in setupList and shared by the scroll listener, the dialog and the observer
     * callbacks; their null checks cover calls that arrive before it exists.
     */
    private HelpQaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_qa);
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
        listView = (ListView) findViewById(R.id.my_qa_list);

        // The stub is inflated here so its empty-state text can be set and its button hidden,
        // since this screen offers no action for an empty list.
        ViewStub emptyView = (ViewStub) findViewById(android.R.id.empty);
        View inflatedView = emptyView.inflate();
        ((TextView) inflatedView.findViewById(R.id.empty_text)).setText("您没有提过问题");
        ((Button) inflatedView.findViewById(R.id.empty_button)).setVisibility(View.GONE);
        listView.setEmptyView(emptyView);

        if (adapter == null) {
            adapter = new HelpQaAdapter(this);
            // refresh(true) starts the first load as soon as the adapter exists.
            adapter.refresh(true);
        }

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index of the last row on screen; it is updated on every scroll callback and read
            // when scrolling stops.
            private int lastVisibleIndex;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts when scrolling goes idle within the last five rows. For example,
                // with 20 rows loaded, a last visible index of 15 or more (20 - 5) calls
                // loadNextPage.
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex >= adapter.getCount() - 5) {
                    adapter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first item 10 with 6 visible rows gives index 10 + 6 - 1 = 15.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    public void onAskClick(View view) {
        if (!UserManager.getInstance().isLoggedIn()) {
            // Guest users get a toast and no dialog is shown.
            ToastUtils.show(this, "");
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the dialog supplies the container.
        View promptsView = inflater.inflate(R.layout.prompts_qa, null);

        // The dialog is made non-cancelable, so only its two buttons close it; pressing back or
        // tapping outside does not.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        // Final so that the Submit listener can read the field when the button is pressed.
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.input);

        // set dialog message
        alertDialogBuilder
                .setTitle("请输入您的问题")
                .setCancelable(false)
                .setPositiveButton("提交",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String question = userInput.getText().toString();
                                // Blank questions are dropped without a message, and the dialog
                                // still closes when Submit is pressed.
                                if (StringUtil.isNotBlank(question) && adapter != null) {
                                    adapter.submitQuestion(question);
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void onUserChanged(User user) {
        if (adapter != null) {
            // A different user has different questions, so the list reloads from the first page.
            adapter.refresh(true);
        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onLogout() {
        if (adapter != null) {
            // Empties the list so the previous user's questions are no longer shown.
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
