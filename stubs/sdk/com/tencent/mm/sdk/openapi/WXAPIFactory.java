// Stand-in for the WeChat open SDK's factory (not served by any registry): the returned API
// talks to no WeChat app; sending a request only logs it and reports success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /**
     * appId and checkSignature are ignored here, unlike the WeChat SDK, which uses both.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI();
    }

    private static class LocalWXAPI implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            Log.i("WXAPI", "share request " + req.transaction + " to scene " + req.scene);
            return true;
        }
    }
}
