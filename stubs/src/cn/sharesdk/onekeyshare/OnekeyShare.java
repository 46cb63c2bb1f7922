/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), a social
 * share service that cannot be had here. show() opens a panel of the platforms that work
 * without an account on this device: short message and e-mail. Picking one hands the text to
 * the device's messaging or mail app and answers complete; with no text, or no app to take it,
 * it answers error; the panel's cancel answers cancel. Answers come on the main thread.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	/**
	 * Only short message and e-mail are offered here, where the real OnekeyShare panel lists every
	 * platform the app has set up.
	 */
	private static final String[] PLATFORMS = { "ShortMessage", "Email" };
	private static final String[] LABELS = { "短信", "邮件" };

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

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, new Platform(PLATFORMS[which]));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(new Platform(PLATFORMS[0]), Platform.ACTION_SHARE);
						}
					}
				}).show();
	}

	private void share(Context context, Platform platform) {
		if (text == null || text.trim().length() == 0) {
			fail(platform, "nothing to share");
			return;
		}
		Intent intent;
		if ("Email".equals(platform.getName())) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body",
					text);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			fail(platform, "no app to share by " + platform.getName());
			return;
		}
		Log.i("OnekeyShare", "shared by " + platform.getName() + ": " + text);
		if (callback != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("text", text);
			callback.onComplete(platform, Platform.ACTION_SHARE, res);
		}
	}

	private void fail(Platform platform, String why) {
		if (callback != null) {
			callback.onError(platform, Platform.ACTION_SHARE, new Throwable(why));
		}
	}
}
