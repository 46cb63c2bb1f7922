/*
 * Builds Universal Image Loader display options from one shared base. The base uses the same
 * default drawable while loading, for an empty URI and on failure, caches in memory and on disk,
 * and decodes to RGB_565, which uses half the memory of ARGB_8888. Each public method adds its own
 * setting to a fresh builder.
 */
package com.ralleno.photograph.common.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ralleno.photograph.R;

/**
 * 图片加载显示参数
 */
public class ImageLoaderConfig {

	public static DisplayImageOptions initDisplayOptions() {
		return builder().build();
	}

	/** 按宽度缩放的显示参数 */
	public static DisplayImageOptions initDisplayOptions(int width) {
		return builder().imageScaleType(
				ImageScaleType.EXACTLY)
				.build();
	}

	/** 圆角显示，roundPixels 为圆角半径 */
	public static DisplayImageOptions initRounderDisplayOptions(int roundPixels) {
		return builder().displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
	}

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
	}
}
