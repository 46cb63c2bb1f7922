package com.ralleno.photograph.control.model;

/**
 * Same as QueryAlbumListEntity plus a type value. The class puts no limit on type.
 */
public class QueryAlbumTimeEntity {
	/**
	 * userId
	 */
	private int userId;
	/**
	 * secrettoken
	 */
	private String secrettoken;
	private int type;
	
	
	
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
	 * @return the type
	 */
	public int getType() {
		return type;
	}



	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}



	/**
	 * 照片墙时间轴
	 * @param userId
	 * @param secrettoken
	 * @param type
	 */
	public QueryAlbumTimeEntity(int userId,String secrettoken,int type){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.type=type;
	}
}
