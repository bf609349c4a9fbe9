// Stand-in for the Tencent QQ connect SDK's profile request (not served by any registry):
// nothing is fetched; a valid session gets a local placeholder profile (a generic nickname
// and no avatar URL), delivered on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        JSONObject profile = null;
        String error = null;
        if (token == null || !token.isSessionValid()) {
            error = "session not valid";
        } else {
            try {
                String openId = token.getOpenId();
                profile = new JSONObject();
                profile.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                profile.put("figureurl_qq_2", "");
            } catch (JSONException e) {
                error = e.getMessage();
            }
        }
        final JSONObject result = profile;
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
}
