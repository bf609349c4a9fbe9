/*
 * Lists malls, optionally filtered by category, with a requested count, and returns a Gson-parsed
 * list through MallListener or an error string. The server's ok flag decides between parsing
 * "data" and passing on "message". JSON errors and transport failures both give one fixed fallback
 * text.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.model.Mall;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MallApi {
    private static final String tag = MallApi.class.getSimpleName();

    public static void listMalls(Long catId, final Integer limit, final MallListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A null catId leaves the cid key out of the request entirely.
        if (catId != null) {
            params.put("cid", catId);
        }

        // Unlike the paged calls, zero passes through; only null or negative limits become 12. For
        // example, null sends 12, -3 sends 12, 0 sends 0 and 20 sends 20.
        params.put("limit", (limit == null || limit < 0) ? 12 : limit);

        ApiClient.post("api.mall.list", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(tag, "ListMalls Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            Gson gson = new Gson();
                            // Requires data to be a JSON array; an object or a missing key throws
                            // JSONException and the fallback text is reported.
                            List<Mall> malls = gson.fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<List<Mall>>(){}.getType());
                            handler.onMalls(malls);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("获取商城失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The throwable is only logged and the HTTP status is not read, so the listener
                // always receives the same fixed text for any failure.
                LogUtil.debug(tag, "ListMalls Failure:\n" + throwable);

                if (handler != null) {
                    handler.onError("获取商城失败");
                }
            }
        });
    }

    public static interface MallListener {
        public void onMalls(List<Mall> malls);
        public void onError(String error);
    }

}
