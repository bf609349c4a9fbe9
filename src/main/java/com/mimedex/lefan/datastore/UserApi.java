/*
 * Wraps the account endpoints: password and sns sign-in, sign-up, sign-out, password recovery,
 * avatar upload, profile read and update, point totals, and the duty sign and its status. Each
 * method builds a parameter map, posts it through ApiClient and supplies an anonymous
 * JsonHttpResponseHandler whose onSuccess reads the reply's ok flag: true leads to the success
 * callback with fields from data, false leads to onError with the server's message. The three
 * authentication calls share buildAuthHandler, which turns data.user into a User with Gson and
 * passes it on together with data.token. Every callback parameter may be null, and the request is
 * still made.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ActionCallback;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.DigestUtil;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.TimeUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Result of signIn, signUp and snsSignIn through buildAuthHandler: onAuthenticated with the
     * parsed user and token, or onError with the server message or the fallback chosen by the
     * caller.
     */
    public static interface AuthCallback {
        public void onAuthenticated(User user, String token);
        public void onError(String errMsg);
    }

    /**
     * Receives pointTotal and withdrawTotal from getPointBalance. It has no error method, so a
     * failed or ok=false reply produces no call at all.
     */
    public static interface PointBalanceCallback {
        public void onBalance(Long totalPoint, Long totalWithdraw);
    }

    /**
     * Receives the parsed profile from getUserProfile; like PointBalanceCallback, it is never told
     * about failures.
     */
    public static interface UserProfileCallback {
        public void onProfile(UserProfile profile);
    }

    public static interface SignDutyCallback {
        public void onComplete();
        public void onError(String msg);
    }

    public static interface DutyInfoCallback {
        public void onDutyInfo(UserDutyInfo info);
        public void onError(String msg);
    }

    public static interface UpdateProfileCallback {
        public void onComplete();
        public void onError(String msg);
    }

    public static interface UploadAvatarCallback {
        public void onComplete();
        public void onError(String msg);
    }

    private static final String TAG = UserApi.class.getSimpleName();

    /**
     * The password is digested, that digest is concatenated with the timestamp string, and the
     * result is digested again, so the value sent depends on both the password and this request's
     * timestamp. The timestamp is read once and used in both the digest and the timestamp
     * parameter, so the two always match.
     */
    public static void signIn(String username, String password, final AuthCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        String timestamp = TimeUtil.currentTime();
        params.put("timestamp", timestamp);
        params.put("username", username);
        params.put("password", DigestUtil.digest(DigestUtil.digest(password) + timestamp));
        JsonHttpResponseHandler responseHandler = buildAuthHandler(handler, "登录失败");
        ApiClient.post("api.user.signin", params, false, responseHandler);
    }

    /**
     * Null params and a plain JsonHttpResponseHandler: the reply is neither parsed nor reported,
     * and no local state is cleared here.
     */
    public static void signOut() {
        ApiClient.post("api.user.signout", null, true, new JsonHttpResponseHandler());
    }

    /**
     * The email is sent as given. An ok=true reply calls onComplete, and an ok=false reply passes
     * the server message to onError.
     */
    public static void findPassword(String email, final ActionCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        ApiClient.post("api.user.password.find", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "FindPassword Avatar Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            handler.onComplete();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "Prase Response JSONObject Error", e);
                        handler.onError("找回密码失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "FindPassword Avatar Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("找回密码失败");
                }
            }
        });
    }

    /**
     * The password is put into params exactly as given, without the digest and timestamp that
     * signIn uses. The reply goes through the same auth handler with a sign-up fallback message.
     */
    public static void signUp(String username, String password, final AuthCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        JsonHttpResponseHandler responseHandler = buildAuthHandler(handler, "注册失败");
        ApiClient.post("api.user.signup", params, false, responseHandler);
    }

    /**
     * snsType, accessToken, openId, name and avatar are sent unchanged under sns-prefixed keys
     * along with a timestamp. buildAuthHandler parses the reply just as it does for a password
     * sign-in.
     */
    public static void snsSignIn(String snsType, String accessToken, String openId, String name, String avatar, final AuthCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", TimeUtil.currentTime());
        params.put("snsType", snsType);
        params.put("snsAccessToken", accessToken);
        params.put("snsId", openId);
        params.put("snsName", name);
        params.put("snsAvatar", avatar);
        JsonHttpResponseHandler responseHandler = buildAuthHandler(handler, "登录失败");
        ApiClient.post("api.user.sns.signin", params, false, responseHandler);
    }

    /**
     * The file must be non-null, must exist and must be a regular file; a directory path, for
     * example, takes the else branch. In that branch no request is made, and onError gets a fixed
     * message at once, on the calling thread.
     */
    public static void uploadAvatar(File avatar, final UploadAvatarCallback handler) {
        if (avatar != null && avatar.exists() && avatar.isFile()) {
            // No extra params; the file is passed under the field name avatar.
            ApiClient.uploadFile("api.user.avatar.upload", null, "avatar", avatar, true, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    LogUtil.debug(TAG, "Upload Avatar Success: \n" + response.toString());
                    if (handler != null) {
                        try {
                            if (response.getBoolean("ok")) {
                                handler.onComplete();
                            } else {
                                handler.onError(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            LogUtil.error(TAG, "Prase Response JSONObject Error", e);
                            handler.onError("上传头像失败");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    LogUtil.debug(TAG, "Upload Avatar Failure:\n" + throwable);
                    if (handler != null) {
                        handler.onError("上传头像失败");
                    }
                }
            });
        } else {
            if (handler != null) {
                handler.onError("头像不存在");
            }
        }
    }

    /**
     * Shared by the three auth calls. errMsg is the fallback used when the request fails, when ok
     * is absent, or when an ok=true reply lacks data.user or data.token. A reply such as {ok:true,
     * data:{user:{...}, token:"t"}} yields onAuthenticated(user, "t").
     */
    private static JsonHttpResponseHandler buildAuthHandler(final AuthCallback handler, final String errMsg) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // the response carries the session token, so its body is not logged
                LogUtil.debug(TAG, "Success");
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            // data.user is turned back into a JSON string so Gson can map it onto
                            // User. A missing data or user object throws JSONException and ends in
                            // onError(errMsg).
                            JSONObject userData = response.getJSONObject("data").getJSONObject("user");
                            Gson gson = new Gson();
                            User user = gson.fromJson(userData.toString(), new TypeToken<User>() {}.getType());
                            // The token is read after the user has been parsed, so a reply that
                            // has a user but no token still ends in onError, and onAuthenticated
                            // is not called.
                            String token = response.getJSONObject("data").getString("token");
                            handler.onAuthenticated(user, token);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "Prase Response JSONObject Error", e);
                        handler.onError(errMsg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError(errMsg);
                }
            }
        };
    }

    /**
     * Null params. Only an ok=true reply with numeric data.pointTotal and data.withdrawTotal
     * reaches onBalance; getLong throws JSONException for missing or non-numeric fields, and that
     * exception is logged and swallowed.
     */
    public static void getPointBalance(final PointBalanceCallback handler) {
        ApiClient.post("api.user.point.total", null, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "GetPointBalance Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            // getLong returns a primitive long that is boxed here, so onBalance
                            // never receives null.
                            Long point = response.getJSONObject("data").getLong("pointTotal");
                            Long withdraw = response.getJSONObject("data").getLong("withdrawTotal");
                            handler.onBalance(point, withdraw);
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "GetPointBalance Prase Response JSONObject Error", e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "GetPointBalance Failure:\n" + throwable);
            }
        });
    }

    /**
     * Posts with null params and maps the whole data object onto UserProfile with Gson. An
     * ok=false reply, a JSONException or a request failure is only logged, and the callback is not
     * called.
     */
    public static void getUserProfile(final UserProfileCallback handler) {
        ApiClient.post("api.user.profile", null, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "GetUserProfile Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            Gson gson = new Gson();
                            UserProfile profile = gson.fromJson(response.getJSONObject("data").toString(), new TypeToken<UserProfile>() {}.getType());
                            handler.onProfile(profile);
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "GetUserProfile Prase Response JSONObject Error", e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "GetUserProfile Failure:\n" + throwable);
            }
        });
    }

    /**
     * Each value is kept, trimmed, only when StringUtil.isNotBlank accepts it. If neither value is
     * accepted, an empty map is still posted.
     */
    public static void updateUserProfile(String username, String email, final UpdateProfileCallback handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (StringUtil.isNotBlank(username)) {
            params.put("username", username.trim());
        }

        if (StringUtil.isNotBlank(email)) {
            params.put("email", email.trim());
        }
        ApiClient.post("api.user.profile.update", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "UpdateUserProfile Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            handler.onComplete();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "UpdateUserProfile Prase Response JSONObject Error", e);
                        handler.onError("修改失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "UpdateUserProfile Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("修改失败");
                }
            }
        });
    }

    /**
     * Null params. The ok flag picks onComplete or onError with the server message; a malformed
     * reply or a request failure gives a fixed fallback message.
     */
    public static void signDutyTask(final SignDutyCallback handler) {
        ApiClient.post("api.task.duty.sign", null, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "SignDutyTask Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            handler.onComplete();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "SignDutyTask Prase Response JSONObject Error", e);
                        handler.onError("签到失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "SignDutyTask Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("签到失败");
                }
            }
        });
    }

    /**
     * On ok=true the data object is mapped onto UserDutyInfo with Gson. An ok=false reply, a
     * malformed reply and a request failure all reach onError; only the ok=false case carries the
     * server's message.
     */
    public static void getDutyInfo(final DutyInfoCallback handler) {
        ApiClient.post("api.task.duty.info", null, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                LogUtil.debug(TAG, "GetDutyInfo Success: \n" + response.toString());
                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            Gson gson = new Gson();
                            UserDutyInfo info = gson.fromJson(response.getJSONObject("data").toString(), new TypeToken<UserDutyInfo>() {}.getType());
                            handler.onDutyInfo(info);
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "GetDutyInfo Prase Response JSONObject Error", e);
                        handler.onError("获取签到信息失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(TAG, "GetDutyInfo Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("获取签到信息失败");
                }
            }
        });
    }

}
