/*
 * Decodes voice message strings into .amr files under Constants.AmrMedia, and deletes files or
 * whole directory trees. Both save methods split the input the same way. Characters 6 to 20 become
 * a timestamp used in the file name. The text from index 20 up to the first "I" goes into the
 * shared static durationtime. The rest, starting at that "I", is Base64-decoded and written out. A
 * later save with the same timestamp replaces the earlier file.
 */
package com.ralleno.photograph.xmpp.utils;

import android.util.Base64;
import android.util.Log;

import com.ralleno.photograph.common.Constants;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	public static String durationtime = null;

	/**
	 * Rejects a part containing '/', '\\' or the platform separator, so the timestamp cannot add
	 * folders to the path.
	 */
	private static String checkNamePart(String part) {
		if (part.indexOf('/') >= 0 || part.indexOf('\\') >= 0
				|| part.indexOf(File.separatorChar) >= 0) {
			throw new IllegalArgumentException("Invalid file name part: " + part);
		}
		return part;
	}

	// 解码语音报文并保存为amr文件，返回文件路径
	public static String saveArmFrom(String UndecodedAmr) {
		// The input must be at least 20 characters long with its first "I" at index 20 or later.
		// Otherwise substring throws StringIndexOutOfBoundsException here, outside the try, so the
		// caller gets an exception instead of null.
		String datetime = checkNamePart(UndecodedAmr.substring(6, 6 + 14));
		durationtime = UndecodedAmr.substring(6 + 14, UndecodedAmr.indexOf("I"));
		String subamr = UndecodedAmr.substring(UndecodedAmr.indexOf("I"), UndecodedAmr.length());
		byte[] bytes = Base64.decode(subamr, Base64.DEFAULT);
		String FileLoad = null;
		try {
			FileLoad = Constants.AmrMedia + datetime + "from" + ".amr";
			File f = new File(FileLoad);

			if (f.exists()) { // Delete the old file
				f.delete();
			}
			f.createNewFile();
			
			FileOutputStream out = new FileOutputStream(f);
			out.write(bytes, 0, bytes.length);
			out.close();
			// The path is still returned after this delete; a failed write returns null.
			if (f.length() == 0) { // an empty file is invalid
				f.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		Log.d("FileLoad", FileLoad);
		return FileLoad;
	}
	
	/**
	 * Parses and writes exactly like saveArmFrom and builds the same file name for a timestamp.
	 * The only difference is that it creates the media folder first.
	 */
	public static String saveArmTo(String UndecodedAmr) {
		String datetime = checkNamePart(UndecodedAmr.substring(6, 6 + 14));
		durationtime = UndecodedAmr.substring(6 + 14, UndecodedAmr.indexOf("I"));
		String subamr = UndecodedAmr.substring(UndecodedAmr.indexOf("I"), UndecodedAmr.length());
		byte[] bytes = Base64.decode(subamr, Base64.DEFAULT);
		String FileLoad = null;
		try {
			// saveArmTo creates the folder first; saveArmFrom assumes it exists, otherwise
			// createNewFile fails and null is returned.
			File root = new File(Constants.AmrMedia);
			if (!root.exists()) {
				root.mkdirs();
			}
			FileLoad = Constants.AmrMedia + datetime + "from" + ".amr";
			File f = new File(FileLoad);

			if (f.exists()) { // Delete the old file
				f.delete();
			}
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			out.write(bytes, 0, bytes.length);
			out.close();
			if (f.length() == 0) { // an empty file is invalid
				f.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		Log.d("FileLoad", FileLoad);
		return FileLoad;
	}

	// 删除文件
	public static void deleteFile(File file) {
		// Deletes depth-first: a directory's children are removed before the directory itself,
		// because a non-empty directory cannot be deleted.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
}
