package com.mimedex.lefan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mimedex.lefan.account.AppUpdater;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.adapter.MallAdapter;
import com.mimedex.lefan.datastore.AdApi;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.model.AppAd;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.datastore.model.LefanMerchant;
import com.mimedex.lefan.datastore.model.Mall;
import com.mimedex.lefan.fragment.LefanFragment;
import com.mimedex.lefan.fragment.TaskFragment;
import com.mimedex.lefan.fragment.UserCenterFragment;
import com.mimedex.lefan.fragment.WithdrawFragment;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.ToastUtils;
import com.squareup.picasso.Picasso;

/**
 * The launcher: hosts the four tabs and opens every screen that the tabs' buttons lead to.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Tabs are created lazily on first selection and then kept, so switching back shows the same
     * instance with its state. Index 0 is LefanFragment, 1 TaskFragment, 2 WithdrawFragment, 3
     * UserCenterFragment.
     */
    private final Fragment[] tabs = new Fragment[4];
    private Fragment currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RadioGroup tabButtons = (RadioGroup) findViewById(R.id.main_tabs);
        tabButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab index is the checked button's position among the group's children, so
                // the buttons in R.id.main_tabs must stay in the same order as the tabs array.
                showTab(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // The listener is set first so that this initial check goes through showTab and adds the
        // first tab.
        tabButtons.check(R.id.main_tab_lefan);

        // A new version's first open creates the shortcut; later opens show the pop-up ad.
        if (LefanApplication.checkFirstOpen()) {
            // The flag keeps a later first open of a new version from adding a second icon.
            if (!LefanApplication.isShortcutCreated()) {
                createShortcut();
            }
        } else {
            showPopAd();
        }

        // The update check runs on every launch, after the shortcut or ad step.
        new AppUpdater(this, false).checkForUpdate();
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only one tab is visible at a time. The previous one is hidden, not removed, so its view
        // and state survive.
        if (currentTab != null) {
            transaction.hide(currentTab);
        }
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new LefanFragment() : index == 1 ? new TaskFragment()
                    : index == 2 ? new WithdrawFragment() : new UserCenterFragment();
            transaction.add(R.id.main_content, tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        // commit() is asynchronous, so the hide and show take effect after this method returns.
        transaction.commit();
        currentTab = tabs[index];
    }

    private void createShortcut() {
        // This is a broadcast to launchers that handle this action. Nothing reports back whether
        // one did.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getApplicationInfo().loadLabel(getPackageManager()).toString());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // This asks the launcher not to add a second icon with the same name.
        shortcut.putExtra("duplicate", false);
        sendBroadcast(shortcut);
        // The shortcut is marked created as soon as the broadcast is sent, whether or not a
        // launcher acted on it.
        LefanApplication.markShortcutCreated();
    }

    private void showPopAd() {
        AdApi.getPopAd(new AdApi.PopAdListener() {
            @Override
            public void onAd(final AppAd ad) {
                // The ad arrives asynchronously. Showing a dialog on a finishing activity would
                // fail, and an ad without an image is not shown at all.
                if (isFinishing() || ad == null || !StringUtil.isNotBlank(ad.getImgUrl())) {
                    return;
                }
                ImageView image = new ImageView(MainActivity.this);
                // Picasso loads in the background, so the dialog may appear before its image does.
                Picasso.with(MainActivity.this).load(ad.getImgUrl()).into(image);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(ad.getTitle())
                        .setView(image)
                        .setPositiveButton("查看", (dialog, which) -> handleAction(ad.getAction()))
                        .setNegativeButton("关闭", null)
                        .show();
            }

            // A failed ad request shows nothing.
            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * For mall "TB" the page is urlAndroid and the visit is also reported through
     * LefanApi.gotoItem. For "PP" it is url.
     */
    public void gotoLefanItem(LefanItem lefanItem) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "返利模式购买");
        if (lefanItem.getMall().equals("TB")) {
            intent.putExtra("url", lefanItem.getUrlAndroid());
            // The null listener means the report's result is not awaited.
            LefanApi.gotoItem(lefanItem.getIid(), null);
        } else if (lefanItem.getMall().equals("PP")) {
            intent.putExtra("url", lefanItem.getUrl());
        }
        // The toast is shown before starting the web screen so that it stays visible over it.
        ToastUtils.show(this, "返利积分根据实际成交金额计算", Toast.LENGTH_LONG);
        startActivity(intent);
    }

    public void gotoLefanMerchant(LefanMerchant merchant) {
        Intent intent = new Intent(this, LefanMerchantActivity.class);
        intent.putExtra("merchant", merchant);
        startActivity(intent);
    }

    /**
     * A banner's or pop-up ad's action is a link, opened in WebActivity; a blank action does nothing.
     */
    public void handleAction(String action) {
        if (StringUtil.isNotBlank(action)) {
            // A link opened this way is titled with the app's name.
            openWeb(getApplicationInfo().loadLabel(getPackageManager()).toString(), action);
        }
    }

    private void openWeb(String title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /**
     * Screens that read the current user open the sign-in screen instead while signed out.
     */
    private void openSignedIn(Class<?> screen) {
        // Sign-in is checked at tap time, so signing in and returning opens the real screen on the
        // next tap.
        open(UserManager.getInstance().isLoggedIn() ? screen : UserSigninActivity.class);
    }

    /**
     * The on...Click handlers are public with a single View parameter so layouts can bind them by
     * name. Renaming one breaks its layout reference.
     */
    public void onNewMoreClick(View view) {
        open(LefanNewActivity.class);
    }

    public void onHotMoreClick(View view) {
        open(LefanHotActivity.class);
    }

    public void onDutyClick(View view) {
        open(TaskDutyActivity.class);
    }

    public void onFriendClick(View view) {
        openSignedIn(TaskFriendActivity.class);
    }

    public void onProfileClick(View view) {
        openSignedIn(UserProfileActivity.class);
    }

    public void onPointRecordClick(View view) {
        open(UserPointRecordActivity.class);
    }

    public void onWithdrawRecordClick(View view) {
        open(UserWithdrawRecordActivity.class);
    }

    public void onTaobaoOrderClick(View view) {
        open(UserTaobaoOrderActivity.class);
    }

    public void onPaipaiOrderClick(View view) {
        open(UserPaipaiOrderActivity.class);
    }

    public void onMallOrderClick(View view) {
        open(UserMallOrderActivity.class);
    }

    public void onHelpClick(View view) {
        open(UserHelpQAActivity.class);
    }

    public void onQQBClick(View view) {
        open(WithdrawQQBActivity.class);
    }

    public void onPHFClick(View view) {
        open(WithdrawPHFActivity.class);
    }

    public void onJFBClick(View view) {
        open(WithdrawJFBActivity.class);
    }

    public void onBTCClick(View view) {
        open(WithdrawBTCActivity.class);
    }

    /**
     * The malls from api.mall.list in a grid; a tap opens the mall's site.
     */
    public void onMallClick(View view) {
        final MallAdapter adapter = new MallAdapter(this);
        // The dialog opens before the malls load, so the grid stays empty until refresh delivers
        // the list.
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("商城").setView(grid).show();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter's current list, which is the list shown when
                // the tap happened.
                Mall mall = (Mall) adapter.getItem(position);
                // The dialog is dismissed first so that it does not remain over the web screen.
                dialog.dismiss();
                openWeb(mall.getName(), mall.getUrl());
            }
        });
        // The list is loaded only after the click listener is in place.
        adapter.refresh(true);
    }
}
