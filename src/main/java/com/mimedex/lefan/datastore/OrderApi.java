/*
 * Sends the signed-in user's order requests to the backend through ApiClient.post: four paged list
 * queries, one per order source, and a single order submission. Each query clamps its paging
 * arguments, then hands a QueryResponseHandler the caller's ListCallback, a Gson list type for the
 * model and a failure message, so parsing and error reporting happen in that shared handler.
 * Submission instead parses the reply inline and maps the JSON ok flag to onComplete or onError.
 * Every method is static and returns at once; results arrive later through the callbacks.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.model.MallOrder;
import com.mimedex.lefan.datastore.model.Order;
import com.mimedex.lefan.datastore.model.PaipaiOrder;
import com.mimedex.lefan.datastore.model.TaobaoOrder;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    /**
     * Outcome of submitOrder: onComplete when the server answers ok, otherwise onError with the
     * server's message or a fixed fallback text.
     */
    public static interface SubmitOrderCallback {
        public void onComplete();
        public void onError(String msg);
    }

    private static final String TAG = OrderApi.class.getSimpleName();

    /**
     * A non-positive page becomes 1 and a non-positive limit becomes 10, so queryOrders(0, -5, l)
     * asks for page 1 with 10 items, while (3, 50) is sent unchanged. The anonymous TypeToken
     * subclass keeps List<Order> available to Gson at runtime despite erasure.
     */
    public static void queryOrders(int page, int limit, ListCallback<Order> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page <= 0 ? 1 : page);
        params.put("limit", limit <= 0 ? 10 : limit);
        ApiClient.post("api.user.lefan.order.query", params, true, new QueryResponseHandler(listener, new TypeToken<List<Order>>() {}.getType(), "获取订单失败"));
    }

    public static void queryTaobaoOrders(int page, int limit, ListCallback<TaobaoOrder> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page <= 0 ? 1 : page);
        params.put("limit", limit <= 0 ? 10 : limit);
        ApiClient.post("api.user.taobao.order.query", params, true, new QueryResponseHandler(listener, new TypeToken<List<TaobaoOrder>>() {}.getType(), "获取淘宝订单失败"));
    }

    public static void queryMallOrders(int page, int limit, ListCallback<MallOrder> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page <= 0 ? 1 : page);
        params.put("limit", limit <= 0 ? 10 : limit);
        ApiClient.post("api.user.mall.order.query", params, true, new QueryResponseHandler(listener, new TypeToken<List<MallOrder>>() {}.getType(), "获取商城订单失败"));
    }

    public static void queryPaipaiOrders(int page, int limit, ListCallback<PaipaiOrder> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page <= 0 ? 1 : page);
        params.put("limit", limit <= 0 ? 10 : limit);
        ApiClient.post("api.user.paipai.order.query", params, true, new QueryResponseHandler(listener, new TypeToken<List<PaipaiOrder>>() {}.getType(), "获取拍拍订单失败"));
    }

    /**
     * orderId goes into params as given, with no check. The handler may be null: the request is
     * still sent and its reply is only logged.
     */
    public static void submitOrder(String orderId, final SubmitOrderCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        ApiClient.post("api.user.order.submit", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "SubmitOrderId Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        // getBoolean throws JSONException when ok is missing or not a boolean, and
                        // getString throws when an ok=false reply has no message; both cases end
                        // in the fixed fallback below instead of propagating.
                        if (response.getBoolean("ok")) {
                            handler.onComplete();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "SignDutyTask Prase Response JSONObject Error", e);
                        handler.onError("提交订单失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // On a transport or HTTP failure the server body in errorResponse is ignored, and
                // the caller always gets the same fixed message.
                LogUtil.debug(TAG, "SubmitOrderId Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("提交订单失败");
                }
            }
        });
    }

}
