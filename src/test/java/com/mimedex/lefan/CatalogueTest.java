package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Each test runs against a fresh stub shop server that AppHost.start() returns, and tearDown stops
 * it. Server state such as sign-ins and recorded visits does not carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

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
    public void homePageShowsBannersMerchantsNewestAndHottest() {
        MainActivity activity = openHome();

        Set<String> bannerLinks = new HashSet<String>();
        // Clicking every slide and collecting the "url" extras checks all three banner targets. A
        // Set is used because the order of the pager's children is not asserted.
        ViewGroup slides = activity.findViewById(R.id.daimajia_slider_viewpager);
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            bannerLinks.add(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
        assertEquals(Set.of("http://www.app-site.example/activity/spring.html",
                "http://www.app-site.example/activity/duty.html",
                "http://www.app-site.example/activity/invite.html"), bannerLinks);

        // Each merchant row yields three texts in order: rebate range, name with slogan, and days
        // left. Three rows give nine entries.
        List<String> texts = AppHost.texts(activity.findViewById(R.id.lefan_merchant_list));
        assertEquals(List.of("返3.0%-7.2%", "优品数码 - 数码3C正品直营", "剩余19天",
                "返4.8%-12.0%", "美丽时光 - 大牌美妆限时特惠", "剩余9天",
                "返3.6%-9.0%", "暖居家纺 - 床品家纺 温暖到家", "剩余34天"), texts);
        // Newest and hottest are checked by item id and by price text. Both must match in the same
        // order, so the grid's order and its bindings agree.
        assertEquals(List.of(30L, 13L, 26L), AppHost.itemIds(activity.findViewById(R.id.top_new_list)));
        assertEquals(List.of("￥343.9", "￥230.2", "￥174.3"), AppHost.texts(activity.findViewById(R.id.top_new_list)));
        assertEquals(List.of(5L, 10L, 15L), AppHost.itemIds(activity.findViewById(R.id.top_hot_list)));
        assertEquals(List.of("￥213.4", "￥135.9", "￥391.4"), AppHost.texts(activity.findViewById(R.id.top_hot_list)));
    }

    @Test
    @Config(qualifiers = "w480dp-ldpi")
    public void itemPicturesKeepTheirWidthCapOnALowDensityScreen() {
        GridView newest = openHome().findViewById(R.id.top_new_list);
        View cell = newest.getAdapter().getView(0, null, newest);
        // 75 px is 100 dp at ldpi's 0.75 scale. The cell's picture width must stay capped on this
        // screen instead of stretching across the 480 dp width.
        assertEquals(75, cell.findViewById(R.id.image).getLayoutParams().width);
    }

    @Test
    public void closedHomePageStopsItsBannerTimer() throws Exception {
        // Threads alive before the activity starts are subtracted. Only threads named with the
        // java.util.Timer default prefix "Timer-" are kept, so the set holds just the timers this
        // home page started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The banners must be loaded before the thread snapshot is taken. Otherwise the timer may
        // not exist yet and the set would be empty.
        AppHost.await("the banners", () -> ((ViewGroup) home.get().findViewById(R.id.daimajia_slider_viewpager)).getChildCount() > 0);
        Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertFalse(timers.isEmpty());

        home.pause().stop().destroy();
        for (Thread timer : timers) {
            // The bounded join keeps a leaked timer from hanging the test. The isAlive check then
            // fails it instead.
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void moreLinksOpenFullListsThatPageOnScroll() {
        MainActivity activity = openHome();
        List<View> more = AppHost.viewsWithText(activity.findViewById(R.id.lefan_content), "更多");

        more.get(0).performClick();
        Activity newest = AppHost.follow(activity, LefanNewActivity.class);
        GridView newGrid = newest.findViewById(R.id.lefan_new_item_grid);
        // The first page holds 20 items. Swiping to the end must add exactly one more page, giving
        // 30.
        AppHost.await("the first page", () -> newGrid.getCount() == 20);
        assertEquals(List.of(30L, 13L, 26L, 9L), AppHost.itemIds(newGrid).subList(0, 4));
        AppHost.swipeToEnd(newGrid);
        AppHost.await("the second page", () -> newGrid.getCount() == 30);
        List<Long> ids = AppHost.itemIds(newGrid);
        // 30 distinct ids among 30 cells means the second page repeated nothing from the first.
        assertEquals(30, new HashSet<Long>(ids).size());
        // Index 19 is the last item of page one, and 20 and 21 are the first two of page two. This
        // pins the seam between pages.
        assertEquals(List.of(7L, 20L, 3L), ids.subList(19, 22));
        assertEquals(17L, (long) ids.get(29));

        more.get(1).performClick();
        Activity hottest = AppHost.follow(activity, LefanHotActivity.class);
        GridView hotGrid = hottest.findViewById(R.id.lefan_hot_item_grid);
        AppHost.await("the first page", () -> hotGrid.getCount() == 20);
        assertEquals(List.of(5L, 10L, 15L, 20L), AppHost.itemIds(hotGrid).subList(0, 4));
        AppHost.swipeToEnd(hotGrid);
        AppHost.await("the second page", () -> hotGrid.getCount() == 30);
        assertEquals(List.of(7L, 12L), AppHost.itemIds(hotGrid).subList(19, 21));
        assertEquals(26L, (long) AppHost.itemIds(hotGrid).get(29));

        // The back text finishes the list activity rather than navigating inside it.
        AppHost.clickText(hottest, "返回");
        assertTrue(hottest.isFinishing());
    }

    @Test
    public void merchantPageShowsItsProductsAndOpensThem() {
        MainActivity activity = openHome();
        ListView merchants = activity.findViewById(R.id.lefan_merchant_list);
        // Row 0 is the first merchant from the home list. Its page lists 4 products.
        merchants.performItemClick(merchants.getChildAt(0), 0, merchants.getItemIdAtPosition(0));
        Activity merchant = AppHost.follow(activity, LefanMerchantActivity.class);
        GridView products = merchant.findViewById(R.id.product_grid);
        AppHost.await("the products", () -> products.getCount() == 4);

        assertEquals("优品数码", ((TextView) merchant.findViewById(R.id.nav_title)).getText().toString());
        assertEquals("普通返利3%", ((TextView) merchant.findViewById(R.id.other_fanli)).getText().toString());
        // The rebate amount is price times the rate: 299 × 8% = 23.92 here, and 239 × 6% = 14.34
        // in the next row.
        assertEquals(List.of("蓝牙无线耳机 降噪版", "￥299", "原价: ￥399", "返 ", "23.92", "返8%"),
                AppHost.texts(products.getChildAt(0)));
        assertEquals(List.of("机械键盘87键 青轴", "￥239", "原价: ￥239", "返 ", "14.34", "返6%"),
                AppHost.rowTexts(products, 2));

        AppHost.clickText(merchant, "去商家购买");
        Intent site = shadowOf(merchant).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), site.getComponent().getClassName());
        // Signed out, merchant and product links carry u=0. The next test shows a signed-in user's
        // id in its place.
        assertEquals("http://www.youpin-digital.example/?u=0", site.getStringExtra("url"));

        products.performItemClick(products.getChildAt(2), 2, products.getItemIdAtPosition(2));
        Intent product = shadowOf(merchant).getNextStartedActivity();
        assertEquals("返利模式购买", product.getStringExtra("title"));
        assertEquals("http://www.youpin-digital.example/p/103?u=0", product.getStringExtra("url"));
    }

    @Test
    public void signedInUsersMerchantLinksCarryTheirId() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity activity = openHome();
        ListView merchants = activity.findViewById(R.id.lefan_merchant_list);
        merchants.performItemClick(merchants.getChildAt(1), 1, merchants.getItemIdAtPosition(1));
        Activity merchant = AppHost.follow(activity, LefanMerchantActivity.class);
        GridView products = merchant.findViewById(R.id.product_grid);
        AppHost.await("the products", () -> products.getCount() == 3);

        AppHost.clickText(merchant, "去商家购买");
        // 10001 is lefan_demo's user id, appended to both the site link and the product link.
        assertEquals("http://www.beauty-time.example/?u=10001",
                shadowOf(merchant).getNextStartedActivity().getStringExtra("url"));
        products.performItemClick(products.getChildAt(0), 0, 0);
        assertEquals("http://www.beauty-time.example/p/201?u=10001",
                shadowOf(merchant).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void openingAnItemRecordsTaobaoVisitsAndShowsThePage() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity activity = openHome();
        GridView newest = activity.findViewById(R.id.top_new_list);

        // Item 30 opens a paipai link directly. It records no visit, as the exact one-entry visit
        // list below confirms.
        newest.performItemClick(newest.getChildAt(0), 0, 30);
        Intent paipai = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://item.paipai-mall.example/item/520000004110", paipai.getStringExtra("url"));

        newest.performItemClick(newest.getChildAt(1), 1, 13);
        // A taobao item shows the rebate toast and records a visit for the signed-in user before
        // the page opens.
        assertEquals("返利积分根据实际成交金额计算", ShadowToast.getTextOfLatestToast());
        AppHost.await("the visit", () -> visits(10001L).contains("520000001781"));
        assertEquals(List.of("520000001781"), visits(10001L));

        Intent taobao = shadowOf(activity).getNextStartedActivity();
        // The captured intent is replayed into a real WebActivity. This checks the title and the
        // mapped mobile URL that is actually loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, taobao).setup().get();
        WebView page = web.findViewById(R.id.webview);
        assertEquals("返利模式购买", ((TextView) web.findViewById(android.R.id.title)).getText().toString());
        assertEquals("http://m.shop-mall.example/item/520000001781", shadowOf(page).getLastLoadedUrl());

        web.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // While the page has history, back steps the WebView back and leaves the activity open.
        // Without history it finishes the activity.
        shadowOf(page).setCanGoBack(true);
        AppHost.clickText(web, "返回");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(page).setCanGoBack(false);
        AppHost.clickText(web, "返回");
        assertTrue(web.isFinishing());

        WebActivity other = Robolectric.buildActivity(WebActivity.class, paipai).setup().get();
        AppHost.clickText(other, "关闭");
        assertTrue(other.isFinishing());
    }

    @Test
    public void webPageLoadsWebLinksInPlaceAndHandsOthersOut() {
        Intent intent = new Intent().putExtra("title", "t").putExtra("url", "http://m.shop-mall.example/item/1");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // While loading, the refresh button is hidden and the spinner is shown. Finishing the load
        // swaps them back.
        client.onPageStarted(page, "http://m.shop-mall.example/item/1", null);
        assertEquals(View.GONE, web.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.loading_indicator).getVisibility());
        client.onPageFinished(page, "http://m.shop-mall.example/item/1");
        assertEquals(View.VISIBLE, web.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.loading_indicator).getVisibility());

        // http and https page links are loaded in the same WebView and start no activity.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://m.shop-mall.example/cart"));
        assertEquals("https://m.shop-mall.example/cart", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // Download links and market: links are handed out as ACTION_VIEW intents.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://download.example/shop.apk"));
        assertEquals("https://download.example/shop.apk", shadowOf(web).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=shop"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

        // A taobao: link is consumed without loading anything or starting anything. The last
        // loaded URL stays the cart page.
        assertTrue(client.shouldOverrideUrlLoading(page, "taobao://item/1"));
        assertEquals("https://m.shop-mall.example/cart", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void mallEntryShowsTheMallsAndOpensOne() {
        MainActivity activity = AppHost.userCentre();

        AppHost.clickText(activity.findViewById(R.id.main_content), "商城");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商城", shadowOf(dialog).getTitle().toString());
        GridView malls = (GridView) shadowOf(dialog).getView();
        AppHost.await("the malls", () -> malls.getCount() == 8);

        malls.performItemClick(malls.getChildAt(2), 2, malls.getItemIdAtPosition(2));
        // Picking a mall dismisses the dialog before opening its page.
        assertFalse(dialog.isShowing());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("数码商城", web.getStringExtra("title"));
        assertEquals("http://www.digital-mall.example/", web.getStringExtra("url"));
    }

    private static MainActivity openHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All lists are filled asynchronously from the stub server. The page counts as open only
        // once each list has its 3 entries and the banners exist.
        AppHost.await("the home page", () -> activity.findViewById(R.id.lefan_merchant_list) != null
                && ((ListView) activity.findViewById(R.id.lefan_merchant_list)).getCount() == 3
                && ((GridView) activity.findViewById(R.id.top_new_list)).getCount() == 3
                && ((GridView) activity.findViewById(R.id.top_hot_list)).getCount() == 3
                && ((ViewGroup) activity.findViewById(R.id.daimajia_slider_viewpager)).getChildCount() > 0);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private List<String> visits(long userId) {
        Object shop = field(server, "shop");
        // The server thread mutates the shop. The visit list is read and copied under the shop's
        // monitor so the assertion sees a consistent snapshot.
        synchronized (shop) {
            Object account = ((Map<Long, ?>) field(shop, "accounts")).get(userId);
            return new ArrayList<String>((List<String>) field(account, "visits"));
        }
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on the runtime class itself, not
            // inherited ones.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the test fails with the cause
            // attached.
            throw new IllegalStateException(e);
        }
    }
}
