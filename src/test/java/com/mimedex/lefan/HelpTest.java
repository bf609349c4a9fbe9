package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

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
    public void askedQuestionJoinsTheList() {
        AppHost.signIn("lefan_demo", "demo1234");
        Activity help = openHelp();
        ListView list = (ListView) help.findViewById(R.id.my_qa_list);
        AppHost.await("the questions", () -> list.getCount() == 2);
        List<String> rows = AppHost.texts(list);
        assertEquals("积分可以兑换哪些东西？", rows.get(0));
        assertTrue(rows.toString(), rows.contains("订单确认收货后7天内结算，积分会自动到账。"));

        ask(help, "怎么绑定支付宝账号？");
        AppHost.await("the new question", () -> list.getCount() == 3);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<String> newest = AppHost.texts(list.getChildAt(0));
        assertEquals("怎么绑定支付宝账号？", newest.get(0));
        assertEquals("待回复", newest.get(2));

        ListView reloaded = (ListView) openHelp().findViewById(R.id.my_qa_list);
        AppHost.await("the reloaded questions", () -> reloaded.getCount() == 3);
        assertEquals("怎么绑定支付宝账号？", AppHost.texts(reloaded).get(0));
    }

    @Test
    public void blankQuestionIsNotSent() {
        AppHost.signIn("lefan_demo", "demo1234");
        Activity help = openHelp();
        ListView list = (ListView) help.findViewById(R.id.my_qa_list);
        AppHost.await("the questions", () -> list.getCount() == 2);

        ask(help, "   ");
        assertTrue(ShadowLog.getLogsForTag("MY_APIClient").stream().noneMatch(log -> log.msg.contains("/help/ask")));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(2, list.getCount());
    }

    @Test
    public void signedOutHelpShowsNoQuestionsAndNoAskDialog() {
        Activity help = openHelp();
        ListView list = (ListView) help.findViewById(R.id.my_qa_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, help.findViewById(android.R.id.empty).getVisibility());
        assertTrue(AppHost.texts(help).contains("您没有提过问题"));

        int toasts = ShadowToast.shownToastCount();
        click(help, "提问");
        assertTrue(askDialogs().isEmpty());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private static Activity openHelp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "帮助");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UserHelpQAActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserHelpQAActivity.class, next).setup().get();
    }

    private static List<Dialog> askDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> "请输入您的问题".contentEquals(shadowOf((AlertDialog) d).getTitle())).toList();
    }

    private static void ask(Activity help, String question) {
        withText(help.getWindow().getDecorView(), "提问").performClick();
        AlertDialog dialog = (AlertDialog) askDialogs().get(askDialogs().size() - 1);
        ((EditText) dialog.findViewById(R.id.input)).setText(question);
        click(dialog.getWindow().getDecorView(), "提交");
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View screen, String text) {
        View view = withText(screen, text);
        assertNotNull("no " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
