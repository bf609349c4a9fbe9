package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.FavoriteApi;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.fragment.CategoryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Favourites: the heart on the category grids, the user centre's favourites tab and the local
 * cache with its sync. lefan_demo's seeded favourites are items 24, 17 and 3 (高腰显瘦牛仔半身裙,
 * in 女装, the first category tab).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private static final String ITEM_1 = "春季新款碎花连衣裙";
    private static final String ITEM_2 = "韩版宽松针织开衫";
    private static final String ITEM_3 = "高腰显瘦牛仔半身裙";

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
    public void heartsOnCategoryGridChangeFavouritesInUserCentre() throws Exception {
        AppHost.signIn("lefan_demo", "demo1234");
        // With a stale cache, the first heart check in this test starts a fresh sync from the
        // server.
        expireSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_user).performClick();
        // The favourites grid is loaded before any change, so returning to it later must show a
        // refreshed list, not the first one.
        GridView favourites = favouriteGrid(main, 3);

        main.findViewById(R.id.main_tab_lefan).performClick();
        GridView grid = categoryGrid(main, 1);
        awaitSync();
        // Sorting reloads the grid so the hearts are drawn from the synced cache.
        sortBy(grid, R.id.price_button);
        AppHost.await("the grid sorted by price", () -> cell(grid, ITEM_3) != null);
        assertTrue(heartOn(cell(grid, ITEM_3)));
        assertFalse(heartOn(cell(grid, ITEM_1)));

        cell(grid, ITEM_3).findViewById(R.id.favorite).performClick();
        AppHost.await("the cancel", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        cell(grid, ITEM_1).findViewById(R.id.favorite).performClick();
        AppHost.await("the add", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.main_tab_user).performClick();
        AppHost.await("the changed favourites", () ->
                titles(favourites).equals(List.of(ITEM_1, "USB-C快充数据线", "滋润护手霜三支装")));
    }

    @Test
    public void favouritesTabCancelsAfterConfirmation() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_user).performClick();
        GridView favourites = favouriteGrid(main, 3);
        assertEquals("USB-C快充数据线", title(favourites.getChildAt(0)));

        favourites.getChildAt(0).findViewById(R.id.favorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("真是要取消收藏这个商品吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The always-true condition only lets pending work run. The count stays 3 because the
        // negative button cancels nothing.
        AppHost.await("idle", () -> true);
        assertEquals(3, favourites.getCount());

        favourites.getChildAt(0).findViewById(R.id.favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("the cancel", () -> favourites.getCount() == 2);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        // A new activity reloads from the server. This proves the cancel was stored there, not
        // just removed from the adapter.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.main_tab_user).performClick();
        GridView reloaded = favouriteGrid(again, 2);
        assertEquals(List.of("滋润护手霜三支装", ITEM_3), titles(reloaded));

        // The second cell's dialog is confirmed after the first cell's cancel has shifted the list.
        reloaded.getChildAt(1).findViewById(R.id.favorite).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        reloaded.getChildAt(0).findViewById(R.id.favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("the first cancel", () -> titles(reloaded).equals(List.of(ITEM_3)));
        int toasts = ShadowToast.shownToastCount();
        // This dialog was opened for ITEM_3 at position 1, and position 1 no longer exists. Its
        // confirmation must still cancel ITEM_3 and report success, which leaves the list empty.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("the second cancel", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), titles(reloaded));
    }

    @Test
    public void syncCutShortBySignOutRunsAgainAfterSignIn() throws Exception {
        AppHost.signIn("lefan_demo", "demo1234");
        expireSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = categoryGrid(main, 1);
        // Signing out during the sync must end it, with the flag cleared, and must not record a
        // sync time.
        UserManager.getInstance().logout();
        AtomicBoolean syncing = (AtomicBoolean) AppHost.getStatic(FavoriteApi.class, "syncing");
        AppHost.await("the sync to find no user", () -> !syncing.get());

        AppHost.signIn("lefan_demo", "demo1234");
        // After signing in again, a reload's favourite check has to start the sync anew.
        sortBy(grid, R.id.price_button);
        awaitSync();
    }

    @Test
    public void failedSyncCallsGiveBackTheirConnections() {
        AppHost.signIn("lefan_demo", "demo1234");
        // Each call to an unknown method fails with null and must give its connection back.
        // Otherwise leaked connections would leave the final real fetch without one.
        for (int i = 0; i < 12; i++) {
            assertNull(ApiClient.executeSync("api.lefan.favorite.none", null, true));
        }
        assertTrue(FavoriteApi.fetchFavoritePage(1, 100).isOk());
    }

    @Test
    public void signedOutUserHasNoFavourites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = categoryGrid(main, 1);
        View heart = cell(grid, ITEM_1).findViewById(R.id.favorite);

        heart.performClick();
        // Signed out, the heart only shows a toast. It stays off and opens no activity.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertFalse(heartOn(cell(grid, ITEM_1)));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.main_tab_user).performClick();
        AppHost.await("the favourites tab", () -> main.findViewById(R.id.my_favorite_grid) != null);
        View tab = (View) main.findViewById(R.id.my_favorite_grid).getParent();
        // The hidden spinner marks the load as finished, so the empty grid is final rather than
        // not yet filled.
        AppHost.await("the favourites load to end", () -> tab.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        assertEquals(0, ((GridView) tab.findViewById(R.id.my_favorite_grid)).getCount());
        assertTrue(AppHost.texts(main).contains("您没有收藏宝贝"));
    }

    @Test
    public void refusedChangesLeaveTheCache() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = categoryGrid(main, 1);
        cell(grid, ITEM_1).findViewById(R.id.favorite).performClick();
        AppHost.await("the add", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // A restarted server knows neither the session nor the new favourite, and refuses both calls.
        server.stop();
        server = ShopServer.start();

        // ITEM_1 was added before the restart. The refused cancel must keep its heart on.
        cell(grid, ITEM_1).findViewById(R.id.favorite).performClick();
        AppHost.await("the refused cancel", () -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        // Reloading the grid draws hearts from the cache, which must still hold ITEM_1.
        sortBy(grid, R.id.price_button);
        AppHost.await("the grid sorted by price", () -> cell(grid, ITEM_3) != null);
        assertTrue(heartOn(cell(grid, ITEM_1)));

        cell(grid, ITEM_2).findViewById(R.id.favorite).performClick();
        AppHost.await("the refused add", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        sortBy(grid, R.id.date_button);
        // ITEM_3 disappearing from view shows the grid has been redrawn in date order.
        AppHost.await("the grid sorted by date", () -> cell(grid, ITEM_3) == null);
        // The refused add must not enter the cache, so ITEM_2 stays off.
        assertFalse(heartOn(cell(grid, ITEM_2)));
        assertTrue(heartOn(cell(grid, ITEM_1)));
    }

    private static void awaitSync() {
        // lastSyncTime becomes positive only when a sync completes.
        AppHost.await("the favourites sync", () -> (Long) AppHost.getStatic(FavoriteApi.class, "lastSyncTime") > 0);
    }

    /** Makes the favourites cache stale, so the next favourite check starts the sync. */
    private static void expireSync() {
        AppHost.setStatic(FavoriteApi.class, "lastSyncTime", 0L);
    }

    private static GridView categoryGrid(MainActivity main, int tab) {
        RadioGroup tabs = main.findViewById(R.id.lefan_category_nav_buttons);
        AppHost.await("the category tabs", () -> tabs.getChildCount() > tab);
        tabs.getChildAt(tab).performClick();
        GridView[] grid = new GridView[1];
        AppHost.await("category " + tab, () -> {
            for (Fragment f : AppHost.lefanPages(main).getFragments()) {
                // The pager keeps neighbouring pages alive. Only the fragment whose user-visible
                // hint is set is the shown tab.
                if (f instanceof CategoryFragment && f.getUserVisibleHint() && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.category_lefan_item_grid);
                }
            }
            return grid[0] != null && grid[0].getChildCount() > 0;
        });
        return grid[0];
    }

    private static void sortBy(GridView grid, int button) {
        ((View) grid.getParent()).findViewById(button).performClick();
    }

    private static GridView favouriteGrid(MainActivity main, int count) {
        AppHost.await(count + " favourites", () -> {
            GridView grid = main.findViewById(R.id.my_favorite_grid);
            // Cells must be laid out, not just counted, before a test clicks into them.
            return grid != null && grid.getCount() == count && grid.getChildCount() > 0;
        });
        return main.findViewById(R.id.my_favorite_grid);
    }

    private static View cell(GridView grid, String title) {
        // Only laid-out child views are searched, so an item scrolled out of view yields null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(title(grid.getChildAt(i)))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.title)).getText().toString();
    }

    private static List<String> titles(GridView grid) {
        List<String> result = new ArrayList<String>();
        // Adapter items are read, not views, so every favourite counts, including ones off screen.
        for (int i = 0; i < grid.getCount(); i++) {
            result.add(((LefanItem) grid.getItemAtPosition(i)).getTitle());
        }
        return result;
    }

    private static boolean heartOn(View cell) {
        ImageView heart = cell.findViewById(R.id.favorite);
        // The heart counts as on only when its drawable was built from img_favorite_yes.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.img_favorite_yes;
    }
}
