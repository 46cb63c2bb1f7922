/*
 * Bean for one photo in the user's album: id, owning cloudalbumId, a role code, and two image
 * strings.
 */
package com.ralleno.photograph.control.model;

/**
 * 我的相册照片
 */
public class PhotoData {
	private int id;
	private int cloudalbumId;
	private int role;
	private String image;
	/**
	 * path is stored beside image; this class does not say which one a view should load.
	 */
	private String path;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCloudalbumId() {
		return cloudalbumId;
	}

	public void setCloudalbumId(int cloudalbumId) {
		this.cloudalbumId = cloudalbumId;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
