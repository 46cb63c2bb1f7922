/*
 * Converts between images and Base64 text. imgToBase64 encodes a file, or a given Bitmap, as
 * full-quality JPEG in Base64. basetoBitmap and decodeImg go the other way. basetoBitmap skips a
 * 20-character prefix and downsamples by 3; decodeImg decodes the whole string at 1/8 size. Decode
 * failures yield null, except basetoBitmap's Base64 step, which runs outside its try.
 */
package com.ralleno.photograph.xmpp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralleno.photograph.common.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ReadImgToBase64 {
	public static String imgToBase64(String imgPath, Bitmap bitmap) {

		// A non-empty path takes priority over the bitmap argument. If that file cannot be
		// decoded, bitmap becomes null, compress throws, and the method returns null.
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = readBitmap(imgPath);
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();

			// 将Bitmap实例中的图像压缩为Jpeg格式，其中的100代表最高质量
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();

			// 通过字节流对象的toByteArray（）获取字节数组，之后使用Base64的encodeToString（）方法
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		}

		catch (Exception e) {
			return null;
		}

		finally {
			// Runs after the return value is built; closing a ByteArrayOutputStream again has no
			// effect.
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 通过 文件路径 读取 Bitmap 实例
	 * 
	 * @param img
	 */
	private static Bitmap readBitmap(String img) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(img);
		} catch (Exception e) {
			return null;

		}
		return bmp;
	}
	

	public static  Bitmap basetoBitmap(String string) {
		InputStream is = null; // 通过输入流转换成bitmap实例
		Bitmap bMap = null;
		byte[] bitmapArray;
		// A string shorter than 20 characters throws StringIndexOutOfBoundsException here, and
		// invalid Base64 throws IllegalArgumentException, both reaching the caller.
		bitmapArray = Base64.decode(string.substring(20, string.length()), Base64.DEFAULT);
		BitmapFactory.Options opts = null; // 新建一个用于图片处理的类
		try {
			// 定义缩放比例
			opts = new BitmapFactory.Options();
			// Each side is divided by the sample size, so a factor of 3 keeps roughly a ninth of
			// the pixels.
			opts.inSampleSize = 3;
			is = new ByteArrayInputStream(bitmapArray);
			// The reference is read at once, so bMap holds the bitmap strongly. decodeStream
			// returns null for data it cannot parse.
			SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
					BitmapFactory.decodeStream(is, null, opts));
			bMap = softRef.get();

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.L("TAG", "=======OOM=====");
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bMap;
	}
	
	public static  Bitmap decodeImg(String picStrInMsg) {
		InputStream is = null; // 通过输入流转换成bitmap实例
		Bitmap bMap = null;
		byte[] bitmapArray = null;

		try {
			// Decoding inside the try means malformed Base64 is caught and null is returned.
			bitmapArray = Base64.decode(picStrInMsg, Base64.DEFAULT);
			BitmapFactory.Options opts = null; // 新建一个用于图片处理的类
			// 定义缩放比例
			opts = new BitmapFactory.Options();
			// A factor of 8 turns an 800x600 image into 100x75.
			opts.inSampleSize = 8;
			is = new ByteArrayInputStream(bitmapArray);
			SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
					BitmapFactory.decodeStream(is, null, opts));
			bMap = softRef.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bMap;
	}

}
