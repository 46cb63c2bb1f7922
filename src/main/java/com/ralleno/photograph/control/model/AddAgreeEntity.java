package com.ralleno.photograph.control.model;

/**
 * Carries the user, secrettoken, album and image ids together. The constructor sets every field,
 * and the setters can change them afterwards.
 */
public class AddAgreeEntity {
	/**
	 * userId
	 */
	private int userId;
	/**
	 * secrettoken
	 */
	private String secrettoken;
	/**
	 * albumId
	 */
	private int albumId;
	/**
	 * imageId
	 */
	private int imageId;
	
	
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * @return the secrettoken
	 */
	public String getSecrettoken() {
		return secrettoken;
	}
	/**
	 * @param secrettoken the secrettoken to set
	 */
	public void setSecrettoken(String secrettoken) {
		this.secrettoken = secrettoken;
	}
	/**
	 * @return the albumId
	 */
	public int getAlbumId() {
		return albumId;
	}
	/**
	 * @param albumId the albumId to set
	 */
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	/**
	 * @return the imageId
	 */
	public int getImageId() {
		return imageId;
	}
	/**
	 * @param imageId the imageId to set
	 */
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	/**
	 * There is no no-argument constructor, so every instance must supply all four values.
	 */
	public AddAgreeEntity(int userId,String secrettoken,int albumId,int imageId){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.albumId=albumId;
		this.imageId=imageId;
	}
}
