// Stand-in for the Tencent QQ connect SDK (not served by any registry): login signs in to a
// local account without any network. The openid is derived from the app id and a random id
// generated once per device and kept in SharedPreferences; the access token is a fresh random
// value. The result arrives on the main looper, like the real SDK's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private static final String PREFS = "tencent_standin";
    private static final String KEY_LOCAL_ID = "local_id";
    private static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * activity and scope are ignored here, unlike the QQ SDK, which opens its login screen from
     * activity and asks for scope.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        JSONObject values = null;
        String error = null;
        try {
            values = new JSONObject();
            values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            values.put("expires_in", EXPIRES_IN);
            values.put("openid", localOpenId());
        } catch (JSONException e) {
            error = e.getMessage();
        }
        final JSONObject result = values;
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    listener.onError(new UiError(-1, message));
                } else {
                    listener.onComplete(result);
                }
            }
        });
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    private String localOpenId() {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = (app != null ? app : context)
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String localId = prefs.getString(KEY_LOCAL_ID, null);
        if (localId == null) {
            localId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_LOCAL_ID, localId).apply();
        }
        String seed = token.getAppId() + ":" + localId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }
}
