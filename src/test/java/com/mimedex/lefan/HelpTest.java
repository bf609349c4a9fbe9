package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Help screen tests against a stub shop server that is started fresh for each test and stopped
 * after it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * The title of the ask dialog. Dialogs are looked up by this text.
     */
    private static final String ASK = "请输入您的问题";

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
        // The demo account starts with two questions. The list fills only after the request
        // returns, so the count is awaited rather than asserted.
        AppHost.await("the questions", () -> list.getCount() == 2);
        List<String> rows = AppHost.texts(list);
        assertEquals("积分可以兑换哪些东西？", rows.get(0));
        assertTrue(rows.toString(), rows.contains("订单确认收货后7天内结算，积分会自动到账。"));

        ask(help, "怎么绑定支付宝账号？");
        AppHost.await("the new question", () -> list.getCount() == 3);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Row 0 is the newest question. Its third text is the reply status, which stays 待回复 until
        // an answer comes.
        List<String> newest = AppHost.texts(list.getChildAt(0));
        assertEquals("怎么绑定支付宝账号？", newest.get(0));
        assertEquals("待回复", newest.get(2));

        // A freshly opened screen reloads the list, so the new question must have been stored and
        // not only added on screen.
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
        // A blank question must be refused before any request. There must be no "/help/ask" log
        // under MY_APIClient, no toast, and the count must stay at 2.
        assertTrue(ShadowLog.getLogsForTag("MY_APIClient").stream().noneMatch(log -> log.msg.contains("/help/ask")));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(2, list.getCount());
    }

    @Test
    public void signedOutHelpShowsNoQuestionsAndNoAskDialog() {
        Activity help = openHelp();
        ListView list = (ListView) help.findViewById(R.id.my_qa_list);
        // Nothing is awaited when signed out. Idling the main looper runs pending work before the
        // list is checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, help.findViewById(android.R.id.empty).getVisibility());
        assertTrue(AppHost.texts(help).contains("您没有提过问题"));

        int toasts = ShadowToast.shownToastCount();
        AppHost.clickText(help, "提问");
        assertTrue(AppHost.dialogs(ASK).isEmpty());
        // Asking while signed out gives exactly one toast and opens no dialog.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private static Activity openHelp() {
        MainActivity main = AppHost.userCentre();
        AppHost.clickText(main, "帮助");
        return AppHost.follow(main, UserHelpQAActivity.class);
    }

    private static void ask(Activity help, String question) {
        AppHost.clickText(help, "提问");
        List<AlertDialog> dialogs = AppHost.dialogs(ASK);
        // The last matching dialog is used, because an earlier ask may have left an older one with
        // the same title.
        AlertDialog dialog = dialogs.get(dialogs.size() - 1);
        ((EditText) dialog.findViewById(R.id.input)).setText(question);
        AppHost.clickText(dialog.getWindow().getDecorView(), "提交");
    }
}
