/*
 * Bean for one campaign comment: commenter name and icon, the text, and createTime, all held as
 * plain strings with no parsing or checks.
 */
package com.ralleno.photograph.control.model;

/**
 * 活动评论
 */
public class CampaignDetailListData {
	private int id;
	private String name;
	private String content;
	private String icon;
	/**
	 * The time is kept as received text, so sorting or formatting it is left to the caller.
	 */
	private String createTime;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
}
