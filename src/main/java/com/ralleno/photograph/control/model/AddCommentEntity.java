/*
 * Carries userId, secrettoken, albumId, imageId and content, set only in the constructor; with no
 * getters, the fields are read in this package or by reflection.
 */
package com.ralleno.photograph.control.model;

public class AddCommentEntity {
	int userId;
	String secrettoken;
	int albumId;
	int imageId;
	String content;

	public AddCommentEntity(int userId, String secrettoken, int albumId, int imageId, String content) {
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.albumId = albumId;
		this.imageId = imageId;
		this.content = content;
	}
}
