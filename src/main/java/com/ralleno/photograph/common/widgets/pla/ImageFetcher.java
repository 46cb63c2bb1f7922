/*
 * Loads images for the waterfall list through the shared image loader, caching them in memory and
 * on disk. loadImage turns any non-null data into a URL string, and a string without "://" is
 * expanded by ImageUtils.getOldWholeUrl. setLoadingImage picks one drawable used both while
 * loading and on failure, and setExitTasksEarly(true) turns later loadImage calls into no-ops.
 */
package com.ralleno.photograph.common.widgets.pla;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.common.utils.ImageUtils;

/**
 * 瀑布流图片加载，地址不带协议时取图片服务器上的路径
 */
public class ImageFetcher {

	/**
	 * Drawable resource id for the loading and failure placeholder; 0, the default, means no
	 * placeholder is set.
	 */
	private int mLoadingImage;
	private boolean mExitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(Object data, ImageView imageView) {
		// Returns without starting a request, so the view keeps whatever image it already shows.
		if (mExitTasksEarly || data == null) {
			return;
		}
		String url = String.valueOf(data);
		if (!url.contains("://")) {
			url = ImageUtils.getOldWholeUrl(url);
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		if (mLoadingImage != 0) {
			builder.showImageOnLoading(mLoadingImage).showImageOnFail(
					mLoadingImage);
		}
		ImageLoader.getInstance().displayImage(url, imageView, builder.build());
	}
}
