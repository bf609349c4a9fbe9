// Stand-in for the Sina Weibo SDK's share response (not served by any registry).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 ok, 1 cancelled, 2 failed. */
    public int errCode;
    public String transaction;
}
