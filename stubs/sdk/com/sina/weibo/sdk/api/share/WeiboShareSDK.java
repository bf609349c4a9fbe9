// Stand-in for the Sina Weibo SDK's share entry point (not served by any registry): nothing is
// posted anywhere. Like the Weibo app does, sendRequest returns a result to the calling
// activity as a new intent (single-top, so it arrives in onNewIntent), and
// handleWeiboResponse hands that result (errCode 0, ok) to the registered handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "standin_weibo_err_code";
    private static final String EXTRA_TRANSACTION = "standin_weibo_transaction";

    /**
     * appKey is ignored here, unlike the Weibo SDK, which registers the app under that key.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new LocalShareAPI(context);
    }

    private static class LocalShareAPI implements IWeiboShareAPI {
        private final Context context;

        LocalShareAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
            if (!(context instanceof Activity)) {
                return false;
            }
            final Activity activity = (Activity) context;
            final Intent result = new Intent(activity, activity.getClass());
            result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result.putExtra(EXTRA_ERR_CODE, 0);
            result.putExtra(EXTRA_TRANSACTION, request.transaction);
            Log.i("WeiboShare", "share request " + request.transaction);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(result);
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
