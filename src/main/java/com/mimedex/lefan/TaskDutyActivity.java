/*
 * Shows the user's daily sign-in (duty) streak and lets a logged-in user sign in once per calendar
 * day. On creation it registers as a UserManager observer and loads an interstitial ad. When the
 * ad is presented, duty info is fetched, and UserManager delivers it back through onDutyChanged,
 * which fills in the day count and sets the button state. Signing in goes through
 * UserManager.signDutyTask. The observer is removed in onDestroy so the manager stops calling into
 * a destroyed screen.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.UserApi;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.TimeUtil;
import com.mimedex.lefan.util.ToastUtils;

public class TaskDutyActivity extends Activity implements UserManager.UserObserver {

    private static final String TAG = TaskDutyActivity.class.getSimpleName();

    private TextView daysText;
    private Button signButton;

    /**
     * Created in loadAd; the listener refers back to this field to show the ad once it is ready.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_duty);
        daysText = (TextView) findViewById(R.id.duty_days);
        signButton = (Button) findViewById(R.id.duty_sign_button);

        // Registering before loadAd means the observer is in place by the time the ad triggers the
        // duty fetch.
        UserManager.getInstance().addObserver(this);
        loadAd();
    }

    private void loadAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                interstitialAd.showAd(TaskDutyActivity.this);
            }

            @Override
            public void onAdPresent() {
                // Duty info is requested only here, so the streak and the button keep their layout
                // defaults until the ad has been presented.
                UserManager.getInstance().fetchDutyInfo();
            }

            @Override
            public void onAdClick(InterstitialAd interstitialAd) {

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdFailed(String message) {
                // A failed ad only shows a toast, so the duty fetch above never runs in that case.
                ToastUtils.show(TaskDutyActivity.this, "", Toast.LENGTH_LONG);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().removeObserver(this);
        super.onDestroy();
    }

    public void onBackClick(View view) {
        this.finish();
    }

    public void onDutySignClick(View view) {
        // Guest users get a toast and no sign-in request is made.
        if (!UserManager.getInstance().isLoggedIn()) {
            ToastUtils.show(this, "");
            return;
        }

        // The callback only shows toasts; it does not change the day count or the button, which
        // are updated only through onDutyChanged.
        UserManager.getInstance().signDutyTask(new UserApi.SignDutyCallback() {
            @Override
            public void onComplete() {
                ToastUtils.show(TaskDutyActivity.this, "", Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(TaskDutyActivity.this, msg);
            }
        });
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
    public void onUserChanged(User user) {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onLogout() {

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
        daysText.setText("" + dutyInfo.getDutyDays());
        // Both timestamps are reduced to yyyy-MM-dd strings, so the comparison is by calendar day
        // rather than by instant. For example, a sign-in at 23:50 and a check at 00:10 the next
        // day give different dates, which re-enables the button.
        String latestDate = TimeUtil.formatTime(dutyInfo.getDutyLatestDate(), "yyyy-MM-dd");
        String currentDate = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        if (currentDate.equals(latestDate)) {

            // Already signed in today: the button is greyed out and disabled.
            signButton.setText("已签到");
            signButton.setTextColor(getResources().getColor(R.color.lf_dark_gray));
            signButton.setEnabled(false);
        } else {
            // The last sign-in was on an earlier day, so the button is restored to white text and
            // enabled.
            signButton.setText("签到");
            signButton.setTextColor(getResources().getColor(android.R.color.white));
            signButton.setEnabled(true);
        }
    }
}
