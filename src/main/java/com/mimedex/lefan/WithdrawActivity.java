/*
 * Provides the shared flow for redeeming points into another currency, with each subclass
 * supplying the form, the validation, and the currency, account and amount it submits. onCreate
 * builds the views through initViews, registers with UserManager as an observer and shows the
 * current profile; each later profile load repaints the form through onProfileLoaded. Submitting
 * runs validateInput, asks for confirmation in a dialog, then sends the request through
 * UserManager.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.WithdrawApi;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.ToastUtils;

public abstract class WithdrawActivity extends Activity implements UserManager.UserObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before showProfile below, because subclasses fill in views that
        // initViews looks up.
        initViews(savedInstanceState);

        UserManager userManager = UserManager.getInstance();
        userManager.addObserver(this);
        // The profile may not be loaded yet; each subclass's showProfile ignores null and waits
        // for onProfileLoaded.
        showProfile(userManager.getProfile());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer added in onCreate, so profile updates no longer reach this
        // finished screen.
        UserManager.getInstance().removeObserver(this);
        super.onDestroy();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onWithdrawSubmitClick(View view) {
        if (validateInput()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("积分兑换");
            builder.setMessage("确认提交积分兑换吗？");
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    submitWithdraw();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    private void submitWithdraw() {
        // The amount's unit is whatever the subclass's getAmount returns, such as
        // hundred-millionths of a coin for BTC or whole yuan for phone credit.
        UserManager.getInstance().withdraw(getCurrency(), getAccount(), getAmount(), new WithdrawApi.WithdrawCallback() {
            @Override
            public void onComplete() {
                ToastUtils.show(WithdrawActivity.this, "兑换提交成功");
                finish();
            }

            // On failure the screen stays open with its input, so the user can correct it and
            // submit again.
            @Override
            public void onError(String message) {
                ToastUtils.show(WithdrawActivity.this, message);
            }
        });
    }

    /**
     * Only profile loads change this form; the other user events are ignored here.
     */
    @Override
    public void onUserChanged(User user) {

    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        showProfile(profile);
    }

    @Override
    public void onBalanceChanged(Long pointBalance, Long withdrawTotal) {

    }

    @Override
    public void onAvatarUpdated() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onDutyChanged(UserDutyInfo dutyInfo) {

    }

    /*
     * 初始化所有面板
     * @param savedInstanceState 恢复保存的数据
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /*
     * 显示个人资料到面板
     * @param profile 要显示的个人资料
     */
    protected abstract void showProfile(UserProfile profile);

    /*
     *  提交兑换前验证账号信息和和提现信息是否正确
     */
    protected abstract boolean validateInput();

    /*
     * 获取兑换数量
     */
    protected abstract Long getAmount();

    /*
     * 获取账户信息
     */
    protected abstract String getAccount();

    /*
     * 获取货币
     */
    protected abstract String getCurrency();
}
