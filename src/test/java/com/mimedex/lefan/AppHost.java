package com.mimedex.lefan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.FavoriteApi;
import com.mimedex.lefan.datastore.favorite.FavoriteDatabase;
import com.mimedex.lefan.events.EventDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/**
 * The host's part for the start and the tests: a fresh app state, the permissions an install
 * grants, a device id, the stand-in server, and waiting on the main looper.
 */
public final class AppHost {

    private AppHost() {
    }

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
        setStatic(FavoriteApi.class, "syncing", new AtomicBoolean(false));

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866123040000001");
        return ShopServer.start();
    }

    /**
     * Signs in through UserManager, as the sign-in screen does.
     */
    public static void signIn(String name, String password) {
        UserManager.getInstance().login(name, password);
        await("sign-in of " + name, () -> UserManager.getInstance().isLoggedIn());
    }

    /**
     * Runs the main looper until the condition holds; the app's HTTP answers arrive there.
     */
    public static void await(String what, BooleanSupplier condition) {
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

    private static void collectTexts(View view, List<String> result) {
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

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
