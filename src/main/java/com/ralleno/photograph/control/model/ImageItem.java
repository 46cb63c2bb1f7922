/*
 * Serializable record of one image's id, file paths and selection flag, which starts false.
 */
package com.ralleno.photograph.control.model;

import java.io.Serializable;

/**
 * 封装图片信息类
 */
public class ImageItem implements Serializable {
	
private static final long serialVersionUID = 1L;
	
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
}
