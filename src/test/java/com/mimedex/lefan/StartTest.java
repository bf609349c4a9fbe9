package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/**
 * Start-up tests: the tabs, the shortcut, the update dialog and the pop-up ad.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher broadcast action. Each matching broadcast counts as one shortcut request.
     */
    private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String POP_AD = "新人专享：注册即可参与签到领积分";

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
    public void eachTabShowsItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shownTab(activity).findViewById(R.id.lefan_content));

        // Each pair is a tab button and a view that only its page holds. lefan comes last, so the
        // loop ends on the tab that was shown at start.
        int[][] tabs = {{R.id.main_tab_task, R.id.bounty_task_list}, {R.id.main_tab_withdraw, R.id.qqb_button},
                {R.id.main_tab_user, R.id.username}, {R.id.main_tab_lefan, R.id.lefan_content}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            // The tab switch is idled before the check. shownTab then requires exactly one visible
            // page.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.getResources().getResourceEntryName(tab[0]),
                    shownTab(activity).findViewById(tab[1]));
        }
    }

    @Test
    public void firstOpenCreatesTheShortcutAndOffersTheNewVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<Intent> shortcuts = shortcutBroadcasts();
        // The first open sends exactly one shortcut broadcast, named 乐返 and launching
        // MainActivity.
        assertEquals(1, shortcuts.size());
        assertEquals("乐返", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(LefanApplication.isShortcutCreated());

        // On the first open the update dialog appears and the pop-up ad does not.
        AppHost.await("the update dialog", () -> dialog("发现新版本: 2.0.0") != null);
        assertEquals("1. 新增比特币兑换\n2. 签到连续天数显示\n3. 修复已知问题",
                shadowOf(dialog("发现新版本: 2.0.0")).getMessage().toString());
        assertNull(dialog(POP_AD));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterOpenShowsThePopAdInstead() {
        // The first setup counts as the first open. Only the second open shows the pop-up ad, and
        // it sends no second shortcut broadcast.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppHost.await("the pop-up ad", () -> dialog(POP_AD) != null);
        assertEquals(1, shortcutBroadcasts().size());

        dialog(POP_AD).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(second).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("乐返", web.getStringExtra("title"));
        assertEquals("http://www.app-site.example/activity/newcomer.html", web.getStringExtra("url"));

        // A null or blank action must start nothing.
        second.handleAction(null);
        second.handleAction("  ");
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void upgradeKeepsAnExistingShortcut() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With DATA_KEY_FIRSTOPEN reset to 0, the next open shows the update dialog again, making
        // two in all. It still sends only one shortcut broadcast and shows no pop-up ad.
        LefanApplication.putLong("DATA_KEY_FIRSTOPEN", 0L);

        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.await("the update dialog", () -> AppHost.dialogs("发现新版本: 2.0.0").size() == 2);

        assertEquals(1, shortcutBroadcasts().size());
        assertNull(dialog(POP_AD));
    }

    /**
     * Returns the only visible child of main_content. The test fails if no child or two children
     * are visible.
     */
    private static View shownTab(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.main_content);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull("two tabs shown", shown);
                shown = content.getChildAt(i);
            }
        }
        assertNotNull("no tab shown", shown);
        return shown;
    }

    private static List<Intent> shortcutBroadcasts() {
        List<Intent> result = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SHORTCUT.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    /**
     * Returns the latest dialog with this title, or null when there is none.
     */
    private static AlertDialog dialog(String title) {
        List<AlertDialog> found = AppHost.dialogs(title);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
