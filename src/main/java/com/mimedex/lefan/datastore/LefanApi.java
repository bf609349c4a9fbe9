/*
 * Wraps the Lefan catalogue endpoints: merchants, merchant products, categories, a paged item
 * query and a goto call for a single item id. The three list calls parse the "data" array with
 * Gson into typed lists when "ok" is true, and otherwise pass on the server's "message". A JSON
 * error or a transport failure gives fixed fallback text instead. The paged item query leaves
 * parsing to QueryResponseHandler. gotoItem reports only completion through ActionCallback. Each
 * callback is skipped when its listener is null, but the request is still sent.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ActionCallback;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.model.LefanCategory;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.datastore.model.LefanMerchant;
import com.mimedex.lefan.datastore.model.LefanMerchantProduct;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LefanApi {


    /**
     * Sends userId under u and superRebateId under m, and expects "data" to be a JSON array of
     * LefanMerchantProduct.
     */
    public static void listMerchantProducts(Long userId, Long superRebateId, final MerchantProductListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("u", userId);
        params.put("m", superRebateId);
        ApiClient.post("api.lefan.merchant.products", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug("LefanService", "listLefanMerchantProducts Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        // ok=true maps to 0 and false to 1. A missing ok field throws
                        // JSONException, which gives the fallback text.
                        int status = response.getBoolean("ok") ? 0 : 1;
                        if (status == 0) {
                            Gson gson = new Gson();
                            List<LefanMerchantProduct> products = gson.fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<List<LefanMerchantProduct>>(){}.getType());
                            handler.onProducts(products);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("获取超乐返商品失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request sends the same fixed text as a JSON error, so a caller cannot
                // tell the two apart from the message alone.
                LogUtil.debug("LefanService", "listLefanMerchantProducts Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取超乐返商品失败");
                }
            }
        });
    }

    /**
     * Only the user id is sent, under u; the reply's data array becomes a list of LefanMerchant.
     */
    public static void listMerchants(Long userId, final MerchantListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("u", userId);

        ApiClient.post("api.lefan.merchants", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug("LefanService", "listLefanMerchants Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        int status = response.getBoolean("ok") ? 0 : 1;
                        if (status == 0) {
                            Gson gson = new Gson();
                            List<LefanMerchant> merchants = gson.fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<List<LefanMerchant>>(){}.getType());
                            handler.onMerchants(merchants);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("获取超乐返商户失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug("LefanService", "listLefanMerchants Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取超乐返商户失败");
                }
            }
        });
    }

    public static void listCategories(final CategoryListener handler) {
        // The endpoint takes no arguments, so an empty map is posted.
        Map<String, Object> params = new HashMap<String, Object>();

        ApiClient.post("api.lefan.categories", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug("LefanService", "ListLefanCategories Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        int status = response.getBoolean("ok") ? 0 : 1;
                        if (status == 0) {
                            Gson gson = new Gson();
                            // An empty data array gives an empty list, which is passed to
                            // onCategories rather than treated as an error.
                            List<LefanCategory> cats = gson.fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<List<LefanCategory>>(){}.getType());
                            handler.onCategories(cats);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("获取超乐返分类失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug("LefanService", "ListLefanCategories Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取超乐返分类失败");
                }
            }
        });
    }

    /**
     * Optional filters are added only when present, so null or blank input leaves the cid and sort
     * keys out of the request.
     */
    public static void listItems(Long categoryId, String sort, String sortDirect,
                                 int page, int limit, final ListCallback<LefanItem> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (categoryId != null) {
            params.put("cid", categoryId);
        }
        if (StringUtil.isNotBlank(sort)) {
            params.put("sort", sort);

            // sortDirect is sent only together with a non-blank sort. For example, sort "price"
            // with sortDirect "desc" sends both, while sort "" with "desc" sends neither.
            if (StringUtil.isNotBlank(sortDirect))
                params.put("sortDirect", sortDirect);
        }
        // Non-positive page and limit become 1 and 10.
        params.put("page", page > 0 ? page : 1);
        params.put("limit", limit > 0 ? limit : 10);

        ApiClient.post("api.lefan.item.query", params, false, new QueryResponseHandler<LefanItem>(
                listener, new TypeToken<List<LefanItem>>(){}.getType(), "获取超乐返商品失败"));
    }

    /**
     * Sends the item id as iid. Only the ok flag of the reply is read, and success calls
     * onComplete with no data.
     */
    public static void gotoItem(String iid, final ActionCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iid", iid);

        ApiClient.post("api.lefan.item.goto", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug("LefanService", "GotoLefanItem Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            handler.onComplete();
                        } else {
                              handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("记录查看超乐返商品失败");
                    }
                }
            }

            // Transport failures and unsuccessful HTTP responses report the same fixed text as a
            // malformed reply.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug("LefanService", "GotoLefanItem Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("记录查看超乐返商品失败");
                }
            }
        });
    }

    /**
     * Each listener pairs a typed success callback with onError. onError receives either the
     * server's message or a fixed fallback text.
     */
    public static interface CategoryListener {
        public void onCategories(List<LefanCategory> categories);
        public void onError(String error);
    }

    public static interface MerchantListener {
        public void onMerchants(List<LefanMerchant> merchants);
        public void onError(String error);
    }

    public static interface MerchantProductListener {
        public void onProducts(List<LefanMerchantProduct> products);
        public void onError(String error);
    }
}
