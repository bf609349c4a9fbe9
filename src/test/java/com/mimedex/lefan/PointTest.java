package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mimedex.lefan.datastore.UserApi;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Point, exchange and duty-sign tests against a stub shop server that is started fresh for each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class PointTest {

    private ShopServer server;

    @Before
    public void setUp() {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordScreensListTheAccountsPointsAndExchanges() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.userCentre();

        AppHost.clickText(main, "积分记录");
        ListView points = AppHost.follow(main, UserPointRecordActivity.class).findViewById(R.id.point_record_list);
        // The demo account has 13 point records, newest first. The daily login is at 0, an
        // exchange of 200 集分宝 costing 22000 points is at 3, and registration is at 12.
        AppHost.await("the point records", () -> points.getCount() == 13);
        assertEquals(List.of("每日登录", "每日签到，已连续签到3天", "+10"),
                AppHost.withoutDates(AppHost.rowTexts(points, 0)));
        assertEquals(List.of("兑换", "兑换200集分宝", "-22000"),
                AppHost.withoutDates(AppHost.rowTexts(points, 3)));
        assertEquals(List.of("注册", "新用户注册", "+100"),
                AppHost.withoutDates(AppHost.rowTexts(points, 12)));

        AppHost.clickText(main, "兑换记录");
        ListView exchanges = AppHost.follow(main, UserWithdrawRecordActivity.class)
                .findViewById(R.id.withdraw_record_list);
        AppHost.await("the exchange records", () -> exchanges.getCount() == 1);
        assertEquals(List.of("200", "集分宝", "兑换账号：demo@lefan.example", "兑换成功"),
                AppHost.withoutDates(AppHost.rowTexts(exchanges, 0)));
    }

    @Test
    public void exchangeRecordsOfANewAccountShowTheEmptyView() {
        // xiaomei has no exchanges. A count of 0 is true before loading too, so the end of loading
        // is detected by the hidden indicator instead.
        AppHost.signIn("xiaomei", "meimei88");
        MainActivity main = AppHost.userCentre();

        AppHost.clickText(main, "兑换记录");
        UserWithdrawRecordActivity records = AppHost.follow(main, UserWithdrawRecordActivity.class);
        View loading = records.findViewById(R.id.loading_indicator);
        AppHost.await("the exchange records", () -> loading.getVisibility() == View.GONE);
        ListView list = records.findViewById(R.id.withdraw_record_list);
        assertEquals(0, list.getCount());
        assertEquals(List.of("您没有兑换记录"), AppHost.emptyView(list));
    }

    @Test
    public void dutySignAddsPointsAndExtendsTheStreak() {
        AppHost.signIn("lefan_demo", "demo1234");
        TaskDutyActivity duty = dutyScreen();
        TextView days = duty.findViewById(R.id.duty_days);
        Button sign = duty.findViewById(R.id.duty_sign_button);
        // The demo streak starts at 3, with signing still allowed.
        AppHost.await("the streak", () -> days.getText().toString().equals("3"));
        assertTrue(sign.isEnabled());

        sign.performClick();
        // Signing raises the streak to 4 and turns the button off. It also adds a record, so the
        // 13 records become 14 and the top row reads 4 days.
        AppHost.await("the new streak", () -> days.getText().toString().equals("4"));
        assertFalse(sign.isEnabled());

        MainActivity main = AppHost.userCentre();
        AppHost.clickText(main, "积分记录");
        ListView list = AppHost.follow(main, UserPointRecordActivity.class).findViewById(R.id.point_record_list);
        AppHost.await("the point records", () -> list.getCount() == 14);
        assertEquals(List.of("每日登录", "每日签到，已连续签到4天", "+10"),
                AppHost.withoutDates(AppHost.rowTexts(list, 0)));
    }

    @Test
    public void secondDutySignOnTheSameDayIsRefused() {
        AppHost.signIn("lefan_demo", "demo1234");
        TaskDutyActivity duty = dutyScreen();
        Button sign = duty.findViewById(R.id.duty_sign_button);
        AppHost.await("the streak", () -> ((TextView) duty.findViewById(R.id.duty_days)).getText().toString().equals("3"));

        AtomicBoolean signedElsewhere = new AtomicBoolean();
        // This signs through UserApi directly, as another device would. The open screen still
        // shows 3 and an enabled button, so the tap below reaches the server and is refused.
        UserApi.signDutyTask(new UserApi.SignDutyCallback() {
            public void onComplete() {
                signedElsewhere.set(true);
            }

            public void onError(String msg) {
            }
        });
        AppHost.await("the sign on another device", signedElsewhere::get);
        sign.performClick();
        AppHost.await("the refusal", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));

        // A newly opened screen must pick up the signed state, showing 4 days with the button off.
        TaskDutyActivity again = dutyScreen();
        TextView days = again.findViewById(R.id.duty_days);
        AppHost.await("the signed state", () -> days.getText().toString().equals("4"));
        assertFalse(((Button) again.findViewById(R.id.duty_sign_button)).isEnabled());
    }

    private static TaskDutyActivity dutyScreen() {
        MainActivity main = AppHost.taskTab();
        AppHost.clickText(main, "每日签到 · 每天签到领积分");
        return AppHost.follow(main, TaskDutyActivity.class);
    }
}
