package com.ralleno.photograph.control.model;

/**
 * Selects one album by albumId for the given user. All three values can be replaced through the
 * setters after construction.
 */
public class QueryFriendInfoDetailEntity {
	/**
	 * userId
	 */
	private int userId;
	/**
	 * secrettoken
	 */
	private String secrettoken;
	/**
	 * 相册id
	 */
	private int albumId;
	
	
	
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



	public QueryFriendInfoDetailEntity(int userId,String secrettoken,int albumId){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.albumId=albumId;
	}
	

}
