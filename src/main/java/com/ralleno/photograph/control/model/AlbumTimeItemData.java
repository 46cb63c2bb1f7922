package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * One album entry with its counts and tags. There is only the implicit no-argument constructor, so
 * fields stay 0 or null until set.
 */
public class AlbumTimeItemData {
	private int cloudalbumId;

	/**
	 * 封面
	 */
	private String cover;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 是否是推荐相册
	 */
	private int isrecommend;
	private int role;
	/**
	 * 图片数量
	 */
	private int imagenum;
	/**
	 * 点赞数量
	 */
	private int agreenum;
	/**
	 * 标签
	 */
	private List<LabelData> label;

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
	 * @return the isrecommend
	 */
	public int getIsrecommend() {
		return isrecommend;
	}

	/**
	 * @param isrecommend
	 *            the isrecommend to set
	 */
	public void setIsrecommend(int isrecommend) {
		this.isrecommend = isrecommend;
	}

	/**
	 * @return the role
	 */
	public int getRole() {
		return role;
	}

	/**
	 * @param role
	 *            the role to set
	 */
	public void setRole(int role) {
		this.role = role;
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
	 * @return the label
	 */
	public List<LabelData> getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(List<LabelData> label) {
		this.label = label;
	}

}
