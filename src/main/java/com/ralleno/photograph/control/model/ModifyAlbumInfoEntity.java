package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * Request values for changing an album's name and tags. The album is picked by cloudalbumId.
 */
public class ModifyAlbumInfoEntity {
	/**
	 * userId
	 */
	private int userId;
	/**
	 * secrettoken
	 */
	private String secrettoken;
	/**
	 * cloudalbumId
	 */
	private int cloudalbumId;
	/**
	 * 专辑名称
	 */
	private String name;
	/**
	 * 标签ids
	 */
	private List<Integer> lable;
	
	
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
	 * @return the cloudalbumId
	 */
	public int getCloudalbumId() {
		return cloudalbumId;
	}


	/**
	 * @param cloudalbumId the cloudalbumId to set
	 */
	public void setCloudalbumId(int cloudalbumId) {
		this.cloudalbumId = cloudalbumId;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the lable
	 */
	public List<Integer> getLable() {
		return lable;
	}


	/**
	 * @param lable the lable to set
	 */
	public void setLable(List<Integer> lable) {
		this.lable = lable;
	}


	/**
	 * lable is kept by reference, so changes the caller makes to that list afterwards show up in
	 * this object.
	 */
	public ModifyAlbumInfoEntity(int userId,String secrettoken,int cloudalbumId,String name,List<Integer> lable){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.cloudalbumId=cloudalbumId;
		this.name=name;
		this.lable=lable;
	}
}
