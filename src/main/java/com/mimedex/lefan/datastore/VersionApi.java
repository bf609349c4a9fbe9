/*
 * Asks the backend for the latest Android version and passes its versionName, versionCode,
 * description and url to a VersionCheckCallback. The reply's ok flag selects onVersion or onError.
 * Request failures and malformed replies both end in the same fixed error message.
 */
package com.mimedex.lefan.datastore;

import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionApi {

    /**
     * onVersion gets the four fields of data unchanged; onError gets the server's message or a
     * fixed fallback.
     */
    public static interface VersionCheckCallback {
        public void onVersion(String versionName, int versionCode, String description, String url);
        public void onError(String msg);
    }
    private static final String TAG = VersionApi.class.getSimpleName();

    public static void getLatestVersion(final VersionCheckCallback handler) {
        // All four data fields are required. If any one is missing, or versionCode is not an int,
        // getString or getInt throws before onVersion runs and the caller receives onError, so a
        // partial version is never reported.
        ApiClient.post("api.android.version.check", null, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "GetLatestVersion Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            JSONObject data = response.getJSONObject("data");
                            if (handler != null) {
                                handler.onVersion(data.getString("versionName"), data.getInt("versionCode"), data.getString("description"), data.getString("url"));
                            }
                        } else {
                            if (handler != null) {
                                handler.onError(response.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        if (handler != null) {
                            handler.onError("更新版本失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "GetLatestVersion Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("更新版本失败");
                }
            };
        });
    }

}
