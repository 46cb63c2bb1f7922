/*
 * Drives a three-step phone sign-up or password-reset screen. The phone, code and password layouts
 * are shown one at a time. The phone button runs getIdentityCode on a worker thread, and its
 * outcome comes back to mHandler as 4097 or 4098. Depending on isForgetPassword, the handler then
 * either requests an SMS code through getSMSCode or shows a toast. SMSSDK callbacks are packed
 * into Messages and handled by the same Handler, which moves to the password layout once the code
 * is verified. Submitting the password runs LoadRegisterDataTask, which calls OnRegisterMethod or
 * OnFindPassword; both post 4102 on success or 4103 on failure, after setting reason for the 4103
 * case.
 */
package com.ralleno.photograph.control.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.FunctionEntranceActivity;
import com.ralleno.photograph.control.model.QueryEntityRegister;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	// 验证码框,手机号码框
	private LinearLayout mPhoneLayout = null, mCodeLayout = null,
			mPasswordLayout = null;

	// 验证电话号码编辑框
	private EditText mPhoneET = null;

	// 验证码编辑框
	private EditText mCodeET = null;
	// 标题左边返回按钮
	private LinearLayout mBackLayout = null;

	// 密码框
	private EditText mPasswordET = null, mPasswordET2 = null;

	// 获取验证码,重新获取按钮
	private Button mPhoneBtn = null, mCodeBtn = null, mPasswordBtn = null;

	// 下一步按钮
	private Button mNextToPassBtn;

	// 请求注册网络返回失败原因
	private String reason = null;

	// 请求注册网络返回手机号存在失败原因
	private String existReason = null;

	/**
	 * Used on two threads: by the one-shot Timer in onCreate and by onTouchEvent.
	 */
	private InputMethodManager mInputMethodManager = null;

	private final String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * Read from the "isForgetPass" intent extra. It swaps the meaning of messages 4097 and 4098,
	 * picks the endpoint in LoadRegisterDataTask and decides what 4102 does.
	 */
	private boolean isForgetPassword = false;

	private TextView mTitleTV = null;

	private TextView mTipsTV = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);

		// The Handler is created on the main thread before SMSSDK and the worker threads can post
		// to it, so all view changes below run on the main thread.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 holds the SMSSDK event type and what holds its result, as packed in
				// afterEvent. The app's own codes such as 4097 come from sendEmptyMessage, so arg1
				// is 0 for them.
				int event = msg.arg1;
				Object data = msg.obj;
				CommonUtils.L(TAG, "event=" + event);

				switch (msg.what) {
				// 短信SDK回调成功
				case SMSSDK.RESULT_COMPLETE:
					// A verified code slides the code layout out and the password layout in. The
					// password layout is only reachable through this branch.
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// 处理验证码验证通过的结果,手机号码验证通过,下一步往注册下一页
						mCodeLayout.setAnimation(AnimationUtils.loadAnimation(
								RegisterActivity.this, R.anim.push_left_out_register));
						mCodeLayout.setVisibility(View.GONE);

						mPasswordLayout.setVisibility(View.VISIBLE);
						mPasswordLayout
								.setAnimation(AnimationUtils.loadAnimation(
										RegisterActivity.this,
										R.anim.push_right_in_register));
						mPasswordET.requestFocus();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 获取验证码成功
						CommonUtils.showToast(RegisterActivity.this, "验证码已经发送");

					}
					break;
				// 返回验证码验证失败的情况部分
				case SMSSDK.RESULT_ERROR:
					((Throwable) data).printStackTrace();
					// Undoes the "验证中..." state set when the code was submitted, so the user can
					// correct the code and retry.
					CommonUtils.showToast(RegisterActivity.this, "验证码验证失败");
					mNextToPassBtn.setText("下一步");
					mNextToPassBtn.setEnabled(true);
					break;

				// 请求注册网络成功
				case 4097:
					// 4097 is posted when the mobile check returns success true. In sign-up mode
					// that lets an SMS code be sent; in reset mode the same answer means no
					// account exists.
					if (!isForgetPassword) {
						getSMSCode();
					} else {
						CommonUtils.showToast(RegisterActivity.this, "您还未注册，请先注册！");
					}
					break;
				// 请求注册网络返回手机号已存在
				case 4098:
					// 4098 is the inverse of 4097: sign-up stops with the server's existReason,
					// while reset goes on to send a code.
					if (!isForgetPassword) {
						CommonUtils.showToast(RegisterActivity.this, existReason);
					} else {
						getSMSCode();
					}
					break;
				// 请求注册网络失败
				case 4103:
					// reason was written by the background method before it posted 4103.
					CommonUtils.showToast(RegisterActivity.this, "注册失败，" + reason);
					break;

				// 请求注册网络成功
				case 4102:
					// 4102 comes from both OnRegisterMethod and OnFindPassword. Reset closes this
					// screen, while sign-up opens FunctionEntranceActivity.
					if (isForgetPassword) {
						CommonUtils.showToast(RegisterActivity.this, "密码修改成功，请重新登录");
						RegisterActivity.this.finish();
					} else {
						startActivity(new Intent(RegisterActivity.this,
								FunctionEntranceActivity.class));
					}
					break;
				default:
					break;
				}
			}
		};
		// Must be read before the title texts are swapped at the isForgetPassword check further
		// down.
		isForgetPassword = getIntent().getBooleanExtra("isForgetPass", false);
		mPhoneET = (EditText) findViewById(R.id.register_phonenumber);
		mPhoneBtn = (Button) findViewById(R.id.register_get_identify);
		mCodeBtn = (Button) findViewById(R.id.timedown_text);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mPasswordET = (EditText) findViewById(R.id.password_first_et);
		mTitleTV = (TextView) findViewById(R.id.common_title_txt);
		mTipsTV = (TextView) findViewById(R.id.register_textview);
		mPasswordET2 = (EditText) findViewById(R.id.password_second_et);
		mCodeET = (EditText) findViewById(R.id.register_login_code);
		mPasswordBtn = (Button) findViewById(R.id.password_next_btn);
		mPhoneLayout = (LinearLayout) findViewById(R.id.register_phone_layout);
		mCodeLayout = (LinearLayout) findViewById(R.id.register_code_layout);
		mPasswordLayout = (LinearLayout) findViewById(R.id.register_password_layout);
		mNextToPassBtn = (Button) findViewById(R.id.register_reget_code_btn);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Fires once after 1000 ms on the Timer's own thread and toggles the soft keyboard.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);

		// afterEvent is not run through mHandler itself, so it only forwards event, result and
		// data as a Message and leaves all UI work to handleMessage.
		EventHandler eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// 根据event和result来判断回调哪个接口，将相应的数据放在data里
				// 将消息封装成message，方便主线程调用
				Message msg = new Message();
				msg.arg1 = event; // 事件类型
				msg.what = result; // 事件处理结果
				msg.obj = data; // 数据
				mHandler.sendMessage(msg); // 发送消息
			}
		};
		// 注册回调监听接口
		SMSSDK.registerEventHandler(eventHandler);

		// The countdown runs 60,000 ms with 1,000 ms ticks. Both getSMSCode and the resend button
		// start it.
		time = new TimeCount(60 * 1000, 1 * 1000);// 构造CountDownTimer对象
		if (isForgetPassword) {
			mTitleTV.setText("找回密码");
			mTipsTV.setText("用户中心");
			mPasswordBtn.setText("完成提交");
		}
		// Steps back one layout, like onBackPressed, and resets the button of the step being
		// returned to; from the phone layout it finishes.
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mPasswordLayout.getVisibility() == View.VISIBLE) {
					mNextToPassBtn.setText("下一步");
					mNextToPassBtn.setEnabled(true);
					mPasswordLayout.setVisibility(View.GONE);
					mCodeLayout.setVisibility(View.VISIBLE);
				} else if (mCodeLayout.getVisibility() == View.VISIBLE) {
					mPhoneBtn.setText("获取验证码");
					mPhoneBtn.setEnabled(true);
					mCodeLayout.setVisibility(View.GONE);
					mPhoneLayout.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});
		// The number format is checked on the main thread. The server check runs on a new Thread
		// because HttpUtils.getHttpString is called synchronously there.
		mPhoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String phoneNum = mPhoneET.getText().toString().trim();
				if (StringUtils.isMobilePhone(phoneNum)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							getIdentityCode();
						}
					}).start();
				} else {
					CommonUtils.showToast(RegisterActivity.this, "请输入正确的手机号");
				}
			}
		});
		// The button stays disabled until SMSSDK reports back; only RESULT_ERROR re-enables it
		// here.
		mNextToPassBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String identify = mCodeET.getText().toString().trim();
				if (!StringUtils.isBlank(identify)) {
					mNextToPassBtn.setText("验证中...");
					mNextToPassBtn.setEnabled(false);
					// 验证短信验证码
					SMSSDK.submitVerificationCode("86",
							mPhoneET.getText().toString(), identify);
				} else {
					CommonUtils.showToast(RegisterActivity.this, "验证码不能为空");
				}
			}
		});

		// Resending skips the server mobile check and requests a code directly. It switches
		// layouts only if the phone layout is still showing, then restarts the countdown.
		mCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 重新获取短信验证码
				SMSSDK.getVerificationCode("86", mPhoneET.getText().toString()
						.trim());
				if (mPhoneLayout.getVisibility() != View.GONE) {
					if (mCodeLayout.getVisibility() != View.VISIBLE) {
						mPhoneLayout.setAnimation(AnimationUtils.loadAnimation(
								RegisterActivity.this, R.anim.push_left_out_register));
						mPhoneLayout.setVisibility(View.GONE);
						mCodeLayout.setVisibility(View.VISIBLE);
						mCodeLayout.setAnimation(AnimationUtils
								.loadAnimation(RegisterActivity.this,
										R.anim.push_right_in_register));
					}
				}
				time.start();
			}
		});

		mPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String firstPass = mPasswordET.getText().toString().trim();
				String secondPass = mPasswordET2.getText().toString().trim();

				// The checks run in order: code not blank, first password not empty, second not
				// empty, then both equal. Only then does the task start.
				if (!StringUtils.isBlank(mCodeET.getText().toString().trim())) {
					if (StringUtils.isEmpty(firstPass)) {
						CommonUtils.showToast(RegisterActivity.this, "新密码不能为空");
					} else if (StringUtils.isEmpty(secondPass)) {
						CommonUtils.showToast(RegisterActivity.this, "新密码不能为空");
					} else {
						if (!StringUtils.isEqual(firstPass, secondPass)) {
							CommonUtils.showToast(RegisterActivity.this, "两次密码不一致");
						} else {
							new LoadRegisterDataTask().execute();
						}
					}
				} else {
					CommonUtils.showToast(RegisterActivity.this, "请输入验证码");
				}

			}
		});

	}

	/**
	 * 获取验证码
	 */
	private void getSMSCode() {
		// Runs on the main thread because it is only called from mHandler. The button stays
		// disabled until a back step re-enables it.
		mPhoneBtn.setText("获取中...");
		mPhoneBtn.setEnabled(false);
		SMSSDK.getVerificationCode("86", mPhoneET.getText().toString().trim());
		if (mPhoneLayout.getVisibility() != View.GONE) {
			if (mCodeLayout.getVisibility() != View.VISIBLE) {
				mPhoneLayout.setAnimation(AnimationUtils.loadAnimation(
						RegisterActivity.this, R.anim.push_left_out_register));
				mPhoneLayout.setVisibility(View.GONE);
				mCodeLayout.setVisibility(View.VISIBLE);
				mCodeLayout.setAnimation(AnimationUtils.loadAnimation(
						RegisterActivity.this, R.anim.push_right_in_register));
				mCodeET.requestFocus();
			}
		}
		// Calling start again restarts the 60-second countdown from the beginning.
		time.start();

	}

	/**
	 * 注册方法，请求服务器端注册，验证用户名和密码是否合法
	 */
	private void OnRegisterMethod() {
		try {
			// Runs on the AsyncTask worker thread. It reads the EditText contents, which the
			// password layout has already filled.
			String phoneNumStr = mPhoneET.getText().toString().trim();
			String passwordStr = mPasswordET.getText().toString().trim();
			// The request carries phone, Constants.IMEI, password, the JPush registration id and
			// the constant 1, serialized by Gson.
			QueryEntityRegister registerQueryEnntity = new QueryEntityRegister(
					phoneNumStr,
					Constants.IMEI,
					passwordStr,
					JPushInterface.getRegistrationID(this),
					1);
			Gson gson = new Gson();
			String json = gson.toJson(registerQueryEnntity);
			String result = HttpUtils.getHttpString(
					"https://api.example/website/register/validate", json);
			// Non-JSON text or a missing "success" throws JSONException. That is caught below and
			// only logged, so no message is posted and the user sees just the loading dialog
			// close.
			JSONObject jsonObject = new JSONObject(result);
			boolean isRegisterSuccess = jsonObject.getBoolean("success");
			CommonUtils.L(TAG, "OnRegisterMethod===>"
					+ isRegisterSuccess);
			if (isRegisterSuccess) {
				int userId = jsonObject.getInt("userId");
				String token = jsonObject.getString("secrettoken");
				// Each value is written with its own edit() and commit(), so the four keys are
				// saved one after another.
				mApplication.mSharedPreferences.edit().putInt("userId", userId).commit();
				mApplication.mSharedPreferences
						.edit()
						.putString("secrettoken", token).commit();
				mApplication.mSharedPreferences.edit().putString("password", mPasswordET.getText().toString().trim()).commit();
				mApplication.mSharedPreferences.edit().putString("phoneNumber", mPhoneET.getText().toString().trim()).commit();
				// This inner try only logs.
				try {
					
					CommonUtils.L(TAG, "register success");
				} catch (Exception e) {
					CommonUtils.L(TAG, "register failed");
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(4102);
			} else {
				// reason is assigned before posting so the 4103 case can read it on the main
				// thread.
				reason = jsonObject.getString("reason");
				mHandler.sendEmptyMessage(4103);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.L(TAG, "JSON解析异常1");
		}
	}
	
	private void OnFindPassword() {
		try {
			// The reset request sends only the mobile number and the new password.
			JSONObject requestJson = new JSONObject();
			requestJson.put("mobile", mPhoneET.getText().toString().trim());
			requestJson.put("password", mPasswordET.getText().toString().trim());
			CommonUtils.L(TAG, "mobile=" + requestJson.optString("mobile"));
			String result = HttpUtils.getHttpString(
					"https://api.example/website/userpwd/reset",
					requestJson.toString());
			CommonUtils.L(TAG, "OnFindPassword===>"
					+ result);
			JSONObject jsonObject = new JSONObject(result);
			boolean isRegisterSuccess = jsonObject.getBoolean("success");
			// On success the new password and phone are stored, then 4102 finishes the screen in
			// reset mode.
			if (isRegisterSuccess) {
				mApplication.mSharedPreferences.edit().putString("password", mPasswordET.getText().toString().trim()).commit();
				mApplication.mSharedPreferences.edit().putString("phoneNumber", mPhoneET.getText().toString().trim()).commit();
				mHandler.sendEmptyMessage(4102);
			} else {
				reason = jsonObject.getString("reason");
				mHandler.sendEmptyMessage(4103);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.L(TAG, "JSON解析异常1");
		}
	}

	/**
	 * 服务器端查拿是否已经存在手机号
	 */
	private void getIdentityCode() {
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("mobile", mPhoneET.getText().toString().trim());
			CommonUtils.L(TAG, requestJson.toString());
			String result = HttpUtils.getHttpString(
					"https://api.example/website/mobile/check",
					requestJson.toString());
			CommonUtils.L(TAG, "检查手机账号是否存在服务器中--->"
					+ result);
			// A success value of true is turned into 4097 and false into 4098, which handleMessage
			// reads per mode.
			JSONObject responseJson = new JSONObject(result);
			boolean isCheckMobileSuccess = responseJson.getBoolean("success");
			if (isCheckMobileSuccess) {
				mHandler.sendEmptyMessage(4097);
			} else {
				// existReason is shown by the 4098 case in sign-up mode.
				existReason = responseJson.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			// On a parse failure nothing is posted, so the screen stays on the phone layout with
			// no feedback.
			e.printStackTrace();
		}
	}

	private TimeCount time;

	/**
	 * Turns the resend button into a countdown label. Each tick shows whole seconds left by
	 * integer division, so 59,400 ms shows "59s". When the countdown finishes, the button becomes
	 * clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCodeBtn.setClickable(true);
			mCodeBtn.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mCodeBtn.setClickable(false);
			mCodeBtn.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * 短信SDK组件销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁回调监听接口
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page session that onResume starts under the same TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	/**
	 * The loading dialog wraps the network call: it is shown in onPreExecute on the main thread
	 * and hidden in onPostExecute. The outcome itself is reported separately through mHandler, and
	 * exceptions from the dialog calls are ignored.
	 */
	private class LoadRegisterDataTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				CommonUtils.showloadingDialog(RegisterActivity.this, "正在加载中...");
			} catch (Exception e) {
			}

		}

		@Override
		protected Void doInBackground(String... params) {

			// Both branches block on HttpUtils, which is why they run here and not on the main
			// thread.
			if (!isForgetPassword) {
				OnRegisterMethod();
			} else {
				OnFindPassword();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				CommonUtils.hideLoadingDialog();
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the title back button so the hardware back key steps through the layouts the
		// same way.
		if (mPasswordLayout.getVisibility() == View.VISIBLE) {
			mNextToPassBtn.setText("下一步");
			mNextToPassBtn.setEnabled(true);
			mPasswordLayout.setVisibility(View.GONE);
			mCodeLayout.setVisibility(View.VISIBLE);
		} else if (mCodeLayout.getVisibility() == View.VISIBLE) {
			mPhoneBtn.setText("获取验证码");
			mPhoneBtn.setEnabled(true);
			mCodeLayout.setVisibility(View.GONE);
			mPhoneLayout.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here. On ACTION_DOWN they hide the
		// keyboard for whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			// 隐藏软键盘
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);

	}

}
