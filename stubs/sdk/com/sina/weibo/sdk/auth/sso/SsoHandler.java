// Stand-in for the Sina Weibo SDK's single-sign-on handler (not served by any registry):
// authorize signs in to a local account without any network or Weibo app. The uid is derived
// from the app key and a random id generated once per device and kept in SharedPreferences;
// the access token is a fresh random value. The result arrives on the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {
    private static final String PREFS = "weibo_standin";
    private static final String KEY_LOCAL_ID = "local_id";
    private static final String EXPIRES_IN = "157679999";

    private final Activity activity;
    private final WeiboAuth auth;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        values.putString("uid", localUid());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The local sign-in starts no activity, so there is no result to handle. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private String localUid() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String localId = prefs.getString(KEY_LOCAL_ID, null);
        if (localId == null) {
            localId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_LOCAL_ID, localId).apply();
        }
        String seed = auth.getAppKey() + ":" + localId;
        long bits = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        // Ten decimal digits, like a Weibo uid.
        return String.valueOf((bits & Long.MAX_VALUE) % 9000000000L + 1000000000L);
    }
}
