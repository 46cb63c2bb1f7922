/*
 * Mutable record grouping image items under one name, with a separate count.
 */
package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * 封装一个相册, 包括相册的名字, 图片列表, 总的图片数量
 */
public class ImageBucket {
  /**
   * Set independently of bucketList, so it can differ from that list's size.
   */
  public int count = 0;
  public String bucketName;
  public List<ImageItem> bucketList;
}
