/*
 * Fetches advertising content from the server: a list of banners and a single pop-up ad, each
 * through an asynchronous post that sends from=android. Both replies are read the same way: an
 * "ok" flag decides between parsing "data" with Gson and passing on the server's "message". A
 * missing or mistyped field, or a transport failure, reports a fixed fallback text instead.
 * Results reach the caller only through the listener callbacks. A null listener still sends the
 * request, but the outcome is dropped.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.model.AppAd;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AdApi {
    private static final String tag = AdApi.class.getSimpleName();

    /**
     * Expects the reply's "data" to be a JSON array; an object there throws JSONException and the
     * fallback text is reported.
     */
    public static void listBanners(final BannerListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from", "android");

        ApiClient.post("api.banners", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(tag, "ListBanners Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        // Maps ok=true to 0 and ok=false to 1; a missing or non-boolean "ok"
                        // throws JSONException, which is caught below.
                        int status = response.getBoolean("ok") ? 0 : 1;
                        if (status == 0) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the element type AppAd, which
                            // erasure would drop from a plain List class, so Gson builds AppAd
                            // objects rather than generic maps.
                            List<AppAd> banners = gson.fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<List<AppAd>>(){}.getType());
                            handler.onBanners(banners);
                        } else {
                            // When ok is false the reply must carry a "message" string; without
                            // one this throws, and the fallback text is reported instead.
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("获取Banner失败");
                    }
                }
            }

            // Transport errors and unsuccessful HTTP responses end here; the errorResponse body is
            // not read, and the same fixed text as the JSON-error path is sent.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(tag, "ListBanners Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取Banner失败");
                }
            }
        });
    }

    /**
     * Follows the same flow as listBanners, but "data" must be a JSON object, which is parsed into
     * a single AppAd.
     */
    public static void getPopAd(final PopAdListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from", "android");

        ApiClient.post("api.popad", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(tag, "GetPopAd Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        int status = response.getBoolean("ok") ? 0 : 1;
                        if (status == 0) {
                            Gson gson = new Gson();
                            AppAd ad = gson.fromJson(response.getJSONObject("data").toString(),
                                    new TypeToken<AppAd>(){}.getType());
                            handler.onAd(ad);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("获取弹出广告失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(tag, "GetPopAd Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取弹出广告失败");
                }
            }
        });
    }


    public static interface BannerListener {
        public void onBanners(List<AppAd> banners);
        public void onError(String error);
    }

    public static interface PopAdListener {
        public void onAd(AppAd ad);
        public void onError(String error);
    }
}
