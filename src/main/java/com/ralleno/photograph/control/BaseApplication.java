/*
 * Holds process-wide state for the app. onCreate stores the singleton instance, opens the
 * Photograph preferences, prepares the paths in Constants, starts the push, SMS and map SDKs, and
 * configures the shared image loader with an unlimited disk cache under
 * Constants.BASE_CACHE_IMAGE_PATH. Screens share photo, album and slideshow-music state through
 * the public fields. getEmojiStaticMap builds the emoji-code-to-drawable table on first use.
 */
package com.ralleno.photograph.control;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.service.AudioService;
import com.ralleno.photograph.common.widgets.pla.ImageFetcher;
import com.ralleno.photograph.control.model.AlbumTimeItemData;
import com.ralleno.photograph.control.model.CommonFriendInfoDetailData;
import com.ralleno.photograph.control.model.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 应用全局状态
 */
public class BaseApplication extends Application {

	// 每页表情数，该位置为删除键
	public static final int EMOJI_NUMBER = 20;
	/**
	 * With EMOJI_NUMBER per page this gives 120 emoji codes in all.
	 */
	private static final int EMOJI_PAGES = 6;
	private static final String SMS_APPKEY = "";
	private static final String SMS_APPSECRET = "";

	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static BaseApplication instance;

	public SharedPreferences mSharedPreferences;
	public BMapManager mBMapManager;
	public ImageFetcher mImageFetcher;

	// 我的相册照片
	public List<PhotoData> mShowPhotoData = new ArrayList<PhotoData>();
	// 从手机选择的照片路径
	public List<String> mLocalSdPhotos = new ArrayList<String>();
	// 云相册照片
	public List<CommonFriendInfoDetailData> mFriendInfoDetailData = new ArrayList<CommonFriendInfoDetailData>();
	public List<AlbumTimeItemData> mShowAlbumData = new ArrayList<AlbumTimeItemData>();
	public List<AlbumTimeItemData> mShowAlbumDataTemp = new ArrayList<AlbumTimeItemData>();

	// 幻灯片音乐
	public String mLocalSdMusicPath;
	public String mFriendSdMusicPath;
	public int mLocalSdMusicPlayPositon;
	public int mFriendSdMusicPlayPositon;
	public ServiceConnection conn;
	public AudioService audioService;
	public Intent audioIntent;
	public Timer imageShowTimer;

	private Map<String, Integer> mEmojiMap;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mSharedPreferences = getSharedPreferences("Photograph",
				Context.MODE_PRIVATE);
		// Runs before the disk cache below is built from Constants.BASE_CACHE_IMAGE_PATH.
		Constants.initPaths();

		JPushInterface.init(this);
		SMSSDK.initSDK(this, SMS_APPKEY, SMS_APPSECRET);
		mBMapManager = new BMapManager(this);

		// Destroys any existing configuration first, so the configuration below is the one in
		// effect.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.diskCache(new UnlimitedDiskCache(new File(
								Constants.BASE_CACHE_IMAGE_PATH)))
						.defaultDisplayImageOptions(
								ImageLoaderConfig.initDisplayOptions()).build());
		mImageFetcher = new ImageFetcher(this, 100);
	}

	/** 表情编码到图片的对应，按页顺序 */
	public Map<String, Integer> getEmojiStaticMap() {
		if (mEmojiMap == null) {
			// LinkedHashMap keeps the codes in index order, so page p holds the entries from p*20
			// to p*20+19.
			mEmojiMap = new LinkedHashMap<String, Integer>();
			// Example: i = 7 gives f007, so the key [f007] maps to the drawable named f007;
			// getIdentifier returns 0 when no such drawable exists.
			for (int i = 0; i < EMOJI_NUMBER * EMOJI_PAGES; i++) {
				String name = String.format("f%03d", i);
				mEmojiMap.put("[" + name + "]", getResources().getIdentifier(
						name, "drawable", getPackageName()));
			}
		}
		return mEmojiMap;
	}
}
