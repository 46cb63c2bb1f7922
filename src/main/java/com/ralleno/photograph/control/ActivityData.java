/*
 * Plain bean for one home-page carousel poster, holding an id, an image address and a target URL.
 */
package com.ralleno.photograph.control;

/**
 * 首页轮播海报
 */
public class ActivityData {
	private int id;
	private String image;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
