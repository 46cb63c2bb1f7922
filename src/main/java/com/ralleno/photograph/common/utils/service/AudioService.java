/*
 * Plays looping background music for a slideshow. A start command creates the player once and
 * starts it if it is not already playing. A bound client reaches the instance through AudioBinder
 * and can pause it with onPause, and destroying the service releases the player. The track is
 * BaseApplication's local music path if set, else its friend path, else a bundled raw resource.
 */
package com.ralleno.photograph.common.utils.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseApplication;

import java.io.File;

/**
 * 幻灯片背景音乐：播放相册设定的音乐，没有时播放默认音乐，循环播放
 */
public class AudioService extends Service {

	private static final String TAG = AudioService.class.getSimpleName();
	private final AudioBinder binder = new AudioBinder();
	private MediaPlayer mPlayer;

	public class AudioBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mPlayer == null) {
			mPlayer = createPlayer();
		}
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
		// START_NOT_STICKY means the system does not restart the service after killing it, so
		// music resumes only on a new start command.
		return START_NOT_STICKY;
	}

	private MediaPlayer createPlayer() {
		BaseApplication app = (BaseApplication) getApplication();
		String path = !StringUtils.isBlank(app.mLocalSdMusicPath) ? app.mLocalSdMusicPath
				: app.mFriendSdMusicPath;
		MediaPlayer player = null;
		if (!StringUtils.isBlank(path) && new File(path).isFile()) {
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				player.prepare();
			} catch (Exception e) {
				CommonUtils.E(TAG, "music " + path + " " + e);
				player.release();
				player = null;
			}
		}
		// A blank path, a missing file and an unplayable file all fall back to the bundled track.
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.album_bgmusic);
		}
		if (player != null) {
			player.setLooping(true);
		}
		return player;
	}

	/** 暂停音乐 */
	public void onPause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
