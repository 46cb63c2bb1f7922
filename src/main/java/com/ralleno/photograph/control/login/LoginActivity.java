/*
 * Login screen. onClick checks that phone and password are filled in, disables the button, shows a
 * loading dialog and runs login on an AsyncTask thread. login posts the entity as JSON; on success
 * it stores the token, user id, phone and password in the Photograph preferences, and in every
 * case it reports the outcome to mHandler by message code. On the main thread the handler hides
 * the dialog, re-enables the button, and then opens the function entrance, shows a network error,
 * or shows the server's reason. The phone field is prefilled from the last saved phoneNumber.
 */
package com.ralleno.photograph.control.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.FunctionEntranceActivity;
import com.ralleno.photograph.control.model.QueryEntityLogin;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：手机号和密码登录，可进入注册和找回密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page name reported to analytics in onResume and onPause.
	 */
	private final String TAG = LoginActivity.class.getSimpleName();
	private EditText mPhoneET;
	private EditText mPasswordET;
	private Button mLoginBtn;
	/**
	 * Written on the background thread before message 4102 is sent, then read by the handler on
	 * the main thread.
	 */
	private String reason;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mPhoneET = (EditText) findViewById(R.id.first_login_phonenumber);
		mPasswordET = (EditText) findViewById(R.id.login_password);
		mLoginBtn = (Button) findViewById(R.id.first_login_btn);
		Button registerBtn = (Button) findViewById(R.id.first_login_reg_btn);
		TextView forgetTV = (TextView) findViewById(R.id.login_forget_password_text);
		mLoginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		forgetTV.setOnClickListener(this);
		mPhoneET.setText(mApplication.mSharedPreferences.getString("phoneNumber", ""));

		// Replaces the handler from BaseActivity.onCreate; it is created on the main thread, so
		// handleMessage runs there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so the dialog and button are restored whatever the
				// outcome.
				CommonUtils.hideLoadingDialog();
				mLoginBtn.setEnabled(true);
				switch (msg.what) {
				case 4097:// 登录成功
					startActivity(new Intent(LoginActivity.this,
							FunctionEntranceActivity.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);
					finish();
					break;
				case 4098:// 网络连接失败
					CommonUtils.showToast(LoginActivity.this, "网络连接失败,请检查网络后重试");
					break;
				case 4102:// 登录失败
					CommonUtils.showToast(LoginActivity.this, reason);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_login_btn:
			final String phone = mPhoneET.getText().toString().trim();
			final String password = mPasswordET.getText().toString().trim();
			// Both values are trimmed first, so input made only of spaces ends up empty here.
			if (StringUtils.isEmpty(phone)) {
				CommonUtils.showToast(this, "请输入手机号");
			} else if (StringUtils.isEmpty(password)) {
				CommonUtils.showToast(this, "请输入密码");
			} else {
				mLoginBtn.setEnabled(false);
				CommonUtils.showloadingDialog(this, "正在登录...");
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						login(phone, password);
						return null;
					}
				}.execute();
			}
			break;
		case R.id.first_login_reg_btn:
			// The same RegisterActivity serves both registration and password recovery, told apart
			// by isForgetPass.
			startActivity(new Intent(this, RegisterActivity.class).putExtra(
					"isForgetPass", false));
			break;
		case R.id.login_forget_password_text:
			startActivity(new Intent(this, RegisterActivity.class).putExtra(
					"isForgetPass", true));
			break;
		}
	}

	private void login(String phone, String password) {
		try {
			// This device's push registration id is sent along with the credentials.
			QueryEntityLogin entity = new QueryEntityLogin(phone,
					JPushInterface.getRegistrationID(this), password, 1);
			String result = HttpUtils.getHttpString(
					"https://api.photoapp.example/website/user/login",
					new Gson().toJson(entity));
			// A reply that is not JSON, or that lacks success, secrettoken, userId or reason,
			// throws JSONException and is reported as 4098, the network-failure message.
			JSONObject obj = new JSONObject(result);
			if (obj.getBoolean("success")) {
				// 保存登录凭证和账号，其它页面按这些键读取
				mApplication.mSharedPreferences.edit()
						.putString("secrettoken", obj.getString("secrettoken"))
						.putInt("userId", obj.getInt("userId"))
						.putString("phoneNumber", phone)
						.putString("password", password).commit();
				mHandler.sendEmptyMessage(4097);
			} else {
				// reason is set before the message is sent, so the handler shows this reply's
				// text.
				reason = obj.getString("reason");
				mHandler.sendEmptyMessage(4102);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timer and session for analytics; onPause ends both.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
