/*
 * Signs a user in by username and password, QQ or Weibo, and every route ends in a UserManager
 * call whose result comes back through the observer callbacks, which close the progress dialog and
 * either finish the activity or show the error. The activity registers as a UserManager observer
 * in onCreate and removes itself in onDestroy. The QQ route goes from the Tencent login to
 * saveQqToken, which stores the token on the shared tencent field, then fetches the QQ profile and
 * calls loginWithSns with "QQ". The Weibo route authorizes through SsoHandler, which needs
 * onActivityResult to forward results, stores weiboAccessToken, then fetches the profile over HTTP
 * and calls loginWithSns with "WB". All routes share one progress dialog.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.UserApi;
import com.mimedex.lefan.datastore.UserInfoApi;
import com.mimedex.lefan.datastore.core.ActionCallback;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSigninActivity extends Activity implements UserManager.UserObserver {
	static final String TAG = UserSigninActivity.class.getSimpleName(); 

	private EditText usernameInput;
	private EditText passwordInput;
	/**
	 * Kept as a field because onActivityResult must hand the SSO result back to it; it stays null
	 * until the Weibo button is tapped.
	 */
	private SsoHandler ssoHandler;
	/**
	 * Set by WeiboLoginListener.onComplete and read later by retrieveWeiboUserInfoAndSignin and
	 * its HTTP response handler.
	 */
	private Oauth2AccessToken weiboAccessToken;
	private ProgressDialog progressDialog;
	/**
	 * Recreated on each QQ click; saveQqToken writes the token and openid onto it, and the profile
	 * request and loginWithSns read them back.
	 */
	Tencent tencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "--> onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signin);
		usernameInput = (EditText)findViewById(R.id.username);
		passwordInput = (EditText)findViewById(R.id.password);
		// Without this registration the login outcome never reaches onUserChanged or onError, and
		// the progress dialog would stay open.
		UserManager.getInstance().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug(TAG, "--> onDestroy");
		// Removing the observer stops UserManager from calling back into a destroyed activity.
		UserManager.getInstance().removeObserver(this);
		super.onDestroy();
	}

	public void onSingupClick(View view) {
		Intent intent = new Intent(this, UserSignupActivity.class);
		startActivity(intent);
	}

	public void onCloseClick(View view) {
		finish();
	}

	public void onForgetPasswordClick(View view) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View promptsView = layoutInflater.inflate(R.layout.prompts_find_password, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		// Declared final so the anonymous positive-button listener can read the typed address.
		final EditText userInput = (EditText) promptsView.findViewById(R.id.input);
		alertDialogBuilder.setTitle("找回密码").setCancelable(false)
				.setPositiveButton("提交",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						String email = userInput.getText().toString();
						// Input that fails isNotBlank sends no request, and the dialog still
						// closes because AlertDialog buttons dismiss it by default.
						if(StringUtil.isNotBlank(email)) {
							// On success a second, non-cancelable dialog confirms the email was
							// sent; on failure the error text is shown as a long toast.
							UserApi.findPassword(email, new ActionCallback() {
								@Override
								public void onComplete() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(UserSigninActivity.this);
									dialog.setMessage("找回密码的邮件已经发送到您的邮箱中，请查收邮件并重置您的密码!");
									dialog.setTitle("查收邮件").setCancelable(false)
											.setNegativeButton("知道了",null);
									dialog.create().show();
								}
								@Override
								public void onError(String error) {
									ToastUtils.show(UserSigninActivity.this, error, Toast.LENGTH_LONG);
								}
							});
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The progress dialog opened here is closed by onUserChanged or onError when UserManager
	 * reports the outcome of the login.
	 */
	public void onSigninClick(View view) {
		// When validation fails no dialog opens and no request is made.
		if(validateInputs()) {
			showProgressDialog();
			UserManager.getInstance().login(usernameInput.getText().toString(), passwordInput.getText().toString());
		}
	}

	/**
	 * Returns true only when both fields pass StringUtil.isNotBlank. The username is checked
	 * first, so an empty username gets its error and the password is not examined.
	 */
	public boolean validateInputs() {
		boolean valid = false;
		if(usernameInput.getText() != null && StringUtil.isNotBlank(usernameInput.getText().toString())) {
			if(passwordInput.getText() != null && StringUtil.isNotBlank(passwordInput.getText().toString())){
				valid = true;
			} else {
				passwordInput.setError("请输入密码");
			}
		} else {
			usernameInput.setError("请输入用户名或邮箱");
		}
		return valid;
	}

	public void onQQLoginClick(View view) {
		try {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			// The success handler stores the token and then loads the profile; errors and cancels
			// go to QqLoginListener, which closes the dialog and shows a toast.
			tencent.login(this, "all", new QqLoginListener() {
				@Override
				protected void handleResponse(JSONObject values) {
					LogUtil.debug("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
					saveQqToken(values);
					retrieveQqUserInfoAndSignin();
				}
			});
			LogUtil.debug("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} catch (Exception e) {
			LogUtil.error(TAG, "QQ Login ERROR", e);
		}
	}

	/**
	 * Missing keys throw JSONException, which is only printed, and empty values are skipped;
	 * either way tencent gets no session, and retrieveQqUserInfoAndSignin then does nothing.
	 */
	private void saveQqToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)){
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void retrieveQqUserInfoAndSignin() {
		// With no valid session nothing is shown, neither a dialog nor a message.
		if (tencent != null && tencent.isSessionValid()) {
			LogUtil.debug(TAG, "--> retrieveQQUserInfoAndSignin");
			showProgressDialog();
			UserInfo qqUserInfo = new UserInfo(this, tencent.getQQToken());
			qqUserInfo.getUserInfo(new QqLoginListener() {
				@Override
				public void handleResponse(JSONObject values) {
					try {
						// Passes nickname and figureurl_qq_2 as display name and avatar; the
						// dialog stays open until UserManager calls back. If a key is missing no
						// login call is made, so the dialog is closed here instead.
						UserManager.getInstance().loginWithSns("QQ", tencent.getAccessToken(),
								tencent.getOpenId(), values.getString("nickname"), values.getString("figureurl_qq_2"));
					} catch (JSONException e) {
						LogUtil.error(TAG, "QQ Signin Error", e);
						dismissProgressDialog();
					}
				}
			});
		}
	}

	/**
	 * Shared by the login and profile requests. onComplete casts the response to JSONObject before
	 * handing it to handleResponse; errors and cancels both close the dialog and show a toast.
	 */
	abstract class QqLoginListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			LogUtil.debug(TAG, "onComplete values received");
			handleResponse((JSONObject)response);
		}

		@Override
		public void onError(UiError e) {
			dismissProgressDialog();
			showToast("QQ登录失败");
		}

		@Override
		public void onCancel() {
			dismissProgressDialog();
			showToast("取消QQ登录");
		}

		protected abstract void handleResponse(JSONObject values);
	}

	public void onWeiboLoginClick(View view) {
		try {
			// 创建授权认证信息
			WeiboAuth weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// The authorization result arrives through onActivityResult, which forwards it to this
			// handler.
			ssoHandler = new SsoHandler(this, weiboAuth);
			ssoHandler.authorize(new WeiboLoginListener());
		} catch(Exception e) {
			LogUtil.error(TAG, "Weibo Login ERROR", e);
		}
	}

	/**
	 * Unlike the QQ route, the dialog is closed right after loginWithSns returns, on success and
	 * on JSON errors alike, and the profile fields read are screen_name and avatar_hd.
	 */
	public void retrieveWeiboUserInfoAndSignin() {
		if (weiboAccessToken != null && weiboAccessToken.isSessionValid()) {
			showProgressDialog();
			LogUtil.debug(TAG, "uid : " + weiboAccessToken.getUid());
			UserInfoApi.getUserInfo(weiboAccessToken.getUid(), weiboAccessToken.getToken(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					    LogUtil.debug(TAG, "RetrieveWeiboUserInfoAndSignin : " + response.toString());
						try {
							UserManager.getInstance().loginWithSns(
								"WB", weiboAccessToken.getToken(), weiboAccessToken.getUid(),
								response.getString("screen_name"),response.getString("avatar_hd"));
						} catch (JSONException e) {
							LogUtil.error(TAG, "WEIBO Signin Error", e);
						}
					    dismissProgressDialog();
				    }
				    @Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						LogUtil.error(TAG, "RetrieveWeiboUserInfoAndSignin Error", throwable);
				    	dismissProgressDialog();
				    	showToast("微博登录失败");
				    }
				});
		}
	}

	/**
	 * An invalid parsed token leads to logging the bundle's "code" value and a failure toast, with
	 * no profile request.
	 */
	private class WeiboLoginListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboAccessToken.isSessionValid()) {
				retrieveWeiboUserInfoAndSignin();
			} else {
				String code = values.getString("code");
				LogUtil.debug(TAG,"code is :" + code);
				showToast("微博授权失败");
			}
		}

		@Override
		public void onCancel() {
			showToast("取消微博授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.error(TAG, "Get Weibo User Info Error", e);
			showToast("微博登录失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onUserChanged(User user) {
		dismissProgressDialog();
		finish();
	}

	@Override
	public void onLogout() {}

	@Override
	public void onError(String errorMessage) {
		dismissProgressDialog();
		showToast(errorMessage);
	}

	@Override
	public void onProfileLoaded(UserProfile profile) {}

	@Override
	public void onBalanceChanged(Long pointBalance, Long withdrawTotal) {}

	@Override
	public void onAvatarUpdated() {}

	@Override
	public void onDutyChanged(UserDutyInfo dutyInfo) {}

	/**
	 * Reuses one dialog and re-applies its settings on every call; being non-cancelable, it closes
	 * only through dismissProgressDialog.
	 */
	private void showProgressDialog() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登录，请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// Does nothing when no dialog was ever created.
		if(progressDialog != null) {
			progressDialog.cancel();
		}
	}

	private void showToast(String toast) {
		ToastUtils.show(this, toast);
	}

	protected void onResume() {
		super.onResume();
		// StatService.onResume here is paired with StatService.onPause in onPause.
		StatService.onResume(this);
	}

	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
