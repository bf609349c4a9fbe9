/*
 * Registers a new account: the terms checkbox must be ticked, the three fields must pass
 * validation, and then UserManager.register is called while a progress dialog waits. The activity
 * observes UserManager from onCreate to onDestroy, and the result comes back through the observer:
 * onUserChanged closes the dialog and finishes, while onError closes it and shows the message.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;

public class UserSignupActivity extends Activity implements UserManager.UserObserver {

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText repasswordInput;
	private CheckBox agreeCheckBox;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signup);
		usernameInput = (EditText)findViewById(R.id.username);
		passwordInput = (EditText)findViewById(R.id.password);
		repasswordInput = (EditText)findViewById(R.id.repassword);
		agreeCheckBox = (CheckBox)findViewById(R.id.agree);
		// Registering here lets the register result reach onUserChanged or onError; it is removed
		// again in onDestroy.
		UserManager.getInstance().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug("UserSignupActivity", "--> onDestroy");
		UserManager.getInstance().removeObserver(this);
		super.onDestroy();
	}

	public void onSignupClick(View view) {
		// The agreement is checked first, so with the box unticked no field errors are set at all.
		if(!agreeCheckBox.isChecked()) {
			ToastUtils.show(this, "请仔细阅读《使用条款和隐私政策》");
		} else {
			if(validateInputs()) {
				showProgressDialog();
				UserManager.getInstance().register(usernameInput.getText().toString(), passwordInput.getText().toString());
			}
		}
	}

	/**
	 * Fields are checked in order and only the first failure gets an error. Unlike sign-in this is
	 * an exact empty-string test, so a value of only spaces passes. Example: password "abc" and
	 * repeat "abd" are both non-empty, reach the equality test and fail there, putting the
	 * mismatch error on the repeat field.
	 */
	public boolean validateInputs() {
		boolean valid = false;
		if(usernameInput.getText() == null || "".equals(usernameInput.getText().toString())) {
			usernameInput.setError("请输入用户名或邮箱");
		} else {
			if(passwordInput.getText() == null || "".equals(passwordInput.getText().toString())){
				passwordInput.setError("请输入密码");
			} else {
				if(repasswordInput.getText() == null || "".equals(repasswordInput.getText().toString())){
					repasswordInput.setError("请下次输入密码");
				}else {
					// An exact, case-sensitive comparison of the two entries.
					if(!passwordInput.getText().toString().equals(repasswordInput.getText().toString())) {
						repasswordInput.setError("两次输入的密码不一致");
					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onAgreementClick(View view) {
		// WebActivity receives the page title and address as the "title" and "url" extras.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title","使用条款和隐私政策");
		intent.putExtra("url", "http://www.app-site.example/statics/html/agreement.html");
		startActivity(intent);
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
	public void onBalanceChanged(Long pointBalance, Long withdrawTotal) { }

	@Override
	public void onAvatarUpdated() {}

	@Override
	public void onDutyChanged(UserDutyInfo dutyInfo) {}

	/**
	 * One reused, non-cancelable dialog; only onUserChanged or onError closes it.
	 */
	private void showProgressDialog() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在注册，请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if(progressDialog != null) {
			progressDialog.cancel();
		}
	}

	private void showToast(String toast) {
		ToastUtils.show(this, toast);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
