/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), a social
 * share service that cannot be had here. show() offers the share as a short-message text and
 * answers through the callback on the main thread: an error when there is no text, else
 * complete.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	private String title;
	private String text;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform platform = new Platform("ShortMessage");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (text == null || text.trim().length() == 0) {
					callback.onError(platform, Platform.ACTION_SHARE,
							new Throwable("nothing to share"));
					return;
				}
				Log.i("OnekeyShare", "share " + title + ": " + text);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("text", text);
				callback.onComplete(platform, Platform.ACTION_SHARE, res);
			}
		});
	}
}
