package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * Names several albums in one request through cloudalbumIds.
 */
public class DeleteAlbumEntity {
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
	private List<Integer> cloudalbumIds;
	
	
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
	 * @return the cloudalbumIds
	 */
	public List<Integer> getCloudalbumIds() {
		return cloudalbumIds;
	}


	/**
	 * @param cloudalbumIds the cloudalbumIds to set
	 */
	public void setCloudalbumIds(List<Integer> cloudalbumIds) {
		this.cloudalbumIds = cloudalbumIds;
	}


	/**
	 * The list is kept by reference. An empty or null list is stored unchanged.
	 */
	public DeleteAlbumEntity(int userId,String secrettoken,List<Integer> cloudalbumIds){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.cloudalbumIds=cloudalbumIds;
	}

}
