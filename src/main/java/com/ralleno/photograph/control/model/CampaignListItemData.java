/*
 * Bean for one campaign post: author name, company, text, creation time, its images, share,
 * comment and agree counts, and the current agree flag.
 */
package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * 特价活动
 */
public class CampaignListItemData {
	private int id;
	private String name;
	private String createTime;
	/**
	 * Images come in two forms, this raw string and imageList below. Setting one never updates the
	 * other, so code that changes the pictures must set both.
	 */
	private String images;
	private List<MyGridImageData> imageList;
	/**
	 * Agree state is an int flag, and agreenNum is a separate counter; changing the flag does not
	 * change the count.
	 */
	private int isAgreen;
	private String content;
	/**
	 * Counts are plain ints set from outside; nothing here increments them.
	 */
	private int shareNum;
	private int commentNum;
	private int agreenNum;
	private String company;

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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public List<MyGridImageData> getImageList() {
		return imageList;
	}

	public void setImageList(List<MyGridImageData> imageList) {
		this.imageList = imageList;
	}

	public int getIsAgreen() {
		return isAgreen;
	}

	public void setIsAgreen(int isAgreen) {
		this.isAgreen = isAgreen;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getAgreenNum() {
		return agreenNum;
	}

	public void setAgreenNum(int agreenNum) {
		this.agreenNum = agreenNum;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
