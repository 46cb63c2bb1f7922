package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * Names several images in one request through imageIds.
 */
public class DeletePhotoEntity {
	/**
	 * userId
	 */
	private int userId;
	
	/**
	 * secrettoken
	 */
	private String secrettoken;
	/**
	 * 图片id
	 */
	private List<Integer> imageIds;
	
	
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
	 * @return the imageIds
	 */
	public List<Integer> getImageIds() {
		return imageIds;
	}


	/**
	 * @param imageIds the imageIds to set
	 */
	public void setImageIds(List<Integer> imageIds) {
		this.imageIds = imageIds;
	}


	/**
	 * The list is kept by reference. An empty or null list is stored unchanged.
	 */
	public DeletePhotoEntity(int userId,String secrettoken,List<Integer> imageIds){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.imageIds=imageIds;
	}
}
