/*
 * Lets a logged-in user change their password. Submitting checks the three fields against each
 * other and against the password saved in shared preferences, then ChangePasswordTask sends the
 * change request off the main thread. Results come back as empty messages to mHandler, which
 * toasts a network failure, toasts the server's reason, or confirms success and closes the screen.
 * On success, the returned token and the new password replace the stored ones.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChange extends BaseActivity {
	private RelativeLayout common_back;
	private String password = null, New, NewAgain, oldpassword = null;
	private EditText passwordOld, passwordNew, passwordNewAgain;
	private Boolean input = true;
	private TextView submit;
	private String TAG = PasswordChange.class.getSimpleName();
	/**
	 * The worker thread sets this before sending 8194, so the handler can show the server's
	 * failure text.
	 */
	private String reason;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);
		common_back = (RelativeLayout) this.findViewById(R.id.back_bt);
		passwordOld = (EditText) this.findViewById(R.id.passwordOld);
		passwordNew = (EditText) this.findViewById(R.id.passwordNew);
		passwordNewAgain = (EditText) this.findViewById(R.id.passwordNewAgain);
		submit = (TextView) this.findViewById(R.id.submit);
		setOnclick();
		// Created after setOnclick, but nothing posts to it until a submit starts the task.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4105:
					CommonUtils.showToast(PasswordChange.this, "网络连接失败，请检查网络后重试");
					break;
				case 8193:
					CommonUtils.showToast(PasswordChange.this, "密码修改成功！");
					finish();
					break;
				case 8194:
					CommonUtils.showToast(PasswordChange.this, reason);
					break;
				}
			}
		};
	}

	/**
	 * 按钮点击方法
	 */
	private void setOnclick() {
		common_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputStyle()) {
					new ChangePasswordTask().execute();
				}
			}
		});
	}

	/**
	 * 输入判断
	 */
	public Boolean inputStyle() {
		// Checks run in this order and only the first failure is toasted: empty old password,
		// empty new password, empty repeat, old password not equal to the saved one, new and
		// repeat differ. Every value is trimmed, so a field holding only spaces counts as empty.
		password = mApplication.mSharedPreferences.getString("password", "").trim();
		oldpassword = passwordOld.getText().toString().trim();
		New = passwordNew.getText().toString().trim();
		NewAgain = passwordNewAgain.getText().toString().trim();
		if (StringUtils.isEmpty(oldpassword)) {
			CommonUtils.showToast(PasswordChange.this, "请输入原始密码");
			input = false;
		} else if (StringUtils.isEmpty(New)) {
			CommonUtils.showToast(PasswordChange.this, "请输入新密码");
			input = false;
		} else if (StringUtils.isEmpty(NewAgain)) {
			CommonUtils.showToast(PasswordChange.this, "请再次输入新密码");
			input = false;
		} else if (!oldpassword.equals(password)) {
			CommonUtils.showToast(PasswordChange.this, "原始密码错误");
			input = false;
		} else if (!New.equals(NewAgain)) {
			CommonUtils.showToast(PasswordChange.this, "新密码两次输入不同");
			input = false;
		} else {
			input = true;
		}
		return input;
	}

	/**
	 * 提交修改密码请求
	 */
	public void changePassword() {
		// Validates again on the worker thread, which refreshes the field values that get sent.
		// Any JSONException, including one from a non-JSON response, becomes message 4105.
		if (inputStyle()) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject
						.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
				jsonObject.put("newpassword", NewAgain);
				// 给服务器传递原始密码
				jsonObject.put("password", oldpassword);
				String res = HttpUtils.getHttpString(
						"https://api.photo-service.example/website/userpwd/modify",
						jsonObject.toString());
				JSONObject resultObject = new JSONObject(res);
				boolean success = resultObject.getBoolean("success");
				if (success) {
					// Later requests read secrettoken from these preferences, so the token
					// returned by the server is stored before the success message closes the
					// screen.
					String newToken = resultObject.getString("secrettoken");
					mApplication.mSharedPreferences.edit()
							.putString("secrettoken", newToken).commit();
					mApplication.mSharedPreferences.edit().putString("password", New)
							.commit();
					mHandler.sendEmptyMessage(8193);
				} else {
					reason = resultObject.getString("reason");
					mHandler.sendEmptyMessage(8194);
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(4105);
			}
		}
	}

	private class ChangePasswordTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				CommonUtils.showloadingDialog(PasswordChange.this, "正在加载中...");
			} catch (Exception e) {
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			changePassword();
			// The return value is unused. onPostExecute only hides the dialog, and all outcome
			// reporting goes through mHandler.
			return null;
		}

		@Override
		protected void onPostExecute(Integer s) {
			super.onPostExecute(s);
			try {
				CommonUtils.hideLoadingDialog();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause, both under TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
