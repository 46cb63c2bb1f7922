/*
 * Bean for one feedback message: id, a type code, the text and its time as a string.
 */
package com.ralleno.photograph.control.model;

/**
 * 意见反馈，type为1是用户发出的
 */
public class FeedBackData {
	private int id;
	/**
	 * Only the int is stored; this class gives no value other than 1 a meaning.
	 */
	private int type;
	private String content;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
