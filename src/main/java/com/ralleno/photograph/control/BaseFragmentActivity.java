/*
 * FragmentActivity base that only caches the application, cast to BaseApplication, in onCreate;
 * subclasses reach shared state through mApplication after calling super.onCreate.
 */
package com.ralleno.photograph.control;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的页面基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected BaseApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
	}
}
