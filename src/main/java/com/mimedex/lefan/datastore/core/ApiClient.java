/*
 * Sends requests to the app's backend API, either asynchronously through one shared
 * AsyncHttpClient or synchronously through that client's underlying HttpClient, and issues plain
 * GET calls to the Weibo API. Each backend call turns a dotted API name into a URL and merges the
 * caller's parameters with an appId. When signing is needed, it also adds a timestamp and a sign
 * computed from the sorted parameters plus the stored user token. Signed calls check for that
 * token first and send nothing when it is missing. Asynchronous results go to the caller's
 * JsonHttpResponseHandler, while the synchronous call returns an APIResult or null.
 */
package com.mimedex.lefan.datastore.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.LefanApplication;
import com.mimedex.lefan.util.DigestUtil;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Shared by every call in this class; executeSync reuses its underlying HttpClient.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Returns at once and the handler gets the response later. If signing is required and no token
     * is stored, the handler, if any, gets a synthetic 403 with null headers, throwable and body,
     * and no request is sent.
     */
    public static void post(String apiName, Map<String, Object> params, boolean needSign, JsonHttpResponseHandler handler) {
        if (needSign) {
            String token = LefanApplication.getString("DATA_KEY_USER_TOKEN", null);
            if (!StringUtil.isNotBlank(token)) {
                if (handler != null) {
                    handler.onFailure(403, null, null, (JSONObject)null);
                }
                return;
            }
        }

        Map<String, Object> requestData = withCommonParams(params, needSign);

        RequestParams requestParams = new RequestParams();
        for (String name : requestData.keySet()) {
            requestParams.put(name, requestData.get(name));
        }

        String url = buildUrl(apiName);
        LogUtil.debug("APIClient", "Call '" + url +"' with parameters: \n" + requestData);
        client.post(url, requestParams, handler);
    }

    /**
     * Same flow as post, plus a file part named uploadName. If attaching the file throws
     * FileNotFoundException, the handler gets status 0 with that exception and nothing is sent.
     */
    public static void uploadFile(String apiName, Map<String, Object> params, String uploadName, File uploadFile,
                                  boolean needSign, JsonHttpResponseHandler handler) {
        if (needSign) {
            String token = LefanApplication.getString("DATA_KEY_USER_TOKEN", null);
            if (!StringUtil.isNotBlank(token)) {
                if (handler != null) {
                    handler.onFailure(403, null, null, (JSONObject)null);
                }
                return;
            }
        }

        Map<String, Object> requestData = withCommonParams(params, needSign);

        RequestParams requestParams = new RequestParams();
        for (String name : requestData.keySet()) {
            requestParams.put(name, requestData.get(name));
        }

        try {
            requestParams.put(uploadName, uploadFile);
        } catch (FileNotFoundException ex) {
            LogUtil.error("APIClient", "Upload File Not Found", ex);
            if (handler != null) {
                handler.onFailure(0, null, ex, (JSONObject)null);
            }
            return;
        }

        String url = buildUrl(apiName);
        LogUtil.debug("APIClient", "UPLOAD File '" + uploadFile.getAbsolutePath() + "'");
        client.post(url, requestParams, handler);
    }

    /**
     * 调用WEIBO API
     */
    public static void getWeibo(String weiboApiName, RequestParams params, JsonHttpResponseHandler handler) {
        // Adds no appId, timestamp or sign, so the params go out exactly as given. The
        // lefan.weibo.base system property can replace the base URL.
        client.get(System.getProperty("lefan.weibo.base", "https://api.weibo.com/2/") + weiboApiName, params, handler);
    }

    /**
     * Blocks the calling thread until the response arrives. Returns ok false with a not-logged-in
     * message when a needed token is missing, the parsed APIResult on status 200, and null on any
     * other status or any exception, including a body Gson cannot parse.
     */
    public static APIResult executeSync(String apiName, Map<String, Object> params, boolean needSign) {
        APIResult apiResult = null;
        if (needSign) {
            String token = LefanApplication.getString("DATA_KEY_USER_TOKEN", null);
            if (!StringUtil.isNotBlank(token)) {
                apiResult = new APIResult();
                apiResult.setOk(false);
                apiResult.setMessage("未登录");
                return apiResult;
            }
        }

        String url = buildUrl(apiName);
        Map<String, Object> requestData = withCommonParams(params, needSign);

        LogUtil.debug("APIClient", "Sync Call '" + url +"' with parameters: \n" + requestData);
        HttpPost request = new HttpPost(url);
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        for (String name : requestData.keySet()) {
            Object param = requestData.get(name);
            // Null values are sent as empty strings, which matches how toParamString signs them as
            // "key=" with nothing after.
            requestParams.add(new BasicNameValuePair(name, param == null ? "" : param.toString()));
        }

        try {
            HttpEntity entity = new UrlEncodedFormEntity(requestParams, "UTF-8");
            request.setEntity(entity);

            HttpResponse response = client.getHttpClient().execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                String content = EntityUtils.toString(response.getEntity());
                LogUtil.debug("APIClient", content);

                Gson gson = new Gson();
                apiResult = gson.fromJson(content, new TypeToken<APIResult>() {}.getType());
            } else {
                LogUtil.error("APIClient", "Sync CALL ERROR. StatusCode = " + response.getStatusLine().getStatusCode());
                // Reads and discards the error body so the shared client can release the
                // connection.
                EntityUtils.consume(response.getEntity());
                apiResult = null;
            }
        } catch (Exception ex) {
            LogUtil.error("APIClient", "Sync CALL ERROR", ex);
            apiResult = null;
        }

        return apiResult;
    }

    /**
     * For example, "user.favorite.list" becomes base + "user/favorite/list". No slash is inserted,
     * so a base set through lefan.api.base must end with one, as the default does.
     */
    private static String buildUrl(String apiName) {
        String formatedApiName = apiName.replaceAll("\\.", "/");
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("lefan.api.base", "https://api.shop-service.example/")).append(formatedApiName);
        return sb.toString();
    }

    /**
     * Builds a new map, leaving the caller's map untouched. appId goes in first, so a caller key
     * named appId replaces it. timestamp and sign go in last, so they replace caller keys of those
     * names. The sign covers appId, timestamp and all caller params, but not itself.
     */
    private static Map<String, Object> withCommonParams(Map<String, Object> params, boolean signRequired) {
        Map<String, Object> commonParams = new HashMap<String, Object>();
        commonParams.put("appId", LefanApplication.getPhoneDeviceId());

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                commonParams.put(key, params.get(key));
            }
        }

        if (signRequired) {
            commonParams.put("timestamp", TimeUtil.currentTime());
            commonParams.put("sign", sign(commonParams));
        }

        return commonParams;
    }

    /**
     * For example, {appId=A, page=2, timestamp=T} with token K gives
     * digest("appId=A&page=2&timestamp=TK"). A missing token adds nothing.
     */
    private static String sign(Map<String, Object> params) {
        String paramString = toParamString(params, true);
        String token = LefanApplication.getString("DATA_KEY_USER_TOKEN", null);
        return DigestUtil.digest(paramString + StringUtil.nullToEmpty(token));
    }

    /**
     * Keys are sorted in natural String order when sort is true, and a null value leaves just
     * "key=". A null or empty map gives "".
     */
    private static String toParamString(Map<String, Object> params, boolean sort) {
        String result = "";
        if (params != null && !params.isEmpty()) {
            String keys[] = params.keySet().toArray(new String[]{});
            if (sort) {
                Arrays.sort(keys);
            }

            boolean isFirst = true;
            for (String key : keys) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    result += "&";
                }

                result += "" + key + "=";
                if (params.get(key) != null) {
                    result += params.get(key);
                }
            }
        }
        return result;
    }
}
