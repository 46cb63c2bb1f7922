/*
 * Bundles userId, secrettoken, a type code and paging start and limit into one request object, all
 * set once in the constructor.
 */
package com.ralleno.photograph.control.model;

public class QueryAlbumEntity {
	int userId;
	String secrettoken;
	int type;
	int start;
	int limit;

	public QueryAlbumEntity(int userId, String secrettoken, int type, int start, int limit) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.type = type;
		this.start = start;
		this.limit = limit;
	}
}
