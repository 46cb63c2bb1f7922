/*
 * Bean for one studio's quote on an order: the studio's id, name, icon and phone, its offered
 * price and advance payment, and a note with images.
 */
package com.ralleno.photograph.control.model;

/**
 * 订单的影楼报价
 */
public class ShopData {
	private int id;
	private String name;
	private String icon;
	/**
	 * Both money values are strings, so parse them before comparing quotes or adding up amounts.
	 */
	private String offerprice;
	private String advancepayment;
	private String phone;
	private String content;
	/**
	 * images is one string as received, like OrderData.images; callers split it.
	 */
	private String images;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOfferprice() {
		return offerprice;
	}

	public void setOfferprice(String offerprice) {
		this.offerprice = offerprice;
	}

	public String getAdvancepayment() {
		return advancepayment;
	}

	public void setAdvancepayment(String advancepayment) {
		this.advancepayment = advancepayment;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
}
