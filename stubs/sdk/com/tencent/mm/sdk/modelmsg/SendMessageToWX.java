// Stand-in for the WeChat open SDK's send-message request (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        /** Chat with a friend. */
        public static final int WXSceneSession = 0;
        /** Moments timeline. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
