package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mimedex.lefan.account.UserManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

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
    public void qqCoinsExchangeSpendsThePointsOfASubmittedOrder() {
        AppHost.signIn("xiaomei", "meimei88");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Submitting an order raises the balance. This account goes from 100 to 60100 here.
        submitOrder(main, "3021460011223");

        WithdrawQQBActivity qqb = exchangeScreen(main, R.id.qqb_button, WithdrawQQBActivity.class);
        AppHost.await("the balance", () -> AppHost.text(qqb, R.id.point_balance).equals("60100"));
        assertEquals("5", AppHost.text(qqb, R.id.amount_input));
        // 10000 points per Q币: the default 5 costs 50000, leaving 60100 - 50000 = 10100 for the
        // second visit.
        assertEquals("-50000", AppHost.text(qqb, R.id.point_need));
        ((EditText) qqb.findViewById(R.id.account_input)).setText("123456789");
        submitAndConfirm(qqb);
        AppHost.await("the exchange", () -> "兑换提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(qqb.isFinishing());

        WithdrawQQBActivity again = exchangeScreen(main, R.id.qqb_button, WithdrawQQBActivity.class);
        AppHost.await("the new balance", () -> AppHost.text(again, R.id.point_balance).equals("10100"));
        assertEquals("123456789", AppHost.text(again, R.id.account_input));
        // After a successful exchange, the account field is prefilled with the account used and
        // locked.
        assertFalse(again.findViewById(R.id.account_input).isEnabled());
        assertEquals(List.of("5", "Q币", "兑换账号：123456789", "申请兑换"), lastExchange(main));
    }

    @Test
    public void qqCoinsScreenKeepsTheAmountInBoundsAndChecksTheInput() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WithdrawQQBActivity qqb = exchangeScreen(main, R.id.qqb_button, WithdrawQQBActivity.class);
        AppHost.await("the balance", () -> AppHost.text(qqb, R.id.point_balance).equals("63830"));
        EditText amount = qqb.findViewById(R.id.amount_input);

        // Down at the minimum of 5 stays at 5. Two taps up give 6, not 7, because 63830 points
        // afford at most floor(63830 / 10000) = 6.
        qqb.findViewById(R.id.amount_down).performClick();
        assertEquals("5", amount.getText().toString());
        qqb.findViewById(R.id.amount_up).performClick();
        qqb.findViewById(R.id.amount_up).performClick();
        assertEquals("6", amount.getText().toString());
        assertEquals("-60000", AppHost.text(qqb, R.id.point_need));

        // The empty account is caught first, and its error is set on the account field.
        qqb.findViewById(R.id.submit_button).performClick();
        assertEquals("QQ号不能为空", String.valueOf(((EditText) qqb.findViewById(R.id.account_input)).getError()));
        assertFalse(confirmShown());

        ((EditText) qqb.findViewById(R.id.account_input)).setText("123456789");
        // Typed amounts bypass the up and down buttons. Submit still enforces the minimum of 5.
        amount.setText("4");
        qqb.findViewById(R.id.submit_button).performClick();
        assertEquals("最少兑换5Q币", String.valueOf(amount.getError()));
        assertFalse(confirmShown());

        // 7 would cost 70000 of 63830 points. The cost line switches to a warning, and submit sets
        // the maximum of 6 as the error.
        amount.setText("7");
        assertEquals("积分不足兑换7Q币", AppHost.text(qqb, R.id.point_need));
        qqb.findViewById(R.id.submit_button).performClick();
        assertEquals("最多兑换6Q币", String.valueOf(amount.getError()));
        assertFalse(confirmShown());
    }

    @Test
    public void phoneCreditExchangeOffersFixedAmounts() {
        AppHost.signIn("xiaomei", "meimei88");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        submitOrder(main, "3021460022334");
        submitOrder(main, "3021460033445");

        WithdrawPHFActivity phf = exchangeScreen(main, R.id.phf_button, WithdrawPHFActivity.class);
        // Two orders lift this account from 100 to 240100.
        AppHost.await("the balance", () -> AppHost.text(phf, R.id.point_balance).equals("240100"));
        assertEquals("-200000", AppHost.text(phf, R.id.point_need));
        phf.findViewById(R.id.submit_button).performClick();
        assertEquals("手机号不能为空", String.valueOf(((EditText) phf.findViewById(R.id.account_input)).getError()));
        assertFalse(confirmShown());

        ((EditText) phf.findViewById(R.id.account_input)).setText("13912345678");
        // Position 1 is 30元, which at 300000 points exceeds 240100. Submit is then refused without
        // a confirmation.
        select(phf.findViewById(R.id.amount_input), 1);
        assertEquals("积分不足兑换30元话费", AppHost.text(phf, R.id.point_need));
        phf.findViewById(R.id.submit_button).performClick();
        assertFalse(confirmShown());

        // Position 0 is 20元, costing 200000.
        select(phf.findViewById(R.id.amount_input), 0);
        assertEquals("-200000", AppHost.text(phf, R.id.point_need));
        submitAndConfirm(phf);
        AppHost.await("the exchange", () -> "兑换提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("20元", "话费", "兑换账号：13912345678", "申请兑换"), lastExchange(main));
    }

    @Test
    public void jfbExchangeUsesTheBoundAlipayAccount() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WithdrawJFBActivity jfb = exchangeScreen(main, R.id.jfb_button, WithdrawJFBActivity.class);
        AppHost.await("the balance", () -> AppHost.text(jfb, R.id.point_balance).equals("63830"));
        // This screen fills in the bound account itself and disables the field.
        assertEquals("demo@lefan.example", AppHost.text(jfb, R.id.account_input));
        assertFalse(jfb.findViewById(R.id.account_input).isEnabled());

        jfb.findViewById(R.id.amount_up).performClick();
        assertEquals("500", AppHost.text(jfb, R.id.amount_input));
        // 500 集分宝 cost 55000, leaving 63830 - 55000 = 8830, which cannot pay the minimum again.
        assertEquals("-55000", AppHost.text(jfb, R.id.point_need));
        submitAndConfirm(jfb);
        AppHost.await("the exchange", () -> "兑换提交成功".equals(ShadowToast.getTextOfLatestToast()));

        WithdrawJFBActivity again = exchangeScreen(main, R.id.jfb_button, WithdrawJFBActivity.class);
        AppHost.await("the new balance", () -> AppHost.text(again, R.id.point_balance).equals("8830"));
        assertEquals("积分不足，最少兑换500集分宝", AppHost.text(again, R.id.point_need));
        assertFalse(again.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void btcExchangeCostsFollowTheServersRatio() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WithdrawBTCActivity btc = exchangeScreen(main, R.id.btc_button, WithdrawBTCActivity.class);
        // The ratio comes from the server, and submit stays disabled until it has arrived. All
        // three conditions are awaited together.
        AppHost.await("the ratio and balance", () -> AppHost.text(btc, R.id.btc_ratio).equals("10积分/μBTC")
                && AppHost.text(btc, R.id.point_balance).equals("63830")
                && btc.findViewById(R.id.submit_button).isEnabled());
        assertEquals("0.0005", AppHost.text(btc, R.id.amount_input));
        // 10 points per μBTC: 0.0005 BTC is 500 μBTC, which is 5000 points. 0.0006 costs 6000,
        // leaving 57830.
        assertEquals("-5000", AppHost.text(btc, R.id.point_need));

        btc.findViewById(R.id.amount_down).performClick();
        assertEquals("0.0005", AppHost.text(btc, R.id.amount_input));
        btc.findViewById(R.id.amount_up).performClick();
        assertEquals("0.0006", AppHost.text(btc, R.id.amount_input));
        assertEquals("-6000", AppHost.text(btc, R.id.point_need));

        btc.findViewById(R.id.submit_button).performClick();
        assertEquals("BTC地址不能为空", String.valueOf(((EditText) btc.findViewById(R.id.account_input)).getError()));
        assertFalse(confirmShown());
        ((EditText) btc.findViewById(R.id.account_input)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        submitAndConfirm(btc);
        AppHost.await("the exchange", () -> "兑换提交成功".equals(ShadowToast.getTextOfLatestToast()));

        WithdrawBTCActivity again = exchangeScreen(main, R.id.btc_button, WithdrawBTCActivity.class);
        AppHost.await("the new balance", () -> AppHost.text(again, R.id.point_balance).equals("57830"));
        // The record shows the BTC amount with eight decimals.
        assertEquals(List.of("0.00060000", "BTC", "兑换账号：1BoatSLRHtKNngkdXEeobR76b53LETtpyT", "申请兑换"),
                lastExchange(main));
    }

    @Test
    public void exchangeScreensLockWhenThePointsCannotPayTheMinimum() {
        AppHost.signIn("xiaomei", "meimei88");
        // A balance of 100 is below every screen's minimum.
        assertExchangeLocked("100");

        // A new account has no points at all.
        UserManager.getInstance().logout();
        // Registration is asynchronous, so sign-in is awaited before the screens are opened.
        UserManager.getInstance().register("newbie", "pass1234");
        AppHost.await("the sign-up", () -> UserManager.getInstance().isLoggedIn());
        assertExchangeLocked("0");
    }

    @Test
    public void signedOutExchangeIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WithdrawQQBActivity qqb = exchangeScreen(main, R.id.qqb_button, WithdrawQQBActivity.class);
        ((EditText) qqb.findViewById(R.id.account_input)).setText("123456789");
        ((EditText) qqb.findViewById(R.id.amount_input)).setText("5");

        // Signed out, the confirmation still appears. Only submitting it is refused, and the
        // screen stays open.
        submitAndConfirm(qqb);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertFalse(qqb.isFinishing());
    }

    /** Opens each exchange screen, which must show the balance, say why it can't pay and lock. */
    private static void assertExchangeLocked(String balance) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The buttons, screens and hints are matched by index and must stay in the same order.
        int[] buttons = {R.id.qqb_button, R.id.phf_button, R.id.jfb_button, R.id.btc_button};
        List<Class<? extends Activity>> screens = List.of(WithdrawQQBActivity.class, WithdrawPHFActivity.class,
                WithdrawJFBActivity.class, WithdrawBTCActivity.class);
        List<String> hints = List.of("积分不足，最少兑换5Q币", "积分不足，最少兑换20元话费", "积分不足，最少兑换500集分宝",
                "积分不足，最少兑换0.0005BTC");

        for (int i = 0; i < buttons.length; i++) {
            Activity screen = exchangeScreen(main, buttons[i], screens.get(i));
            String hint = hints.get(i);
            // Each screen loads the balance asynchronously, so the hint is awaited rather than
            // asserted.
            AppHost.await(hint, () -> AppHost.text(screen, R.id.point_balance).equals(balance)
                    && AppHost.text(screen, R.id.point_need).equals(hint));
            assertFalse(screen.findViewById(R.id.submit_button).isEnabled());
            assertFalse(screen.findViewById(R.id.account_input).isEnabled());
        }
    }

    private static void submitOrder(MainActivity main, String number) {
        AppHost.showUserCentre(main);
        ListView orders = AppHost.orderTab(main);
        // The adapter is null before the order tab has loaded. The earlier count lets the wait
        // recognise the new row.
        int before = orders.getAdapter() == null ? 0 : orders.getAdapter().getCount();

        AppHost.clickText(main, "报单");
        SubmitOrderActivity submit = AppHost.follow(main, SubmitOrderActivity.class);
        ((EditText) submit.findViewById(R.id.order_input)).setText(number);
        AppHost.clickText(submit, "提交");
        // Both conditions are needed: the screen closing alone does not mean the refreshed list
        // has arrived.
        AppHost.await("the submit of " + number, () -> submit.isFinishing() && orders.getCount() > before);
    }

    private static <T extends Activity> T exchangeScreen(MainActivity main, int button, Class<T> screen) {
        main.findViewById(R.id.main_tab_withdraw).performClick();
        // The tab's buttons exist only after the tab has been built.
        AppHost.await("the exchange tab", () -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        return AppHost.follow(main, screen);
    }

    private static List<String> lastExchange(MainActivity main) {
        AppHost.showUserCentre(main);
        AppHost.clickText(main, "兑换记录");
        ListView list = AppHost.follow(main, UserWithdrawRecordActivity.class).findViewById(R.id.withdraw_record_list);
        AppHost.await("the exchange records", () -> list.getCount() > 0);
        // Dates are stripped so the row can be compared to fixed text.
        return AppHost.withoutDates(AppHost.rowTexts(list, 0));
    }

    private static void submitAndConfirm(Activity screen) {
        screen.findViewById(R.id.submit_button).performClick();
        assertTrue(confirmShown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.await("the confirmation", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static boolean confirmShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the confirmation with this message counts. Before any dialog has been shown, the
        // latest dialog is null.
        return dialog != null && dialog.isShowing() && "确认提交积分兑换吗？".equals(shadowOf(dialog).getMessage().toString());
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AppHost.await("the selection", () -> true);
    }
}
