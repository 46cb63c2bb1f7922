/*
 * Bean for one grid picture: an id and the image string, read through plain getters.
 */
package com.ralleno.photograph.control.model;

/**
 * 九宫格图片
 */
public class MyGridImageData {
	private int id;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
