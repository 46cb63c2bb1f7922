/*
 * Bean for one studio package: titles and text, price and oldprice as strings, several image
 * fields, a url and an attention note, each with a plain getter and setter.
 */
package com.ralleno.photograph.control.model;

/**
 * 影楼套系
 */
public class SeriesItemData {
	private int id;
	private String title;
	private String name;
	/**
	 * Three picture fields are kept apart: images, thumbnail and picture. Which one a view shows
	 * is decided by its caller.
	 */
	private String images;
	private String thumbnail;
	private String content;
	/**
	 * Prices are strings; parse both before computing a discount, since as text "99" ranks above
	 * "100".
	 */
	private String price;
	private String oldprice;
	private String picture;
	/**
	 * url is stored as given, with no check that it is well formed.
	 */
	private String url;
	private String attention;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}
}
