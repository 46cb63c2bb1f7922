/*
 * Bean for one photo in a cloud album, pairing the photo's id and image with the owning album's
 * albumId and albumName.
 */
package com.ralleno.photograph.control.model;

/**
 * 云相册照片
 */
public class CommonFriendInfoDetailData {
	private int id;
	/**
	 * Album fields are copied onto each photo, so each photo carries its album without a separate
	 * lookup.
	 */
	private int albumId;
	private String albumName;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
