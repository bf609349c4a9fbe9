/*
 * Adapts a JSON HTTP response to a ListCallback. A body with ok true yields the parsed item list
 * and paging info. A body with ok false, a malformed body or an HTTP failure yields an error
 * message instead. The server's message is used when ok is false, and the constructor's default
 * message in every other error case.
 */
package com.mimedex.lefan.datastore.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponseHandler<T> extends JsonHttpResponseHandler {

    private static final String tag = QueryResponseHandler.class.getSimpleName();

    private String defaultErrorMessage;
    private Type itemType;
    private ListCallback<T> listener;

    /**
     * listType must describe the whole list, for example a TypeToken of List<Item>, because Gson
     * parses the data.list array with it in one step.
     */
    public QueryResponseHandler(ListCallback<T> handler, Type listType, String defaultErrMessage) {
        listener = handler;
        itemType = listType;
        defaultErrorMessage = defaultErrMessage;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        LogUtil.debug(tag, "QueryHttpResponseHandler Success: \n" + jsonObject.toString());
        if (listener != null) {
            try {
                // Expects {ok, data: {list, paging}} on success or {ok: false, message} otherwise.
                // Any missing key throws JSONException, which falls back to the default message.
                boolean ok = jsonObject.getBoolean("ok");
                if (ok) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    Gson gson = new Gson();

                    List itemList = gson.fromJson(dataObj.getJSONArray("list").toString(), itemType);
                    PagingInfo paging = gson.fromJson(dataObj.getJSONObject("paging").toString(),
                            new TypeToken<PagingInfo>() {}.getType());
                    if (listener != null) {
                        listener.onSuccess(itemList, paging);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(jsonObject.getString("message"));
                    }
                }
            } catch (JSONException ex) {
                if (listener != null) {
                    listener.onError(defaultErrorMessage);
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
        // Also reached by ApiClient's synthetic 403 when no token is stored, in which case
        // throwable is null.
        LogUtil.debug(tag, "QueryHttpResponseHandler Failure:\n" + throwable);
        if (listener != null) {
            listener.onError(defaultErrorMessage);
        }
    }
}
