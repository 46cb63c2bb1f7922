/*
 * Bean for one order: ids, counts, a status code, the order number, the time, prices and content
 * as strings, and the studio quotes in shopDataList. Nothing here computes or validates anything;
 * each value is set and read as given.
 */
package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * 订单
 */
public class OrderData {
	private int id;
	private int siteId;
	/**
	 * shopCount is stored on its own and is not derived from shopDataList's size, so the two can
	 * differ if only one is set.
	 */
	private int shopCount;
	/**
	 * status is an int code and type is a string; this class interprets neither.
	 */
	private int status;
	private String orderNum;
	private String time;
	private String type;
	/**
	 * All money values (price, advancePrice and wantPrice) are strings, so parse them before
	 * comparing or doing arithmetic. Compared as text, "900" ranks above "1000".
	 */
	private String price;
	private String code;
	private String advancePrice;
	private String companyName;
	private String wantPrice;
	private String studioIcon;
	private String content;
	/**
	 * images is one string kept as received; splitting it into separate pictures is left to
	 * callers.
	 */
	private String images;
	private List<ShopData> shopDataList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getShopCount() {
		return shopCount;
	}

	public void setShopCount(int shopCount) {
		this.shopCount = shopCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAdvancePrice() {
		return advancePrice;
	}

	public void setAdvancePrice(String advancePrice) {
		this.advancePrice = advancePrice;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getWantPrice() {
		return wantPrice;
	}

	public void setWantPrice(String wantPrice) {
		this.wantPrice = wantPrice;
	}

	public String getStudioIcon() {
		return studioIcon;
	}

	public void setStudioIcon(String studioIcon) {
		this.studioIcon = studioIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public List<ShopData> getShopDataList() {
		return shopDataList;
	}

	public void setShopDataList(List<ShopData> shopDataList) {
		this.shopDataList = shopDataList;
	}
}
