/*
 * Starts an Alipay payment from the static values in PartnerConfig and reports the outcome as a
 * toast. pay builds the quoted key=value order string and signs it with the merchant private key.
 * It then runs the SDK's PayTask on a new thread with that string and the URL-encoded signature.
 * The raw result returns through mHandler, where getResultStatus extracts the status code. The
 * context must be an Activity, because the worker thread casts it.
 */
package com.ralleno.photograph.common.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.StringUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：按 PartnerConfig 组装订单信息，用商户私钥签名后交给支付宝
 */
public class Alipay {

	private static final String TAG = Alipay.class.getSimpleName();
	private static final int SDK_PAY_FLAG = 1;
	// 支付宝服务器异步通知支付结果的地址
	private static final String NOTIFY_URL = "http://api.photo-service.example/website/order/notify";

	private final Context mContext;

	/**
	 * Bound to the main looper, so the toasts appear on the UI thread even though the result is
	 * posted from the payment thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			String status = getResultStatus((String) msg.obj);
			CommonUtils.L(TAG, "pay result " + msg.obj);
			// 9000 is shown as success and 8000 as still being confirmed. Any other status counts
			// as failure, including the empty string returned for a missing or unparsable result.
			if ("9000".equals(status)) {
				CommonUtils.showToast(mContext, "支付成功");
			} else if ("8000".equals(status)) {
				CommonUtils.showToast(mContext, "支付结果确认中");
			} else {
				CommonUtils.showToast(mContext, "支付失败");
			}
		}
	};

	public Alipay(Context context) {
		mContext = context;
	}

	public void pay() {
		// Only the merchant values are checked here, not the order values; a blank one ends the
		// payment before any signing.
		if (StringUtils.isBlank(PartnerConfig.PARTNER)
				|| StringUtils.isBlank(PartnerConfig.SELLER)
				|| StringUtils.isBlank(PartnerConfig.RSA_PRIVATE)) {
			CommonUtils.showToast(mContext, "缺少支付配置，请稍后重试");
			return;
		}
		String orderInfo = getOrderInfo();
		String sign;
		try {
			// The Base64 signature is URL-encoded because it sits in the same &-separated string
			// as the order fields. A malformed key makes sign throw, and the payment stops here.
			sign = URLEncoder.encode(sign(orderInfo, PartnerConfig.RSA_PRIVATE), "UTF-8");
		} catch (Exception e) {
			CommonUtils.E(TAG, "sign failed " + e);
			CommonUtils.showToast(mContext, "支付失败");
			return;
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask task = new PayTask((Activity) mContext);
				// PayTask.pay blocks until the user finishes paying, which is why it runs off the
				// main thread.
				String result = task.pay(payInfo);
				mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}

	/** 订单信息 */
	String getOrderInfo() {
		return "partner=\"" + PartnerConfig.PARTNER + "\""
				+ "&seller_id=\"" + PartnerConfig.SELLER + "\""
				+ "&out_trade_no=\"" + PartnerConfig.ORDER_NUM + "\""
				+ "&subject=\"" + PartnerConfig.SUBJECT + "\""
				+ "&body=\"" + PartnerConfig.BODY + "\""
				+ "&total_fee=\"" + PartnerConfig.PRICE + "\""
				+ "&notify_url=\"" + NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\"" + "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"" + "&it_b_pay=\"30m\"";
	}

	/** SHA1WithRSA 签名，返回Base64 */
	static String sign(String content, String privateKey) throws Exception {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(
				privateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/** 取出 resultStatus={9000};memo={...};result={...} 中的状态码 */
	static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// For resultStatus={9000};memo={};result={} the first part matches, and the text between
		// its opening brace and its last closing brace, 9000, is returned.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				return part.substring("resultStatus={".length(),
						part.lastIndexOf('}'));
			}
		}
		return "";
	}
}
