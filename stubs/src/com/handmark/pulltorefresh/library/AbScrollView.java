/*
 * Part of the small replacement for the modified PullToRefresh library: the ScrollView that
 * PullToRefreshScrollView wraps.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AbScrollView extends ScrollView {

	public AbScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
