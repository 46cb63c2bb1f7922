/*
 * Reads local files and image URIs into memory for sending in chat. Both public methods catch
 * their own failures, print the stack trace and return null. Both close their streams through
 * closeQuietly, so callers only need to check for null.
 */
package com.ralleno.photograph.xmpp.modle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 聊天发送用的文件与图片读取
 */
public class FileUtils {

	/**
	 * 读出整个文件；文件为 null、不存在或读取失败时返回 null。
	 */
	public static byte[] getBytesFromFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from file.length() up front, but the loop still reads to end of
			// stream, so it takes whatever the file holds.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 读取 content:// 或 file:// 地址的图片。宽度大于 width 时按比例缩小到 width，否则原样返回；
	 * 无法读取或不是图片时返回 null。
	 */
	public static Bitmap getUriToBitmap(Context context, Uri uri, int width) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			// 先只读尺寸，按 2 的幂缩小解码，避免大图占满内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			// The bounds pass consumes the stream, so the stream is closed here and the URI is
			// reopened for the real decode.
			closeQuietly(in);
			in = null;
			// BitmapFactory leaves outWidth and outHeight at -1 when the stream is not a decodable
			// image.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sampleSize = 1;
			if (width > 0) {
				// Doubles the sample size while the halved width would still be at least width.
				// Example: outWidth 3000 and width 640 give 1500 at size 2 and 750 at size 4; size
				// 8 would give 375, so sampleSize stays 4.
				while (options.outWidth / (sampleSize * 2) >= width) {
					sampleSize *= 2;
				}
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				return null;
			}
			if (width > 0 && bitmap.getWidth() > width) {
				// Keeps the aspect ratio using long arithmetic so the product cannot overflow; a
				// 750 x 1000 decode at width 640 gives height 853.
				int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, height), true);
				// createScaledBitmap can return the same object when the size already matches, and
				// recycling it would then return an unusable bitmap.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
