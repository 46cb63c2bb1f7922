/*
 * Part of the small replacement for the modified PullToRefresh library: pull to refresh over
 * an ExpandableListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are dropped here, unlike PullToRefresh, which passes them to the list it builds.
		return new ExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ExpandableListView view = getRefreshableView();
		return view.getChildCount() == 0
				|| (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ExpandableListView view = getRefreshableView();
		int count = view.getCount();
		if (view.getChildCount() == 0 || count == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == count - 1
				&& last.getBottom() <= view.getHeight();
	}
}
