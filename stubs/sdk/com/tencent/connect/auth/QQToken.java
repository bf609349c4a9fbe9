// Stand-in for the Tencent QQ connect SDK's session token (not served by any registry): holds
// the app id, access token, its expiry and the openid.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is the lifetime in seconds, as a decimal string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null
                && System.currentTimeMillis() < expiresAt;
    }
}
