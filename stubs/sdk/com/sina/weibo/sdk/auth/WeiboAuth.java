// Stand-in for the Sina Weibo SDK's authorization settings (not served by any registry):
// keeps the app key; the redirect URL and scope are not used by the local sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    private final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
