/*
 * Bundles userId, secrettoken and a single target id into one request object.
 */
package com.ralleno.photograph.control.model;

public class QueryIdEntity {
	int userId;
	String secrettoken;
	int id;

	public QueryIdEntity(int userId, String secrettoken, int id) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.id = id;

	}
}
