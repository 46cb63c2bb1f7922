/*
 * Static helpers for logging, toasts, device info, press feedback, dialogs and sharing. Each of
 * the three dialog kinds keeps at most one live instance in a static field. Every show call hides
 * the previous instance first, and every hide swallows the dismiss error raised when the owning
 * page is gone, then clears the field. showMsgDialog and showOneDialog both use buildMsgDialog and
 * differ only in whether the second button is kept. Dialog width is taken from
 * Constants.SCREEN_WIDTH, so that value should be set before any dialog is shown.
 */
package com.ralleno.photograph.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.share.MyShareCallBack;

import java.util.UUID;

/**
 * 通用工具：日志、提示、加载框、消息框、分享
 */
public class CommonUtils {

	/**
	 * Only L checks this flag; E always logs.
	 */
	private static final boolean DEBUG = true;
	private static Dialog mLoadingDialog;
	private static Dialog mMsgDialog;
	private static Dialog mOneDialog;

	public static void L(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into the text null, so Log never receives null.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void E(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String newRandomUUID() {
		// A random UUID with its four hyphens removed, leaving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getDeviceInfo(Context context) {
		return "model:" + Build.MODEL + ";sdk:" + Build.VERSION.SDK_INT
				+ ";release:" + Build.VERSION.RELEASE + ";version:"
				+ getVerName(context);
	}

	public static String getVerName(Context context) {
		try {
			// A missing package gives an empty version name, so getDeviceInfo still returns a
			// complete string.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isSdCardExsit() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 按下时变暗 */
	public static void onViewStateChanged(View view) {
		if (view == null) {
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only alpha changes, and onTouch returns false, so the view's own click handling
				// still runs. CANCEL also restores alpha, so dragging off the view does not leave
				// it dimmed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
				return false;
			}
		});
	}

	/** 加载框 */
	public static void showloadingDialog(Context context, String msg) {
		// Hiding first keeps only one loading dialog alive and drops any stale one left by an
		// earlier page.
		hideLoadingDialog();
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_loading_dialog, null);
		TextView msgTV = (TextView) view.findViewById(R.id.loading_dialog_msg);
		msgTV.setText(msg);
		mLoadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key can close it, but a tap outside cannot.
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(view);
		mLoadingDialog.show();
	}

	public static void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				// 所属页面已关闭
			}
			mLoadingDialog = null;
		}
	}

	/** 确认框：点"是"关闭后执行 yesListener，"否"只关闭 */
	public static void showMsgDialog(Context context, boolean isTipsShow,
			String tipsStr, String msg, View.OnClickListener yesListener) {
		hideMsgDialog();
		mMsgDialog = buildMsgDialog(context, isTipsShow, tipsStr, msg,
				yesListener, true);
	}

	public static void hideMsgDialog() {
		if (mMsgDialog != null) {
			try {
				mMsgDialog.dismiss();
			} catch (Exception e) {
				// 所属页面已关闭
			}
			mMsgDialog = null;
		}
	}

	/** 只有一个按钮的提示框 */
	public static void showOneDialog(Context context, boolean isTipsShow,
			String msg, View.OnClickListener yesListener) {
		hideOneDialog();
		mOneDialog = buildMsgDialog(context, isTipsShow, "", msg, yesListener,
				false);
	}

	public static void hideOneDialog() {
		if (mOneDialog != null) {
			try {
				mOneDialog.dismiss();
			} catch (Exception e) {
				// 所属页面已关闭
			}
			mOneDialog = null;
		}
	}

	private static Dialog buildMsgDialog(Context context, boolean isTipsShow,
			String tipsStr, String msg, View.OnClickListener yesListener,
			boolean withNo) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_msg_dialog, null);
		TextView tipsTV = (TextView) view
				.findViewById(R.id.common_msg_dialog_tips);
		TextView msgTV = (TextView) view.findViewById(R.id.common_msg_dialog_msg);
		TextView yesTV = (TextView) view.findViewById(R.id.common_msg_dialog_yes);
		TextView noTV = (TextView) view.findViewById(R.id.common_msg_dialog_no);
		final Dialog dialog = new Dialog(context, R.style.msg_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog takes four fifths of the screen width; with the default width of 480 pixels
		// that is 384.
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				Constants.SCREEN_WIDTH * 4 / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (isTipsShow) {
			tipsTV.setVisibility(View.VISIBLE);
			tipsTV.setText(tipsStr);
		} else {
			tipsTV.setVisibility(View.GONE);
		}
		msgTV.setText(msg);
		final View.OnClickListener yes = yesListener;
		yesTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. A null listener makes the
				// button simply close the dialog.
				dialog.dismiss();
				if (yes != null) {
					yes.onClick(v);
				}
			}
		});
		if (withNo) {
			noTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			// A single-button dialog hides the second button entirely rather than leaving it
			// without a handler.
			noTV.setVisibility(View.GONE);
		}
		dialog.show();
		return dialog;
	}

	/** 一键分享，结果由 MyShareCallBack 送回 handler */
	public static void showShare(Context context, Handler handler, String text) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(context.getString(R.string.share));
		oks.setText(text);
		oks.setCallback(new MyShareCallBack(handler));
		oks.show(context);
	}
}
