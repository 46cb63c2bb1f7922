package com.ralleno.photograph.control.model;

/**
 * Carries only the user id and secrettoken. Both can be changed after construction through the
 * setters.
 */
public class QueryAlbumListEntity {
	private int userId;
	private String secrettoken;
	
	
	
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



	public QueryAlbumListEntity(int userId,String secrettoken){
		this.userId=userId;
		this.secrettoken=secrettoken;
	}
}
