/*
 * A ViewPager that treats an IllegalArgumentException from the superclass's touch interception as
 * not intercepting. The gesture is then left to the children instead of crashing the page.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager，忽略缩放手势引起的越界异常
 */
public class AbViewPager extends ViewPager {

	public AbViewPager(Context context) {
		super(context);
	}

	public AbViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
