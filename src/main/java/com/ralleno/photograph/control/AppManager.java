/*
 * Keeps a process-wide record of started activities. addActivity pushes each one onto a static
 * stack, and AppExit finishes every entry that is not already finishing and then empties the
 * stack.
 */
package com.ralleno.photograph.control;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 页面栈管理
 */
public class AppManager {

	/**
	 * Static, so the stack is shared by all callers and keeps its activities until AppExit clears
	 * it.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 关闭所有页面 */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
