/*
 * Holds process-wide static values that every screen reads and writes directly: screen metrics,
 * host activity names, device id, local directories, list-refresh flags and chat state. Nothing
 * here is synchronized or saved, so the values last only as long as the process. The directory
 * fields stay null until initPaths runs, so it must run before FileUtils.init or any other code
 * that uses them.
 */
package com.ralleno.photograph.common;

import android.os.Environment;

/**
 * 全局常量与运行时共享状态
 */
public class Constants {

	// 屏幕参数，由欢迎页读取
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 800;
	public static float SCREEN_DENSTY = 1.5f;

	public static String HOST_ACTIVITY_PACKAGE_NAME;
	public static String HOST_ACTIVITY_CLASS_NAME;
	// 设备标识
	public static String IMEI;

	// 本地目录，均以"/"结尾
	public static String BASE_PATH;
	public static String BASE_CACHE_IMAGE_PATH;
	public static String BASE_TEMP_IMAGE_PATH;
	public static String BASE_UPLOAD_IMAGE_PATH;
	public static String BASE_DOWNLOAD_IMAGE_PATH;
	public static String AmrMedia;

	// 列表刷新标识
	public static boolean REFRESHING_ACTIVITY_LIST = false;
	public static boolean REFRESHING_COMMENT_LIST = false;
	public static boolean REFRESHING_COMMENT = false;
	public static boolean REFRESHING_PHOTO = false;
	public static boolean REFRESHING_ALBUM = false;
	public static boolean DELETE_ALBUM_SUCCESS = false;
	public static boolean REFRESH_ORDER_LIST = false;

	// 聊天状态
	public static int CHAT_ID = -1;
	public static String CHAT_NAME;
	public static String ISCHATINGWITH;
	// true 表示聊天页不在前台
	public static boolean ISChatMineActity = true;

	/** 按外部存储位置设定各目录 */
	public static void initPaths() {
		// Every directory is built from BASE_PATH. For a storage root of /sdcard, the cache
		// directory becomes /sdcard/photograph/cache/.
		BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/photograph/";
		BASE_CACHE_IMAGE_PATH = BASE_PATH + "cache/";
		BASE_TEMP_IMAGE_PATH = BASE_PATH + "temp/";
		BASE_UPLOAD_IMAGE_PATH = BASE_PATH + "upload/";
		BASE_DOWNLOAD_IMAGE_PATH = BASE_PATH + "download/";
		AmrMedia = BASE_PATH + "amr/";
	}
}
