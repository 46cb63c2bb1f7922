/*
 * Carries userId, secrettoken, albumId and imageId, plus a start offset and a limit for a paged
 * query, all set only in the constructor.
 */
package com.ralleno.photograph.control.model;

public class QueryAgreeEntity {
	int userId;
	String secrettoken;
	int albumId;
	int imageId;
	int start;
	int limit;

	public QueryAgreeEntity(int userId, String secrettoken, int albumId, int imageId, int start, int limit) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.albumId = albumId;
		this.imageId = imageId;
		this.start = start;
		this.limit = limit;
	}
}
