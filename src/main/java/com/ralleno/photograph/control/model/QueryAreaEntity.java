/*
 * Bundles userId, secrettoken and a code into one request object.
 */
package com.ralleno.photograph.control.model;

public class QueryAreaEntity {
	int userId;
	String secrettoken;
	int code;

	public QueryAreaEntity(int userId, String secrettoken, int code) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.code = code;
	}
}
