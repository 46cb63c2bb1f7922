/*
 * Records microphone audio to a timestamped AMR file, with timing driven by a main-looper Handler.
 * startRecorder posts a repeating progress task and a one-shot maximum-time task, and stop or
 * cancel removes both before releasing the MediaRecorder. The recording flag is the shared state
 * behind every entry point: once it is false, stop, cancel, getAmplitude and the posted tasks do
 * nothing. From the elapsed uptime, stop reports a zero-second success, an error or a rounded
 * duration, while cancel deletes the file without any callback.
 */
package com.ralleno.photograph.xmpp.utils;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 语音录制，录成 AMR 文件保存在 Constants.AmrMedia 下。
 * <p>
 * 结束时通过 ICallback 回报：
 * <ul>
 * <li>onSuccess(文件路径 String, 时长秒数 Integer)：录音完成；不足最短时长时秒数为 0，文件已删除；</li>
 * <li>onProgress(已录时长占最长时长的百分比)：录音中每隔一个间隔回报一次；</li>
 * <li>onError(ICallback.ERROR, 说明)：无法开始录音，或录出的文件无效。</li>
 * </ul>
 * 回调和计时都在主线程上进行。
 */
public class AudioRecorder {

	private static final String TAG = AudioRecorder.class.getSimpleName();

	/** 当前（或最近一次）录音文件 */
	public File files;

	private ICallback callback;
	/** 最长录音时长（毫秒），到时自动结束并回报 */
	private long maxTime;
	/** 最短录音时长（毫秒），不足时回报时长 0 */
	private long minTime;
	/** 音量回报间隔（毫秒） */
	private long interval;

	/**
	 * Non-null only between a successful start and the next releaseRecorder.
	 */
	private MediaRecorder mRecorder;
	private boolean recording = false;
	/**
	 * Taken from SystemClock.uptimeMillis, so changes to the wall clock do not affect the elapsed
	 * time.
	 */
	private long startTime;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param callback
	 *            录音结果回调
	 * @param maxTime
	 *            最长录音时长（毫秒）
	 * @param minTime
	 *            最短录音时长（毫秒）
	 * @param interval
	 *            onProgress 回报间隔（毫秒）
	 */
	public AudioRecorder(ICallback callback, long maxTime, long minTime,
			long interval) {
		this.callback = callback;
		this.maxTime = maxTime;
		this.minTime = minTime;
		this.interval = interval;
	}

	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - startTime;
			// Example: 15 s into a 60 s maximum gives 25. The value is capped at 100 and is 0 when
			// maxTime is not positive.
			int progress = maxTime > 0 ? (int) Math.min(100, elapsed * 100 / maxTime) : 0;
			callback.onProgress(progress);
			// Reposts itself, so progress is reported every interval until stop or cancel removes
			// the task or recording turns false.
			handler.postDelayed(this, interval);
		}
	};

	/** 到达最长时长，自动结束 */
	private Runnable maxTimeTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/** 开始录音；正在录音时先取消上一段 */
	@SuppressLint("SimpleDateFormat")
	public void startRecorder() {
		if (recording) {
			// Cancels rather than stops, so the earlier file is discarded without a report.
			cancel();
		}
		File dir = new File(Constants.AmrMedia);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp in the name keeps two quick recordings from writing to the
		// same file.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		files = new File(dir, timeStamp + "record.amr");
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(files.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.E(TAG, "录音启动失败：" + e);
			// Releases the partly set-up recorder and deletes any empty file before reporting the
			// error; recording stays false.
			releaseRecorder();
			files.delete();
			callback.onError(ICallback.ERROR, "无法录音，请检查麦克风是否可用");
			return;
		}
		// Set only after start succeeds, so after a failed start both stop and cancel return at
		// once.
		recording = true;
		startTime = SystemClock.uptimeMillis();
		handler.postDelayed(progressTask, interval);
		handler.postDelayed(maxTimeTask, maxTime);
	}

	/**
	 * 结束录音并回报结果；没有在录音时什么也不做（因此回调中再次调用 stop 不会重复回报）。
	 */
	public void stop() {
		if (!recording) {
			return;
		}
		// Cleared before the recorder is released, so getAmplitude returns 0 from this point on.
		recording = false;
		handler.removeCallbacks(progressTask);
		handler.removeCallbacks(maxTimeTask);
		long elapsed = SystemClock.uptimeMillis() - startTime;
		boolean stopped = releaseRecorder();
		String path = files.getAbsolutePath();
		// The minimum-length check comes before the release result, so a recording too short for
		// MediaRecorder to stop still reports 0 seconds rather than an error.
		if (elapsed < minTime) {
			// 录音时间太短，不保留文件
			files.delete();
			callback.onSuccess(path, Integer.valueOf(0));
			return;
		}
		if (!stopped || !files.exists() || files.length() == 0) {
			files.delete();
			callback.onError(ICallback.ERROR, "录音失败，请重试");
			return;
		}
		// 四舍五入到秒，且不超过最长时长
		long millis = Math.min(elapsed, maxTime);
		int seconds = (int) ((millis + 500) / 1000);
		callback.onSuccess(path, Integer.valueOf(seconds));
	}

	/** 取消录音，删除文件，不回报 */
	public void cancel() {
		if (!recording) {
			return;
		}
		recording = false;
		handler.removeCallbacks(progressTask);
		handler.removeCallbacks(maxTimeTask);
		releaseRecorder();
		// files is null only if no recording was ever started, which the recording check already
		// rules out here.
		if (files != null) {
			files.delete();
		}
	}

	/** 当前音量 0..32767，取自上次读取以来的最大振幅；不在录音时为 0 */
	public int getAmplitude() {
		if (!recording || mRecorder == null) {
			return 0;
		}
		// A recorder in an unexpected state is reported as silence instead of throwing.
		try {
			return mRecorder.getMaxAmplitude();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 停止并释放 MediaRecorder，返回停止是否成功 */
	private boolean releaseRecorder() {
		boolean stopped = false;
		if (mRecorder != null) {
			try {
				// stop is tried before release so the file is finalized; release runs even when
				// stop fails.
				mRecorder.stop();
				stopped = true;
			} catch (Exception e) {
				// 刚开始就结束时没有有效数据，stop 会抛出异常
				CommonUtils.E(TAG, "录音停止失败：" + e);
			}
			try {
				mRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder = null;
		}
		return stopped;
	}
}
