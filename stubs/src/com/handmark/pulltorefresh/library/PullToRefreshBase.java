/*
 * Small working replacement for the modified Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library), which no registry serves. It wraps a refreshable view
 * between a header and a footer label. A drag down at the top of the view (or up at its end),
 * held past a threshold and released, starts a refresh in that direction as the mode allows;
 * setRefreshing() starts one from the start. Either calls the OnRefreshListener, and
 * onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The labels shown while pulling and refreshing. */
	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private static final float PULL_THRESHOLD_DP = 60f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;
	private CharSequence mLastUpdated;
	private float mDownY;
	private boolean mBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * The ptr attributes in attrs, such as ptrMode, are never read here, unlike PullToRefresh,
	 * which sets its mode and options from them; the mode starts as PULL_FROM_START either way.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = newLabel(context);
		mFooter = newLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(android.view.Gravity.CENTER);
		label.setPadding(0, 16, 0, 16);
		label.setVisibility(GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children inflated from XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allow) {
		mScrollingWhileRefreshing = allow;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * The label is only stored here and shown when the next refresh starts, unlike PullToRefresh,
	 * which sets it on the header and footer at once.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdated = label;
			}
		};
	}

	/** Starts a refresh from the start, as a pull down would. */
	public final void setRefreshing() {
		startRefresh(Mode.PULL_FROM_START);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private void startRefresh(Mode direction) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mCurrentMode = direction;
		TextView label = direction == Mode.PULL_FROM_END ? mFooter : mHeader;
		label.setText(mLastUpdated == null ? "正在加载..." : "正在加载...\n" + mLastUpdated);
		label.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing && !mScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if ((dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart())
					|| (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd())) {
				mBeingDragged = true;
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshing;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - mDownY;
			float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
			mBeingDragged = false;
			if (dy > threshold && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				startRefresh(Mode.PULL_FROM_START);
			} else if (-dy > threshold && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				startRefresh(Mode.PULL_FROM_END);
			}
			return true;
		}
		return true;
	}
}
