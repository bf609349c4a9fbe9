package com.veltero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PointTransferTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();
    private final STMListener listener = new STMListener() {
        @Override
        public void sTMS(String transferKey, long point) {
            results.add(transferKey + "=" + point);
        }

        @Override
        public void sTMF(String msg) {
            results.add("failed: " + msg);
        }
    };

    @Test
    public void totalIsBroughtToTheTargetByGivingOrSpendingTheDifference() {
        // Starting balance 70. Each adapter is given a target, and gTMS is given the current
        // total.
        Onbrwi.giveMoney(context, 70, null);

        // Target 100 from 70 gives the difference of 30. The listener reports the target, 100.
        new PointTransferAdapter(100, context, listener).gTMS("give", 70);
        shadowOf(Looper.getMainLooper()).idle();
        // Target 40 from 100 spends 60.
        new PointTransferAdapter(40, context, listener).gTMS("spend", 100);
        shadowOf(Looper.getMainLooper()).idle();
        // Equal totals need no transfer. This result is listed without idling the looper, so it is
        // reported straight away.
        new PointTransferAdapter(40, context, listener).gTMS("keep", 40);

        assertEquals(List.of("give=100", "spend=40", "keep=40"), results);
    }

    @Test
    public void failuresReachTheListener() {
        new PointTransferAdapter(0, context, listener).gTMF("no network");
        // Spending 50 down to a target of 0 fails, since nothing was given in this test.
        new PointTransferAdapter(0, context, listener).gTMS("spend", 50);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failed: no network", "failed: cannot spend 50 points"), results);
    }

    @Test
    public void networkIsDescribedOnlyWithPermission() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE"));
        // Without the permission the type is empty, even with an active network.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("", NetworkUtils.getNetworkType(context));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("MOBILE", NetworkUtils.getNetworkType(context));
        // The detail is a URL-encoded, comma-separated list. 13 is the LTE subtype code, and
        // "null" stands for a field that was never set.
        assertEquals("MOBILE%2Cnull%2CLTE%2C13", NetworkUtils.getNetworkDetail(context));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, "WIFI", ""));
        // For Wi-Fi the detail is only the type name.
        assertEquals("WIFI", NetworkUtils.getNetworkDetail(context));
    }

    private static NetworkInfo network(int type, int subtype, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type names, so the platform's private fields are set by name.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    @Test
    public void storedValueWinsOverTheDefault() {
        // The first call stores its default. Later defaults are ignored until saveValue overwrites
        // the stored value.
        assertEquals("first", NetworkUtils.getOrSaveValue(context, "setups", "first"));
        assertEquals("first", NetworkUtils.getOrSaveValue(context, "setups", "second"));
        NetworkUtils.saveValue(context, "setups", "third");
        assertEquals("third", NetworkUtils.getOrSaveValue(context, "setups", "fourth"));
    }
}
