/*
 * Handles point withdrawal: submitting a withdrawal request, reading a single integer exchange
 * ratio, and paging through past withdrawals. The first two parse their replies inline and turn
 * the JSON ok flag into a success callback, or into onError with the server's message or a fixed
 * fallback. The record query leaves parsing to QueryResponseHandler with a WithdrawRecord list
 * type.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.model.WithdrawRecord;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawApi {

    public static interface WithdrawCallback {
        public void onComplete();
        public void onError(String msg);
    }

    /**
     * onRatio receives the integer in the reply's data field; onError covers ok=false, unreadable
     * data and request failures.
     */
    public static interface WithdrawRatioCallback {
        public void onRatio(int ratio);
        public void onError(String msg);
    }

    private static final String TAG = WithdrawApi.class.getSimpleName();

    /**
     * type, account and amount are posted exactly as passed, with no range or null check here, and
     * amount stays a boxed Long in the map. ok=true leads to onComplete; ok=false forwards the
     * server message to onError.
     */
    public static void applyWithdraw(String type, String account, Long amount, final WithdrawCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("account", account);
        params.put("amount", amount);
        ApiClient.post("api.point.withdraw", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "ApplyWithdraw Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            handler.onComplete();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "ApplyWithdraw Prase Response JSONObject Error", e);
                        handler.onError("积分兑换失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "ApplyWithdraw Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("积分兑换失败");
                }
            }
        });
    }

    public static void getWithdrawBtcRatio(final WithdrawRatioCallback handler) {
        ApiClient.post("api.point.withdraw.btcratio", null, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "GetWithdrawBtcRatio Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            // org.json's getInt also accepts a numeric string or a fractional
                            // number and truncates it, so data="25" gives 25 and 2.9 gives 2. A
                            // non-numeric value throws and leads to the fixed fallback.
                            handler.onRatio(response.getInt("data"));
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "GetWithdrawBtcRatio Prase Response JSONObject Error", e);
                        if (handler != null) {
                            handler.onError("获取比特币兑换比例失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "GetWithdrawBtcRatio Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取比特币兑换比例失败");
                }
            }
        });
    }

    /**
     * Uses the same clamping as the other list queries: page 0 becomes 1 and limit 0 becomes 10.
     * Results and failures go through QueryResponseHandler to the ListCallback.
     */
    public static void queryWithdrawRecords(int page, int limit, ListCallback<WithdrawRecord> handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page <= 0 ? 1 : page);
        params.put("limit", limit <= 0 ? 10 : limit);
        ApiClient.post("api.user.point.withdraw.query", params, true, new QueryResponseHandler(handler, new TypeToken<List<WithdrawRecord>>() {}.getType(), "获取兑换明细失败"));
    }

}
