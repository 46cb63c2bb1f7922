/*
 * Two small helpers for the chat screen: a view's on-screen bounds and a short toast.
 */
package com.ralleno.photograph.xmpp.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

/**
 * 聊天页面工具
 */
public class Utils {

	/**
	 * 控件在屏幕上的位置，与 MotionEvent.getRawX()/getRawY() 使用同一坐标系。
	 */
	public static Rect getViewAbsoluteLocation(View view) {
		int[] location = new int[2];
		// getLocationOnScreen gives the top-left corner and width and height complete the
		// rectangle, so Rect.contains can test raw touch coordinates.
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
	}

	/** 短时提示 */
	public static void show(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
