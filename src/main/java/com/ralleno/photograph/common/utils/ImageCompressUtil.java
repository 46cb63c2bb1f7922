/*
 * Shrinks an image file to a target width and writes it to the upload directory under the same
 * name. A bounds-only decode finds the original width, and a power-of-two sample size reduces
 * memory use in the real decode. ImageUtils.thumbnailByWidth then does the exact scaling.
 */
package com.ralleno.photograph.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralleno.photograph.common.Constants;

import java.io.File;

/**
 * 图片压缩
 */
public class ImageCompressUtil {

	/**
	 * 按宽度压缩，结果以同名写入上传目录
	 */
	public static void compressImageFromFile(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while half the sampled width still reaches the target. For a
		// 4000-pixel width and a target of 800, it goes 2 then 4 and stops there, since 4000/8 =
		// 500 is below 800.
		while (options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		Bitmap scaled = ImageUtils.thumbnailByWidth(bitmap, width);
		FileUtils.writeBitmap(new File(Constants.BASE_UPLOAD_IMAGE_PATH,
				new File(path).getName()), scaled);
	}
}
