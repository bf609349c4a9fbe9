/*
 * Requests users/show.json through ApiClient.getWeibo with uid and access_token as parameters, and
 * hands the reply unparsed to the caller's handler.
 */
package com.mimedex.lefan.datastore;

import com.mimedex.lefan.datastore.core.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserInfoApi {

    public static void getUserInfo(String uid, String accessToken, JsonHttpResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("access_token", accessToken);
        ApiClient.getWeibo("users/show.json", params, handler);
    }

}
