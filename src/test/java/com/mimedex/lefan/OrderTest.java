package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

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
        MainActivity main = userCentre();
        ListView orders = orderTab(main);
        AppHost.await("the orders", () -> orders.getCount() == 3);

        main.findViewById(R.id.order_button).performClick();
        SubmitOrderActivity submit = follow(main, SubmitOrderActivity.class);
        ((EditText) submit.findViewById(R.id.order_input)).setText("3021460022334");
        clickText(submit, "提交");
        AppHost.await("the submit", submit::isFinishing);

        AppHost.await("the reloaded orders", () -> orders.getCount() == 4);
        assertEquals(List.of("[DATE] 3021460022334", "已结算", "美妆小铺", "持久不脱色口红", "x 2", "￥158.00"), row(orders, 1));
        assertEquals(List.of("[DATE] LF20250002", "未结算", "暖居家纺", "记忆棉护颈枕", "x 1", "￥129.00"), row(orders, 2));
    }

    @Test
    public void submitRefusesAnEmptyOrDuplicateOrderNumber() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = userCentre();
        ListView orders = orderTab(main);
        main.findViewById(R.id.order_button).performClick();
        SubmitOrderActivity submit = follow(main, SubmitOrderActivity.class);
        EditText input = submit.findViewById(R.id.order_input);

        clickText(submit, "提交");
        assertEquals("订单号不能为空", String.valueOf(input.getError()));

        input.setText("LF20250001");
        clickText(submit, "提交");
        AppHost.await("the refusal", () -> "该订单号已经提交过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isFinishing());
        AppHost.await("the orders", () -> orders.getCount() == 3);
    }

    @Test
    public void shopOrderListsOpenFromTheUserCentre() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = userCentre();

        clickText(main, "淘宝订单");
        ListView taobao = follow(main, UserTaobaoOrderActivity.class).findViewById(R.id.taobao_order_list);
        AppHost.await("the Taobao orders", () -> taobao.getCount() == 2);
        assertEquals(List.of("[DATE] 3021457799456", "未结算", "美妆小铺", "补水保湿面膜10片装", "x 3", "￥89.70"), row(taobao, 0));
        assertEquals(List.of("[DATE] 3021457788123", "已结算", "极客电脑专营店", "轻薄笔记本电脑 14英寸", "x 1", "￥6360.00"),
                row(taobao, 1));

        clickText(main, "拍拍订单");
        ListView paipai = follow(main, UserPaipaiOrderActivity.class).findViewById(R.id.paipai_order_list);
        AppHost.await("the Paipai orders", () -> paipai.getCount() == 1);
        assertEquals(List.of("[DATE] 880012345", "已结算", "暖居家纺", "加厚珊瑚绒毛毯", "x 1", "￥150.00"), row(paipai, 0));

        clickText(main, "商城订单");
        ListView mall = follow(main, UserMallOrderActivity.class).findViewById(R.id.mall_order_list);
        AppHost.await("the mall orders", () -> mall.getCount() == 2);
        assertEquals(List.of("DATE", "订单号：MO5566778899", "未确认", "家电商城", "￥1299.00", "返积分 ", "0"), row(mall, 0));
        assertEquals(List.of("DATE", "订单号：MO7788990011", "已结算", "数码商城", "￥460.00", "返积分 ", "2300"), row(mall, 1));
    }

    @Test
    public void bountyTabListsTheBountyOrders() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = userCentre();
        main.findViewById(R.id.user_viewpager_nav_button_bounty).performClick();
        AppHost.await("the bounty tab", () -> main.findViewById(R.id.my_bounty_list) != null);
        ListView bounty = main.findViewById(R.id.my_bounty_list);

        AppHost.await("the bounty orders", () -> bounty.getCount() == 2);
        assertEquals(List.of("注册「理财通」账号", "DATE", "+800"), row(bounty, 0));
        assertEquals(List.of("下载试玩「开心消消」", "DATE", "+1200"), row(bounty, 1));
    }

    @Test
    public void signedOutListsShowTheEmptyViewUntilSignIn() {
        MainActivity main = userCentre();
        ListView orders = orderTab(main);
        main.findViewById(R.id.user_viewpager_nav_button_bounty).performClick();
        AppHost.await("the bounty tab", () -> main.findViewById(R.id.my_bounty_list) != null);
        ListView bounty = main.findViewById(R.id.my_bounty_list);
        clickText(main, "淘宝订单");
        ListView taobao = follow(main, UserTaobaoOrderActivity.class).findViewById(R.id.taobao_order_list);
        clickText(main, "拍拍订单");
        ListView paipai = follow(main, UserPaipaiOrderActivity.class).findViewById(R.id.paipai_order_list);
        clickText(main, "商城订单");
        ListView mall = follow(main, UserMallOrderActivity.class).findViewById(R.id.mall_order_list);

        assertEquals(List.of("您没有购物订单", "报单"), emptyView(orders));
        assertEquals(List.of("您没有完成过赏金任务"), emptyView(bounty));
        assertEquals(List.of("没有淘宝订单"), emptyView(taobao));
        assertEquals(List.of("没有拍拍订单"), emptyView(paipai));
        assertEquals(List.of("没有商城订单"), emptyView(mall));
        clickText(main, "报单");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        AppHost.signIn("lefan_demo", "demo1234");
        AppHost.await("the lists after sign-in", () -> orders.getCount() == 3 && bounty.getCount() == 2
                && taobao.getCount() == 2 && paipai.getCount() == 1 && mall.getCount() == 2);
        for (ListView list : List.of(orders, bounty, taobao, paipai, mall)) {
            assertEquals(List.of(), emptyView(list));
        }
    }

    private static MainActivity userCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_user).performClick();
        AppHost.await("the user centre", () -> main.findViewById(R.id.user_viewpager_content) != null);
        return main;
    }

    private static ListView orderTab(MainActivity main) {
        main.findViewById(R.id.user_viewpager_nav_button_order).performClick();
        AppHost.await("the order tab", () -> main.findViewById(R.id.my_order_list) != null);
        return main.findViewById(R.id.my_order_list);
    }

    private static List<String> emptyView(ListView list) {
        View text = ((View) list.getParent()).findViewById(R.id.empty_text);
        return AppHost.texts((View) text.getParent());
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

    /** The texts of one list row as the adapter draws it, dates masked. */
    private static List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<String>();
        for (String text : AppHost.texts(list.getAdapter().getView(position, null, list))) {
            texts.add(text.replaceAll("\\d{4}-\\d{2}-\\d{2}", "DATE"));
        }
        return texts;
    }
}
