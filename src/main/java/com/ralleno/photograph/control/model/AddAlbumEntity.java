package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * Request values for adding an album. lable holds tag ids as Integers, not tag objects.
 */
public class AddAlbumEntity {
	/**
	 * userId
	 */
	private int userId;
	/**
	 * secrettoken
	 */
	private String secrettoken;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 标签id
	 */
	private List<Integer> lable;
	private int role;
	private int cloudalbumId;
	
	
	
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
	 * @return the role
	 */
	public int getRole() {
		return role;
	}



	/**
	 * @param role the role to set
	 */
	public void setRole(int role) {
		this.role = role;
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
	 * lable is stored by reference, so later changes to the caller's list show up here. role and
	 * cloudalbumId are stored as given, with no range check.
	 */
	public AddAlbumEntity(int userId,String secrettoken,String name,List<Integer> lable,int role,int cloudalbumId){
		this.userId=userId;
		this.secrettoken=secrettoken;
		this.name=name;
		this.lable=lable;
		this.role=role;
		this.cloudalbumId=cloudalbumId;
	}

}
