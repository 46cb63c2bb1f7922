/*
 * One group of AlbumTimeItemData entries under a time label. count is stored separately and is
 * never derived from the list's size, and the list is kept by reference.
 */
package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * 按日期分组的相册
 */
public class AlbumTimeData {
	private int count;
	private String time;
	private List<AlbumTimeItemData> cloudAblumList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<AlbumTimeItemData> getCloudAblumList() {
		return cloudAblumList;
	}

	public void setCloudAblumList(List<AlbumTimeItemData> cloudAblumList) {
		this.cloudAblumList = cloudAblumList;
	}
}
