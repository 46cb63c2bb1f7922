/*
 * Part of the small replacement for the modified PullToRefresh library: pull to refresh over
 * an AbScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshScrollView extends PullToRefreshBase<AbScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AbScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// Built without attrs, unlike PullToRefresh, which passes them to its ScrollView.
		AbScrollView view = new AbScrollView(context, null);
		view.setId(View.NO_ID);
		return view;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		AbScrollView view = getRefreshableView();
		View child = view.getChildAt(0);
		return child == null
				|| view.getScrollY() >= child.getHeight() - view.getHeight();
	}
}
