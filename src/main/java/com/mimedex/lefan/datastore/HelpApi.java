/*
 * Wraps the help endpoints: a paged query of HelpQA records, handed to QueryResponseHandler, and a
 * question submission whose reply is reduced to success or an error string. Both post
 * asynchronously. askQuestion reports through AskListener, and it uses one fixed fallback text for
 * both malformed replies and transport failures.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.model.HelpQA;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpApi {
    private static final String tag = HelpApi.class.getSimpleName();

    /**
     * Non-positive values fall back: page -1 and limit 0 go out as page=1 and limit=10.
     */
    public static void queryQuestions(int page, int limit, final ListCallback<HelpQA> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page > 0 ? page : 1);
        params.put("limit", limit > 0 ? limit : 10);

        ApiClient.post("api.help.user.qa.query", params, true, new QueryResponseHandler<HelpQA>(
                listener, new TypeToken<List<HelpQA>>(){}.getType(), "获取提问失败"));
    }

    public static void askQuestion(final String question, final AskListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The question text is sent unchanged under askContent.
        params.put("askContent", question);

        ApiClient.post("api.help.ask", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(tag, "AskQuestion Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        // On success only the ok flag is read; any other fields in the reply are
                        // ignored.
                        if (response.getBoolean("ok")) {
                            if (handler != null) {
                                handler.onSuccess();
                            }
                        } else {
                            if (handler != null) {
                                handler.onError(response.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        if (handler != null) {
                            handler.onError("提交问题失败");
                        }
                    }
                }
            }

            // Reached on transport errors or unsuccessful HTTP responses; errorResponse is not
            // inspected.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(tag, "AskQuestion Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("提交问题失败");
                }
            }
        });
    }

    public static interface AskListener {
        public void onSuccess();
        public void onError(String error);
    }
}
