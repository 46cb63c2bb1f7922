/*
 * Manages files under the directories set by Constants.initPaths: creating them, writing bitmaps,
 * measuring sizes, clearing contents and producing a size-capped Base64 JPEG. Both save methods go
 * through writeBitmap, which ImageCompressUtil also calls directly. init depends on initPaths
 * having run first.
 */
package com.ralleno.photograph.common.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralleno.photograph.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件工具
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/** 建立应用的各个目录 */
	public static void init() throws IOException {
		String[] dirs = { Constants.BASE_CACHE_IMAGE_PATH,
				Constants.BASE_TEMP_IMAGE_PATH, Constants.BASE_UPLOAD_IMAGE_PATH,
				Constants.BASE_DOWNLOAD_IMAGE_PATH, Constants.AmrMedia };
		for (String dir : dirs) {
			File file = new File(dir);
			// An existing directory is accepted. Only a failed mkdirs for a missing directory
			// throws, and the message names that directory.
			if (!file.exists() && !file.mkdirs()) {
				throw new IOException("mkdirs failed: " + dir);
			}
		}
	}

	/**
	 * 保存到下载目录
	 * 
	 * @return 0 已存在；1 保存成功；2 保存失败
	 */
	public static int saveBitmap(String name, Bitmap bitmap) {
		File file = new File(Constants.BASE_DOWNLOAD_IMAGE_PATH, name);
		// An existing file is never overwritten here, and result 0 reports that case;
		// saveUploadBitmap does overwrite.
		if (file.exists()) {
			return 0;
		}
		return writeBitmap(file, bitmap) ? 1 : 2;
	}

	/** 保存到上传目录，同名覆盖 */
	public static boolean saveUploadBitmap(String name, Bitmap bitmap) {
		return writeBitmap(new File(Constants.BASE_UPLOAD_IMAGE_PATH, name),
				bitmap);
	}

	static boolean writeBitmap(File file, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Names ending in .png, in any letter case, are saved as PNG. All other names are
			// saved as JPEG at quality 90, a value PNG ignores.
			Bitmap.CompressFormat format = file.getName().toLowerCase()
					.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			CommonUtils.E(TAG, "save " + file + " " + e);
			return false;
		}
	}

	/** 文件小于 kb 千字节时为 true */
	public static boolean isFileLowThan(File file, int kb) {
		// The limit is computed as a long, so 1 KB means 1024 bytes and large kb values do not
		// overflow.
		return getFileSize(file) < kb * 1024L;
	}

	/** 文件字节数，不存在时为0 */
	public static long getFileSize(File file) {
		return file != null && file.isFile() ? file.length() : 0;
	}

	/** 目录下所有文件的字节数 */
	public static long getFileSizes(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// A plain file, or a directory that cannot be listed, returns its own size instead.
		if (files == null) {
			return getFileSize(dir);
		}
		for (File f : files) {
			size += f.isDirectory() ? getFileSizes(f) : f.length();
		}
		return size;
	}

	/** 删除目录下的所有内容，目录本身保留 */
	public static void deleteFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFile(f.getAbsolutePath());
			}
			// Subdirectories are emptied first, because a directory must be empty before it can be
			// deleted.
			f.delete();
		}
	}

	/** 压缩为不超过100KB的JPEG，返回Base64 */
	public static String comp(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 90 until the output fits in 100 KB or quality reaches 10. At 10
		// the result is returned even if it is still larger.
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
