/*
 * Smallest request object here, holding only userId and secrettoken.
 */
package com.ralleno.photograph.control.model;

public class QueryEntity {
	int userId;
	String secrettoken;

	public QueryEntity(int userId, String secrettoken) {
		this.userId = userId;
		this.secrettoken = secrettoken;

	}
}
