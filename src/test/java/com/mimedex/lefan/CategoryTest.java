package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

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
    public void categoryTabsShowTheirItemsAndOpenThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.lefan_category_nav_buttons);
        AppHost.await("the categories", () -> tabs.getChildCount() == 6);
        // Tab 0 is the home page, so category tabs start at index 1.
        assertEquals(List.of("首页", "女装", "男装", "美妆", "数码", "家居"), AppHost.texts(tabs));

        tabs.getChildAt(2).performClick();
        GridView grid = shownGrid(activity, 2);
        assertEquals(List.of(9L, 10L, 11L, 7L, 12L, 8L), AppHost.itemIds(grid));
        assertEquals(List.of("纯棉圆领卫衣", "￥81.80", "原价: ￥116.9", "返 ", "5.73", "月售3813"),
                AppHost.texts(grid.getChildAt(0)));

        ViewPager pager = activity.findViewById(R.id.lefan_content);
        // Moving the pager must check the matching radio button. Tabs and pager stay in sync in
        // both directions.
        pager.setCurrentItem(4);
        assertTrue(((RadioButton) tabs.getChildAt(4)).isChecked());
        assertEquals(List.of(22L, 23L, 19L, 24L, 20L, 21L), AppHost.itemIds(shownGrid(activity, 4)));

        // The click passes item id 9, the first cell of this grid.
        grid.performItemClick(grid.getChildAt(0), 0, 9);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("返利模式购买", web.getStringExtra("title"));
        assertEquals("http://m.shop-mall.example/item/520000001233", web.getStringExtra("url"));
    }

    @Test
    public void sortButtonsReorderTheGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openCategory(activity, 1);
        View price = ((View) grid.getParent()).findViewById(R.id.price_button);
        assertEquals(List.of(5L, 1L, 6L, 2L, 3L, 4L), AppHost.itemIds(grid));

        assertEquals(List.of(5L, 4L, 3L, 2L, 1L, 6L), sortBy(activity, grid, R.id.volume_button));
        // The first price click sorts ascending and leaves the button inactive. A second click
        // reverses the order and activates it. A third click returns to ascending.
        assertEquals(List.of(1L, 2L, 4L, 3L, 5L, 6L), sortBy(activity, grid, R.id.price_button));
        assertFalse(price.isActivated());
        assertEquals(List.of(6L, 5L, 3L, 4L, 2L, 1L), sortBy(activity, grid, R.id.price_button));
        assertTrue(price.isActivated());
        assertEquals(List.of(1L, 2L, 4L, 3L, 5L, 6L), sortBy(activity, grid, R.id.price_button));
        assertEquals(List.of(5L, 3L, 4L, 6L, 2L, 1L), sortBy(activity, grid, R.id.commission_button));
        // Date order equals the initial order. Re-sorting also scrolls the grid back to the top.
        assertEquals(List.of(5L, 1L, 6L, 2L, 3L, 4L), sortBy(activity, grid, R.id.date_button));
        assertEquals(0, grid.getFirstVisiblePosition());
    }

    @Test
    public void lastPageAsksNoMoreAndAFailedLoadShowsTheError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openCategory(activity, 1);
        int toasts = ShadowToast.shownToastCount();
        // Every request from here on fails.
        server.stop();

        AppHost.swipeToEnd(grid);
        ((View) grid.getParent()).findViewById(R.id.volume_button).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHost.await("the error", () -> ShadowToast.shownToastCount() > toasts);

        assertEquals("获取超乐返商品失败", ShadowToast.getTextOfLatestToast());
        // Exactly one new toast shows that the swipe made no request, because the 6 items are the
        // last page. Only the sort's request failed.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(progress.isShowing());
        // A failed load keeps the items already shown.
        assertEquals(List.of(5L, 1L, 6L, 2L, 3L, 4L), AppHost.itemIds(grid));
    }

    private static GridView openCategory(MainActivity activity, int tab) {
        RadioGroup tabs = activity.findViewById(R.id.lefan_category_nav_buttons);
        AppHost.await("the categories", () -> tabs.getChildCount() > tab);
        tabs.getChildAt(tab).performClick();
        return shownGrid(activity, tab);
    }

    private static View categoryView(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.lefan_content);
        assertEquals(tab, pager.getCurrentItem());
        Fragment page = AppHost.lefanPages(activity)
                .findFragmentByTag("android:switcher:" + R.id.lefan_content + ":" + tab);
        return page.getView();
    }

    private static GridView shownGrid(MainActivity activity, int tab) {
        // The view is looked up again on every poll because the fragment's view may not exist yet.
        AppHost.await("category " + tab, () -> categoryView(activity, tab) != null
                && ((GridView) categoryView(activity, tab).findViewById(R.id.category_lefan_item_grid)).getCount() > 0);
        return categoryView(activity, tab).findViewById(R.id.category_lefan_item_grid);
    }

    private static List<Long> sortBy(MainActivity activity, GridView grid, int button) {
        ((View) grid.getParent()).findViewById(button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A sort shows a progress dialog at once. Its dismissal marks the end of the reload.
        assertTrue(progress.isShowing());
        AppHost.await("the sorted items", () -> !progress.isShowing());
        return AppHost.itemIds(grid);
    }
}
