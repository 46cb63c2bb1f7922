/*
 * Bean for one chat message with sender, receiver, date, optional map coordinates, a type code and
 * a send-result flag. Messages sort by their date text through compareTo.
 */
package com.ralleno.photograph.control.model;

/**
 * 聊天消息，messageType：0文字 1图片 2语音 3地图 4订单
 */
public class IMMessage implements Comparable<IMMessage> {
	private String messageContent;
	private String messageFrom;
	private String messageTo;
	private String messageDate;
	private String messageLat;
	private String messageLon;
	private int messageType;
	private int sendSuccess;

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public String getMessageTo() {
		return messageTo;
	}

	public void setMessageTo(String messageTo) {
		this.messageTo = messageTo;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public String getMessageLat() {
		return messageLat;
	}

	public void setMessageLat(String messageLat) {
		this.messageLat = messageLat;
	}

	public String getMessageLon() {
		return messageLon;
	}

	public void setMessageLon(String messageLon) {
		this.messageLon = messageLon;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getSendSuccess() {
		return sendSuccess;
	}

	public void setSendSuccess(int sendSuccess) {
		this.sendSuccess = sendSuccess;
	}

	/** 按时间先后 */
	@Override
	public int compareTo(IMMessage another) {
		// A null date is read as the empty string, so undated messages sort before all dated ones
		// instead of throwing NullPointerException.
		String a = messageDate == null ? "" : messageDate;
		String b = another.messageDate == null ? "" : another.messageDate;
		// Plain String comparison, so the order is chronological only when every date uses the
		// same zero-padded layout: "09:30" sorts before "10:00", but "9:30" sorts after it. Equal
		// dates compare as 0, so a TreeSet would keep only one of those messages.
		return a.compareTo(b);
	}

}
