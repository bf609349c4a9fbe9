// Stand-in for the Sina Weibo SDK's access token (not served by any registry): read from the
// authorization result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken result = new Oauth2AccessToken();
        if (values != null) {
            result.uid = values.getString("uid");
            result.token = values.getString("access_token");
            try {
                long seconds = Long.parseLong(values.getString("expires_in", "0"));
                result.expiresTime = System.currentTimeMillis() + seconds * 1000L;
            } catch (NumberFormatException e) {
                result.expiresTime = 0;
            }
        }
        return result;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
