/*
 * Bundles userId, secrettoken, a labelid and paging values; here start comes before limit in the
 * constructor, unlike QueryCommentEntity.
 */
package com.ralleno.photograph.control.model;

public class QueryLabelAlbumEntity {
	int userId;
	String secrettoken;
	int labelid;
	int start;
	int limit;

	public QueryLabelAlbumEntity(int userId, String secrettoken, int labelid, int start, int limit) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.labelid = labelid;
		this.start = start;
		this.limit = limit;
	}
}
