package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.FavoriteApi;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.favorite.FavoriteDatabase;
import com.mimedex.lefan.events.EventDispatcher;
import com.mimedex.lefan.fragment.LefanFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

/**
 * The host's part for the start and the tests: a fresh app state, the permissions an install
 * grants, a device id, the stand-in server, and waiting on the main looper; and the screen
 * helpers the tests share.
 */
public final class AppHost {

    /**
     * Static helpers only; never instantiated.
     */
    private AppHost() {
    }

    /**
     * Must run before each test, before any app object is used; the returned server must be
     * stopped afterwards.
     */
    public static ShopServer start() {
        // The app keeps its state in statics, which outlive one Robolectric application.
        setStatic(LefanApplication.class, "prefs", null);
        setStatic(LefanApplication.class, "deviceId", null);
        setStatic(UserManager.class, "instance", null);
        setStatic(FavoriteDatabase.class, "instance", null);
        setStatic(EventDispatcher.class, "instance", null);
        // The favourites cache counts as synced just now, so no 10-second sync task starts and
        // outlives a test; FavoriteTest expires it to test the sync.
        setStatic(FavoriteApi.class, "lastSyncTime", System.currentTimeMillis());
        // A fresh flag, so one left set by a sync in an earlier test cannot block this test.
        setStatic(FavoriteApi.class, "syncing", new AtomicBoolean(false));
        // loopj hands one HttpContext to all its requests, and httpclient 4.5's proxy-auth
        // interceptor reads the request's connection back from it, so a request could take
        // another's released connection and fail with "Connection has been shut down". The app's
        // client goes through no proxy, so that interceptor is left out.
        AsyncHttpClient client = (AsyncHttpClient) getStatic(ApiClient.class, "client");
        ((AbstractHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);

        Context app = RuntimeEnvironment.getApplication();
        // Robolectric grants nothing by default; READ_PHONE_STATE has to be granted before the
        // device id is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fixed device id, so every test runs with the same one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866123040000001");
        // The server starts last, after the shared HTTP client has been adjusted.
        return ShopServer.start();
    }

    /**
     * Signs in through UserManager, as the sign-in screen does.
     */
    public static void signIn(String name, String password) {
        UserManager.getInstance().login(name, password);
        // login answers over HTTP, so it returns before the user is signed in.
        await("sign-in of " + name, () -> UserManager.getInstance().isLoggedIn());
    }

    /**
     * Runs the main looper until the condition holds; the app's HTTP answers arrive there.
     */
    public static void await(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds. A condition that already holds returns after a single idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The pause lets background HTTP threads post their answers to the main looper
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts of the shown TextViews (buttons included) under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        collectTexts(view, result);
        return result;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The texts of one row as the list's adapter draws it, in layout order.
     */
    public static List<String> rowTexts(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row, so rows scrolled off screen can
        // be read as well.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * The texts without the ones that are a date (yyyy-MM-dd).
     */
    public static List<String> withoutDates(List<String> texts) {
        List<String> result = new ArrayList<String>(texts);
        // Only whole texts of that form are dropped; a text with a date inside it stays.
        result.removeIf(t -> t.matches("\\d{4}-\\d{2}-\\d{2}"));
        return result;
    }

    /**
     * The shown texts of the empty view (layout_empty) beside a list.
     */
    public static List<String> emptyView(AdapterView<?> list) {
        // empty_text must sit directly under the empty layout's root, which is a sibling of the
        // list.
        View text = ((View) list.getParent()).findViewById(R.id.empty_text);
        return texts((View) text.getParent());
    }

    /**
     * The item ids of all the list's items, in adapter order.
     */
    public static List<Long> itemIds(AdapterView<?> list) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(list.getItemIdAtPosition(i));
        }
        return ids;
    }

    /**
     * The text of the TextView with the id.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The shown TextViews (buttons included) under a view that show exactly the text, in layout order.
     */
    public static List<View> viewsWithText(View root, String text) {
        List<View> found = new ArrayList<View>();
        collectViewsWithText(root, text, found);
        return found;
    }

    /**
     * The first shown TextView under a view that shows exactly the text, or null.
     */
    public static View findText(View root, String text) {
        List<View> found = viewsWithText(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Clicks the shown view with exactly the text in the activity's window, then idles the main looper.
     */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first button (check boxes left out) under a view with exactly the label, or null.
     */
    public static Button findButton(View view, String label) {
        // CheckBox is a Button subclass, so it is left out explicitly. Unlike findText, visibility
        // is not checked, so a hidden button with the label is still found.
        if (view instanceof Button && !(view instanceof CheckBox)
                && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button with exactly the label in the activity's window, then idles the main looper.
     */
    public static void clickButton(Activity activity, String label) {
        clickButton(activity.getWindow().getDecorView(), label);
    }

    public static void clickButton(View root, String label) {
        Button button = findButton(root, label);
        if (button == null) {
            // The failure lists the visible texts so a wrong label is easy to spot.
            throw new AssertionError("no button " + label + " in " + texts(root));
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the screen the activity started last, which must be the given one, and idles the main looper.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return followController(from, screen).get();
    }

    public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> screen) {
        // Each started intent can be taken only once, so successive follows take the screens in
        // the order they were started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, as the app would on
        // opening it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The shown alert dialogs with the title, oldest first.
     */
    public static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> result = new ArrayList<AlertDialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null" rather than throwing.
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                result.add((AlertDialog) d);
            }
        }
        return result;
    }

    /**
     * The main screen's tab fragment of the type.
     */
    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Only fragments attached directly to the main screen are searched, and the first of the
        // type wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * The fragment manager of the 乐返 tab, which holds its home and category pages.
     */
    public static FragmentManager lefanPages(MainActivity main) {
        return tab(main, LefanFragment.class).getChildFragmentManager();
    }

    /**
     * A new main screen on its user centre (the 我的 tab).
     */
    public static MainActivity userCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showUserCentre(main);
        return main;
    }

    /**
     * Taps the 我的 tab and waits for the user centre's profile row and pages.
     */
    public static void showUserCentre(MainActivity main) {
        main.findViewById(R.id.main_tab_user).performClick();
        await("the user centre", () -> main.findViewById(R.id.avatar) != null
                && main.findViewById(R.id.user_viewpager_content) != null);
    }

    /**
     * The user centre's top row, which opens the profile, or the sign-in while signed out.
     */
    public static View profileRow(MainActivity main) {
        // Relies on the avatar sitting directly inside the clickable row.
        return (View) main.findViewById(R.id.avatar).getParent();
    }

    /**
     * Opens the profile from the user centre's top row and waits for it to show the account.
     */
    public static UserProfileActivity openProfile(MainActivity main) {
        profileRow(main).performClick();
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        // The username is filled only once the account has loaded, so an empty text means still
        // loading.
        await("the profile", () -> text(profile, R.id.username).length() > 0);
        return profile;
    }

    /**
     * Taps the user centre's order page and returns its order list.
     */
    public static ListView orderTab(MainActivity main) {
        main.findViewById(R.id.user_viewpager_nav_button_order).performClick();
        await("the order tab", () -> main.findViewById(R.id.my_order_list) != null);
        return main.findViewById(R.id.my_order_list);
    }

    /**
     * A new main screen on its task tab.
     */
    public static MainActivity taskTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_task).performClick();
        await("the task tab", () -> main.findViewById(R.id.bounty_task_list) != null);
        return main;
    }

    /**
     * Drags the list up, a screen at a time, until its last item shows, and lets it come to rest.
     */
    public static void swipeToEnd(AbsListView list) {
        float x = list.getWidth() / 2f;
        // At most 20 drags; it stops as soon as the last item is visible or the list is empty.
        for (int n = 0; n < 20 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, list.getHeight() - 2, 0));
            for (int step = 1; step <= 10; step++) {
                // The ten moves go evenly from 2 pixels above the bottom to y 2: a list 800 pixels
                // tall moves 79.6 pixels a step, from 798 to 2.
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x,
                        list.getHeight() - 2 - step * (list.getHeight() - 4) / 10f, 0));
            }
            // Staying at the same point for almost a second before lifting leaves little speed to
            // fling with, so the list stops where it was dragged.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x, 2, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, 2, 0));
            // idleFor advances the looper's clock, so scrolling, and anything posted to run after
            // it, finishes before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private static void collectTexts(View view, List<String> result) {
        // A view that is not VISIBLE hides its whole subtree; ancestors were already checked on
        // the way down.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }

    private static void collectViewsWithText(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // contentEquals compares characters only, so styled text matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViewsWithText(group.getChildAt(i), text, found);
            }
        }
    }

    /**
     * getDeclaredField sees only fields declared on the class itself; a renamed field fails with
     * IllegalStateException.
     */
    static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same lookup as getStatic; a wrong name or a value of the wrong type fails with
     * IllegalStateException.
     */
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
