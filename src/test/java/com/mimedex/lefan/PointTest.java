package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mimedex.lefan.datastore.UserApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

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
        MainActivity main = userCentre();

        clickText(main, "积分记录");
        ListView points = follow(main, UserPointRecordActivity.class).findViewById(R.id.point_record_list);
        AppHost.await("the point records", () -> points.getCount() == 13);
        assertEquals(List.of("每日登录", "每日签到，已连续签到3天", "+10"), withoutDate(rowTexts(points, 0)));
        assertEquals(List.of("兑换", "兑换200集分宝", "-22000"), withoutDate(rowTexts(points, 3)));
        assertEquals(List.of("注册", "新用户注册", "+100"), withoutDate(rowTexts(points, 12)));

        clickText(main, "兑换记录");
        ListView exchanges = follow(main, UserWithdrawRecordActivity.class).findViewById(R.id.withdraw_record_list);
        AppHost.await("the exchange records", () -> exchanges.getCount() == 1);
        assertEquals(List.of("200", "集分宝", "兑换账号：demo@lefan.example", "兑换成功"), withoutDate(rowTexts(exchanges, 0)));
    }

    @Test
    public void exchangeRecordsOfANewAccountShowTheEmptyView() {
        AppHost.signIn("xiaomei", "meimei88");
        MainActivity main = userCentre();

        clickText(main, "兑换记录");
        UserWithdrawRecordActivity records = follow(main, UserWithdrawRecordActivity.class);
        View loading = records.findViewById(R.id.loading_indicator);
        AppHost.await("the exchange records", () -> loading.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) records.findViewById(R.id.withdraw_record_list)).getCount());
        assertEquals(List.of("您没有兑换记录"), AppHost.texts(records.findViewById(android.R.id.empty)));
    }

    @Test
    public void dutySignAddsPointsAndExtendsTheStreak() {
        AppHost.signIn("lefan_demo", "demo1234");
        TaskDutyActivity duty = dutyScreen();
        TextView days = duty.findViewById(R.id.duty_days);
        Button sign = duty.findViewById(R.id.duty_sign_button);
        AppHost.await("the streak", () -> days.getText().toString().equals("3"));
        assertTrue(sign.isEnabled());

        sign.performClick();
        AppHost.await("the new streak", () -> days.getText().toString().equals("4"));
        assertFalse(sign.isEnabled());

        MainActivity main = userCentre();
        clickText(main, "积分记录");
        ListView list = follow(main, UserPointRecordActivity.class).findViewById(R.id.point_record_list);
        AppHost.await("the point records", () -> list.getCount() == 14);
        assertEquals(List.of("每日登录", "每日签到，已连续签到4天", "+10"), withoutDate(rowTexts(list, 0)));
    }

    @Test
    public void secondDutySignOnTheSameDayIsRefused() {
        AppHost.signIn("lefan_demo", "demo1234");
        TaskDutyActivity duty = dutyScreen();
        Button sign = duty.findViewById(R.id.duty_sign_button);
        AppHost.await("the streak", () -> ((TextView) duty.findViewById(R.id.duty_days)).getText().toString().equals("3"));

        AtomicBoolean signedElsewhere = new AtomicBoolean();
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

        TaskDutyActivity again = dutyScreen();
        TextView days = again.findViewById(R.id.duty_days);
        AppHost.await("the signed state", () -> days.getText().toString().equals("4"));
        assertFalse(((Button) again.findViewById(R.id.duty_sign_button)).isEnabled());
    }

    private static TaskDutyActivity dutyScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_task).performClick();
        AppHost.await("the task tab", () -> main.findViewById(R.id.bounty_task_list) != null);
        clickText(main, "每日签到 · 每天签到领积分");
        return follow(main, TaskDutyActivity.class);
    }

    private static MainActivity userCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_user).performClick();
        AppHost.await("the user centre", () -> main.findViewById(R.id.user_viewpager_content) != null);
        return main;
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        AppHost.await("the click on " + text, () -> true);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<String> rowTexts(ListView list, int position) {
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    private static List<String> withoutDate(List<String> texts) {
        List<String> result = new ArrayList<String>(texts);
        result.removeIf(t -> t.matches("\\d{4}-\\d{2}-\\d{2}"));
        return result;
    }
}
