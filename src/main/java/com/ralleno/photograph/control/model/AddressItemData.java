/*
 * Plain bean for one studio entry: company, logo, address, thumbnail, seriesContent, a collect
 * flag, a star rating and a distance. Each value is read and written through its own getter and
 * setter, with no checks.
 */
package com.ralleno.photograph.control.model;

/**
 * 影楼（地址、评分、距离）
 */
public class AddressItemData {
	private int id;
	private String company;
	private String logo;
	/**
	 * Coordinates are stored as text, so callers must parse lat and lon before any distance
	 * arithmetic.
	 */
	private String lat;
	private String lon;
	private String address;
	private String thumbnail;
	private String seriesContent;
	private int isCollect;
	private float star;
	/**
	 * Boxed Double, so it stays null until set, unlike star and isCollect, which default to 0.
	 * Unboxing it while unset throws NullPointerException.
	 */
	private Double distance;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSeriesContent() {
		return seriesContent;
	}

	public void setSeriesContent(String seriesContent) {
		this.seriesContent = seriesContent;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}
}
