package com.ralleno.photograph.control.model;

public class QueryListEntity {
	int userId;
	String secrettoken;
	int limit;
	int start;

	/**
	 * @param userId
	 * @param secrettoken
	 * @param limit
	 * @param start
	 */
	public QueryListEntity(int userId, String secrettoken, int limit, int start) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.limit = limit;
		this.start = start;
	}
}
