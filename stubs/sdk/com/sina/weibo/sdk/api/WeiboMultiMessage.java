// Stand-in for the Sina Weibo SDK's share message (not served by any registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
