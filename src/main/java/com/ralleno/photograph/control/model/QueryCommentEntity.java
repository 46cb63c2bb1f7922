/*
 * Bundles userId, secrettoken, a target id and paging values; note that the constructor takes
 * limit before start.
 */
package com.ralleno.photograph.control.model;

public class QueryCommentEntity {
	int userId;
	String secrettoken;
	int id;
	int limit;
	int start;

	public QueryCommentEntity(int userId, String secrettoken, int id, int limit, int start) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.id = id;
		this.limit = limit;
		this.start = start;
	}
}
