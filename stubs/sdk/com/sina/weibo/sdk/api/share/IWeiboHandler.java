// Stand-in for the Sina Weibo SDK's handler interfaces (not served by any registry).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
