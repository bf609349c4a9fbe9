package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.mimedex.lefan.events.EventDispatcher;
import com.mimedex.lefan.events.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Order screen tests against a stub shop server that is started fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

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
    public void submittedOrderShowsInTheOrderList() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.userCentre();
        ListView orders = AppHost.orderTab(main);
        // The demo account starts with three orders.
        AppHost.await("the orders", () -> orders.getCount() == 3);

        main.findViewById(R.id.order_button).performClick();
        SubmitOrderActivity submit = AppHost.follow(main, SubmitOrderActivity.class);
        ((EditText) submit.findViewById(R.id.order_input)).setText("3021460022334");
        AppHost.clickText(submit, "提交");
        // The submit screen finishes on success. The order list reloads after the submit, so its
        // new count is awaited only afterwards.
        AppHost.await("the submit", submit::isFinishing);

        // The submitted number lands at position 1, and the older LF20250002 moves down to
        // position 2.
        AppHost.await("the reloaded orders", () -> orders.getCount() == 4);
        assertEquals(List.of("[DATE] 3021460022334", "已结算", "美妆小铺", "持久不脱色口红", "x 2", "￥158.00"), row(orders, 1));
        assertEquals(List.of("[DATE] LF20250002", "未结算", "暖居家纺", "记忆棉护颈枕", "x 1", "￥129.00"), row(orders, 2));
    }

    @Test
    public void submitRefusesAnEmptyOrDuplicateOrderNumber() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.userCentre();
        ListView orders = AppHost.orderTab(main);
        main.findViewById(R.id.order_button).performClick();
        SubmitOrderActivity submit = AppHost.follow(main, SubmitOrderActivity.class);
        EditText input = submit.findViewById(R.id.order_input);

        AppHost.clickText(submit, "提交");
        // An empty number is stopped on the field itself as an input error, before any request.
        assertEquals("订单号不能为空", String.valueOf(input.getError()));

        // LF20250001 is already one of the demo orders, so it is refused with a toast and the
        // screen stays open.
        input.setText("LF20250001");
        AppHost.clickText(submit, "提交");
        AppHost.await("the refusal", () -> "该订单号已经提交过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isFinishing());
        // After the refusal the list still holds its three orders.
        AppHost.await("the orders", () -> orders.getCount() == 3);
    }

    @Test
    public void shopOrderListsOpenFromTheUserCentre() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.userCentre();

        AppHost.clickText(main, "淘宝订单");
        ListView taobao = AppHost.follow(main, UserTaobaoOrderActivity.class).findViewById(R.id.taobao_order_list);
        AppHost.await("the Taobao orders", () -> taobao.getCount() == 2);
        assertEquals(List.of("[DATE] 3021457799456", "未结算", "美妆小铺", "补水保湿面膜10片装", "x 3", "￥89.70"), row(taobao, 0));
        assertEquals(List.of("[DATE] 3021457788123", "已结算", "极客电脑专营店", "轻薄笔记本电脑 14英寸", "x 1", "￥6360.00"),
                row(taobao, 1));

        AppHost.clickText(main, "拍拍订单");
        ListView paipai = AppHost.follow(main, UserPaipaiOrderActivity.class).findViewById(R.id.paipai_order_list);
        AppHost.await("the Paipai orders", () -> paipai.getCount() == 1);
        assertEquals(List.of("[DATE] 880012345", "已结算", "暖居家纺", "加厚珊瑚绒毛毯", "x 1", "￥150.00"), row(paipai, 0));

        AppHost.clickText(main, "商城订单");
        ListView mall = AppHost.follow(main, UserMallOrderActivity.class).findViewById(R.id.mall_order_list);
        AppHost.await("the mall orders", () -> mall.getCount() == 2);
        // Mall rows put the date first and split the points label "返积分 " from the amount. The
        // unconfirmed order shows 0 points.
        assertEquals(List.of("DATE", "订单号：MO5566778899", "未确认", "家电商城", "￥1299.00", "返积分 ", "0"), row(mall, 0));
        assertEquals(List.of("DATE", "订单号：MO7788990011", "已结算", "数码商城", "￥460.00", "返积分 ", "2300"), row(mall, 1));
    }

    @Test
    public void bountyTabListsTheBountyOrders() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.userCentre();
        main.findViewById(R.id.user_viewpager_nav_button_bounty).performClick();
        // The bounty list appears only after the tab is clicked, so its view is awaited before the
        // lookup.
        AppHost.await("the bounty tab", () -> main.findViewById(R.id.my_bounty_list) != null);
        ListView bounty = main.findViewById(R.id.my_bounty_list);

        AppHost.await("the bounty orders", () -> bounty.getCount() == 2);
        assertEquals(List.of("注册「理财通」账号", "DATE", "+800"), row(bounty, 0));
        assertEquals(List.of("下载试玩「开心消消」", "DATE", "+1200"), row(bounty, 1));
    }

    @Test
    public void signedOutListsShowTheEmptyViewUntilSignIn() {
        MainActivity main = AppHost.userCentre();
        ListView orders = AppHost.orderTab(main);
        main.findViewById(R.id.user_viewpager_nav_button_bounty).performClick();
        AppHost.await("the bounty tab", () -> main.findViewById(R.id.my_bounty_list) != null);
        ListView bounty = main.findViewById(R.id.my_bounty_list);
        AppHost.clickText(main, "淘宝订单");
        ListView taobao = AppHost.follow(main, UserTaobaoOrderActivity.class).findViewById(R.id.taobao_order_list);
        AppHost.clickText(main, "拍拍订单");
        ListView paipai = AppHost.follow(main, UserPaipaiOrderActivity.class).findViewById(R.id.paipai_order_list);
        AppHost.clickText(main, "商城订单");
        ListView mall = AppHost.follow(main, UserMallOrderActivity.class).findViewById(R.id.mall_order_list);

        // When signed out, every list shows its empty view. The order list's empty view also holds
        // the 报单 button.
        assertEquals(List.of("您没有购物订单", "报单"), AppHost.emptyView(orders));
        assertEquals(List.of("您没有完成过赏金任务"), AppHost.emptyView(bounty));
        assertEquals(List.of("没有淘宝订单"), AppHost.emptyView(taobao));
        assertEquals(List.of("没有拍拍订单"), AppHost.emptyView(paipai));
        assertEquals(List.of("没有商城订单"), AppHost.emptyView(mall));
        // Tapping 报单 while signed out only toasts 未登录 and starts no activity.
        AppHost.clickText(main, "报单");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Signing in must refill the lists already on screen, without reopening them. Their empty
        // views then show no text.
        AppHost.signIn("lefan_demo", "demo1234");
        AppHost.await("the lists after sign-in", () -> orders.getCount() == 3 && bounty.getCount() == 2
                && taobao.getCount() == 2 && paipai.getCount() == 1 && mall.getCount() == 2);
        for (ListView list : List.of(orders, bounty, taobao, paipai, mall)) {
            assertEquals(List.of(), AppHost.emptyView(list));
        }
    }

    @Test
    public void listenersMayUnsubscribeWhileTheSubmitIsPublished() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        List<String> heard = new ArrayList<String>();
        for (String who : List.of("first", "second")) {
            dispatcher.subscribe(new EventListener() {
                @Override
                public void onEvent(String eventName, Object data) {
                    heard.add(who);
                    dispatcher.unsubscribe(this, eventName);
                }
            }, "NN_ORDER_ID_DID_SUBMIT");
        }

        dispatcher.publish("NN_ORDER_ID_DID_SUBMIT", null);
        dispatcher.publish("NN_ORDER_ID_DID_SUBMIT", null);
        assertEquals(2, heard.size());
    }

    /** The texts of one list row as the adapter draws it, dates masked. */
    private static List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<String>();
        for (String text : AppHost.rowTexts(list, position)) {
            // A yyyy-mm-dd date is masked anywhere in a text, so "[yyyy-mm-dd] 3021460022334"
            // becomes "[DATE] 3021460022334".
            texts.add(text.replaceAll("\\d{4}-\\d{2}-\\d{2}", "DATE"));
        }
        return texts;
    }
}
