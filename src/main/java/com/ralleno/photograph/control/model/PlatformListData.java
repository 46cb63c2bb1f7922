package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * One album entry on the platform list. It holds both albumId and cloudalbumId, and both a label
 * list and a single lablename string. This class does not tie these pairs together.
 */
public class PlatformListData {
	/**
	 * 名称
	 */
	String albumname;
	/**
	 * 专辑id
	 */
	int albumId;
	/**
	 * 标签
	 */
	List<LabelItemData> label;
	/**
	 * 图片数量
	 */
	int imagenum;
	/**
	 * cloudalbumId
	 */
	int cloudalbumId;
	/**
	 * 点赞数量
	 */
	int agreenum;
	/**
	 * 用户名
	 */
	String name;
	/**
	 * 封面
	 */
	String cover;

	/**
	 * Independent of the label list: setting one never updates the other.
	 */
	String lablename;

	/**
	 * @return the lablename
	 */
	public String getLablename() {
		return lablename;
	}

	/**
	 * @param lablename the lablename to set
	 */
	public void setLablename(String lablename) {
		this.lablename = lablename;
	}

	/**
	 * @return the albumname
	 */
	public String getAlbumname() {
		return albumname;
	}

	/**
	 * @param albumname
	 *            the albumname to set
	 */
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	/**
	 * @return the albumId
	 */
	public int getAlbumId() {
		return albumId;
	}

	/**
	 * @param albumId
	 *            the albumId to set
	 */
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	/**
	 * @return the label
	 */
	public List<LabelItemData> getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(List<LabelItemData> label) {
		this.label = label;
	}

	/**
	 * @return the imagenum
	 */
	public int getImagenum() {
		return imagenum;
	}

	/**
	 * @param imagenum
	 *            the imagenum to set
	 */
	public void setImagenum(int imagenum) {
		this.imagenum = imagenum;
	}

	/**
	 * @return the cloudalbumId
	 */
	public int getCloudalbumId() {
		return cloudalbumId;
	}

	/**
	 * @param cloudalbumId
	 *            the cloudalbumId to set
	 */
	public void setCloudalbumId(int cloudalbumId) {
		this.cloudalbumId = cloudalbumId;
	}

	/**
	 * @return the agreenum
	 */
	public int getAgreenum() {
		return agreenum;
	}

	/**
	 * @param agreenum
	 *            the agreenum to set
	 */
	public void setAgreenum(int agreenum) {
		this.agreenum = agreenum;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the cover
	 */
	public String getCover() {
		return cover;
	}

	/**
	 * @param cover
	 *            the cover to set
	 */
	public void setCover(String cover) {
		this.cover = cover;
	}

}
