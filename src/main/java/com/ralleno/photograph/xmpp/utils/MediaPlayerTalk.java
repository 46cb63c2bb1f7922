/*
 * Plays a recorded .amr voice clip when its ImageView is tapped and animates the speaker icon
 * while it plays. The four-argument constructor only wires a click that sends a new instance,
 * built with the three-argument constructor, to the given Handler. That instance owns a
 * MediaPlayer and replaces the view's click listener, so later taps go to it. Before toggling
 * play, its click calls onCompletion on every other instance in GlobalData.mMediaPlayerTalkList,
 * which stops them and restores their idle icons. The right flag picks the right-side or left-side
 * animation and idle icon.
 */
package com.ralleno.photograph.xmpp.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralleno.photograph.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerTalk implements MediaPlayer.OnCompletionListener {
	private String AmrPath = null;

	private AnimationDrawable animationDrawable;
	private Handler mhandler;
	private boolean isPlaying = false;
	private MediaPlayer mMediaPlayer;
	File file;
	FileInputStream fis;
	public boolean flagPlaying = false;

	private ImageView myview;

	private boolean right;

	public MediaPlayerTalk(ImageView view, final String amrPath,
			Handler handler, final boolean right) {
		this.myview = view;
		setAmrPath(amrPath);
		this.mhandler = handler;
		this.right = right;

		myview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constructing the new instance re-points the view's click listener, so this
				// handler runs only on the first tap.
				Message atalkMessage = mhandler.obtainMessage();
				atalkMessage.obj = new MediaPlayerTalk(myview, getAmrPath(),
						right);
				atalkMessage.sendToTarget();
			}
		});

	}

	public MediaPlayerTalk(final ImageView views, String amrPath,
			final boolean right) {
		this.myview = views;
		this.right = right;
		setAmrPath(amrPath);
		initMediaplayer();
		mMediaPlayer.setOnCompletionListener(this);
		views.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 停止其他正在播放的语音
				 */
				for (MediaPlayerTalk mt : GlobalData.mMediaPlayerTalkList) {
					if (!MediaPlayerTalk.this.equals(mt)
							&& MediaPlayerTalk.this != mt && mt != null) {

						// onCompletion is used here as a stop-and-reset; passing null is harmless
						// because it never reads its argument.
						mt.onCompletion(null);
					}
				}
				if (!isPlaying) {
					playMusic();
					// If the file could not be opened or prepared, flagPlaying stays false, so the
					// icon stays idle and isPlaying is unchanged.
					if (!flagPlaying) return;

					if (right) {
						views.setImageResource(R.drawable.speak_animal_right);
					} else {

						views.setImageResource(R.drawable.speak_animal_left);
					}
					// The cast assumes the animation resource is an AnimationDrawable; any other
					// drawable throws ClassCastException.
					animationDrawable = (AnimationDrawable) views.getDrawable();
					animationDrawable.start();
					isPlaying = true;
				} else {
					// pauseMusic pauses the clip and the icon goes idle. The next tap sees
					// isPlaying false and calls playMusic, which resets the player and starts the
					// clip from the beginning.
					pauseMusic();
					if (right) {
						myview.setImageResource(R.drawable.speaker_4);
					} else {

						myview.setImageResource(R.drawable.speaker_3);
					}
					isPlaying = false;
				}
			}
		});

	}

	public String getAmrPath() {
		return AmrPath;
	}

	public void setAmrPath(String amrPath) {
		this.AmrPath = amrPath;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopMusic();// 播放完毕后停止音乐
		if (right) {
			myview.setImageResource(R.drawable.speaker_4);
		} else {
			myview.setImageResource(R.drawable.speaker_3);
		}
		isPlaying = false;
	}

	private void initMediaplayer() {

		// Releases any previous player before replacing it. The constructor is the only caller, so
		// the field is still null at that point.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
	}

	public void pauseMusic() {
		// Pauses a running clip; otherwise resumes from the paused position.
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
		else
			mMediaPlayer.start();

	}

	public void stopMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
	}

	/**
	 * Must be the last call on this instance, since pauseMusic and playMusic use the player
	 * without a null check.
	 */
	public void destoryMusic() {
		if (mMediaPlayer != null) {

			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}

	public void playMusic() {
		Log.d("playMusic_ArmPath", getAmrPath());
		flagPlaying = false;
		try {

			// reset returns the player to idle, which setDataSource requires, whether it was
			// stopped, paused or finished.
			mMediaPlayer.reset();

			file = new File(getAmrPath());

			fis = new FileInputStream(file);

			mMediaPlayer.setDataSource(fis.getFD());
			// prepare blocks until the file is ready, so start can follow at once.
			mMediaPlayer.prepare();
			mMediaPlayer.start();

			mMediaPlayer.setLooping(false);
			flagPlaying = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
