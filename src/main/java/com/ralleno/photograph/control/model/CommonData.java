/*
 * Bean for one image comment: id identifies the comment and userId its author, along with the
 * author's name and icon, the time and the comment text.
 */
package com.ralleno.photograph.control.model;

/**
 * 图片评论
 */
public class CommonData {
	private int id;
	/**
	 * Distinct from id: id is this record's number, while userId points at the person who wrote
	 * it.
	 */
	private int userId;
	private String name;
	private String icon;
	private String createTime;
	private String comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
