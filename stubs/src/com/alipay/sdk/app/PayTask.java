/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), a billing service
 * that cannot be had here. pay() checks that the order string carries the merchant fields and
 * an RSA signature, then answers unpaid (resultStatus 6001, cancelled). Only a test's own call
 * to setPaidForTest(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments succeed. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * No payment screen is shown here, where Alipay's pay() runs the payment with the user and
	 * blocks until it ends.
	 */
	public String pay(String payInfo) {
		String[] required = { "partner=\"", "seller_id=\"", "out_trade_no=\"", "total_fee=\"",
				"sign=\"", "sign_type=\"RSA\"" };
		for (String field : required) {
			if (payInfo == null || !payInfo.contains(field)) {
				return "resultStatus={4001};memo={参数错误};result={}";
			}
		}
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
	}
}
