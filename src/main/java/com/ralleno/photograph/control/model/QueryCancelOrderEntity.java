package com.ralleno.photograph.control.model;

public class QueryCancelOrderEntity {
	int userId;
	String secrettoken;
	/**
	 * orderId is a String, unlike the int ids in the other request classes.
	 */
	String orderId;

	/**
	 * 取消订单
	 * @param userId
	 * @param secrettoken
	 * @param orderId
	 */
	public QueryCancelOrderEntity(int userId, String secrettoken, String orderId) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.orderId = orderId;

	}
}
