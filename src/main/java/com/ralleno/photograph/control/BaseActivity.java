/*
 * Base activity that implements IBaseActivity's shared helpers for every screen. onCreate caches
 * the application, a Handler bound to the main thread, and the activity itself as context. Chat
 * login settings are read and written in the private xmpp_setting preferences: getXmppConfig
 * merges the server host, port and service name from resources with the stored account fields,
 * while saveXmppConfig writes back only the account fields. exitApp stops the chat service,
 * finishes every activity recorded by AppManager, and then finishes this one.
 */
package com.ralleno.photograph.control;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.xmpp.base.IBaseActivity;
import com.ralleno.photograph.xmpp.config.XMPPConfig;
import com.ralleno.photograph.xmpp.service.IMChatService;

/**
 * 页面基类
 */
public class BaseActivity extends Activity implements IBaseActivity {

	protected BaseApplication mApplication;
	/**
	 * Subclasses may replace this handler with their own, as LoginActivity does.
	 */
	protected Handler mHandler;
	protected Context context;
	protected SharedPreferences mPreferences;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		mHandler = new Handler();
		context = this;
	}

	@Override
	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class<?> activity, String from) {
		// The "from" extra reaches the target activity when the notification is tapped.
		Intent intent = new Intent(this, activity).putExtra("from", from);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification reuses the same
		// PendingIntent and overwrites its extras.
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Always posted with id 0, so each new notification replaces the previous one; auto-cancel
		// removes it when tapped.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(iconId).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(pending)
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
				0, notification);
	}

	@Override
	public void startXService() {
		startService(new Intent(this, IMChatService.class));
	}

	@Override
	public void stopXService() {
		stopService(new Intent(this, IMChatService.class));
	}

	@Override
	public boolean getUserOnlineState() {
		// Defaults to offline when the key has never been written.
		return getLoginUserSharedPre().getBoolean("isOnline", false);
	}

	@Override
	public void setUserOnlineState(boolean isOnline) {
		getLoginUserSharedPre().edit().putBoolean("isOnline", isOnline)
				.commit();
	}

	@Override
	public void saveXmppConfig(XMPPConfig config) {
		// Host, port and service name are not stored, because getXmppConfig always reads them from
		// resources.
		getLoginUserSharedPre().edit()
				.putString("username", config.getUsername())
				.putString("password", config.getPassword())
				.putBoolean("isAutoLogin", config.isAutoLogin())
				.putBoolean("isNovisible", config.isNovisible())
				.putBoolean("isRemember", config.isRemember())
				.putBoolean("isOnline", config.isOnline()).commit();
	}

	@Override
	public XMPPConfig getXmppConfig() {
		SharedPreferences sp = getLoginUserSharedPre();
		XMPPConfig config = new XMPPConfig();
		config.setXmppHost(getString(R.string.xmpp_host));
		config.setXmppPort(getResources().getInteger(R.integer.xmpp_port));
		config.setXmppServiceName(getString(R.string.xmpp_service_name));
		config.setUsername(sp.getString("username", null));
		config.setPassword(sp.getString("password", null));
		config.setAutoLogin(sp.getBoolean("isAutoLogin", false));
		config.setNovisible(sp.getBoolean("isNovisible", false));
		config.setRemember(sp.getBoolean("isRemember", false));
		config.setOnline(sp.getBoolean("isOnline", false));
		return config;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void showToast(String str) {
		CommonUtils.showToast(this, str);
	}

	@Override
	public boolean hasInternetConnected() {
		return NetWorkUtils.isNetworkAvailable(this);
	}

	@Override
	public void closeInput(boolean only) {
		// Hides the keyboard only when some view has focus, since the window token comes from that
		// view.
		View view = getCurrentFocus();
		if (view != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 退出：停止聊天服务并关闭所有页面 */
	@Override
	public void exitApp() {
		// The service is stopped first, then the tracked activities, then this one, so this screen
		// finishes even if it was never added to AppManager.
		stopXService();
		AppManager.getInstance().AppExit(this);
		finish();
	}

	@Override
	public SharedPreferences getLoginUserSharedPre() {
		// Every call opens the same file in private mode, so all screens share these settings.
		return getSharedPreferences("xmpp_setting", MODE_PRIVATE);
	}

	@Override
	public ProgressDialog getProgressDialog() {
		// Created on first use and kept, so every call returns the same dialog with the wait
		// message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("请稍候...");
		}
		return mProgressDialog;
	}
}
