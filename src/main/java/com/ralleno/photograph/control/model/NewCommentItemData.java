/*
 * Bean for one notification entry, either a comment or an agree: who acted (name, icon), the
 * comment text, the time, the image involved and a read flag.
 */
package com.ralleno.photograph.control.model;

/**
 * 评论我的、赞我的
 */
public class NewCommentItemData {
	private int id;
	private String comment;
	private String createTime;
	private String icon;
	private String image;
	/**
	 * imageId names the image the entry refers to and image holds its picture, while id is the
	 * entry's own number.
	 */
	private int imageId;
	private String name;
	/**
	 * Read state is an int flag set from outside; this class never changes it.
	 */
	private int isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
