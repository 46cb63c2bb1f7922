/*
 * Holds the same five values as AddCommentEntity, in the same constructor order; the
 * package-private fields have no accessors and nothing validates them.
 */
package com.ralleno.photograph.control.model;

public class AddReportEntity {
	int userId;
	String secrettoken;
	int albumId;
	int imageId;
	String content;

	public AddReportEntity(int userId, String secrettoken, int albumId, int imageId, String content) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.albumId = albumId;
		this.imageId = imageId;
		this.content = content;
	}
}
