/*
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK), a sign-in service that cannot be
 * had here. getVerificationCode "sends" a random six-digit code by logging it as the SMS would
 * show it; submitVerificationCode checks the code against the last one sent to that phone.
 * Results reach the registered handlers from a worker thread, as the real SDK's do.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;

	static final String TAG = "SMSSDK";
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> sentCodes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Ignores the key and secret here, where the real initSDK sets the SDK up with them for its
	 * server.
	 */
	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * No SMS is sent here: the code is only logged, where the real SDK has its server send it to
	 * the phone.
	 */
	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (SMSSDK.class) {
			sentCodes.put(country + phone, code);
		}
		Log.i(TAG, "SMS to +" + country + " " + phone + ": 验证码 " + code);
		post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (SMSSDK.class) {
			ok = code != null && code.equals(sentCodes.get(country + phone));
			if (ok) {
				sentCodes.remove(country + phone);
			}
		}
		if (ok) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
		}
	}

	private static void post(final int event, final int result, final Object data) {
		final List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : copy) {
					h.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
