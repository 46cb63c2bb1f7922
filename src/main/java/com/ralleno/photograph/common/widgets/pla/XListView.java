/*
 * Waterfall list that holds a single row of two vertical columns, into which ColumnsAdapter places
 * every item of the caller's adapter, so the whole layout scrolls as one tall row. Touch gestures
 * and scroll-idle events decide when to call onRefresh or onLoadMore. startLoadMore records the
 * item count, and stopLoadMore compares the new count against it to set the no-more state and
 * footer text. The caller must call stopLoadMore after each load, because mLoading stays true
 * until then and blocks any further load.
 */
package com.ralleno.photograph.common.widgets.pla;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流列表：把适配器的各项交替放进左右两列，每项保持自己的高度；
 * 滑到底部、在底部上拉或点底部"查看更多"时回调 onLoadMore，
 * 开启下拉刷新时在顶部下拉回调 onRefresh。
 * 一次加载没有带来新的项时，底部显示"没有更多了"，滑到底部不再自动加载（点它仍可再试）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Item i goes to column i % COLUMNS, at index i / COLUMNS within that column.
	 */
	private static final int COLUMNS = 2;
	/**
	 * Vertical finger travel in pixels, from down to up, needed for a gesture to count as a pull.
	 */
	private static final float PULL_DISTANCE = 120f;

	private final TextView mFooter;
	private IXListViewListener mListener;
	private ColumnsAdapter mColumns;
	private boolean mPullLoadEnable;
	private boolean mPullRefreshEnable = true;
	private boolean mLoading;
	private boolean mNoMore;
	/**
	 * Item count captured when a load starts; stopLoadMore treats no growth beyond it as the end
	 * of the data.
	 */
	private int mCountBeforeLoad;
	/**
	 * -1 means no ACTION_DOWN was recorded for the current gesture, so ACTION_UP ignores it.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 24, 0, 24);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, and added in the constructor so it is in place before any adapter is
		// set; it stays hidden until setPullLoadEnable(true).
		addFooterView(mFooter, null, false);
		mFooter.setVisibility(GONE);
		setDivider(null);
		// Called on super so the list listens to its own scroll state; a later
		// ListView.setOnScrollListener call by a caller would replace this listener.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 适配器的各项排成两列，放在列表唯一的一行里 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters the old wrapper's observer, so a replaced adapter no longer refreshes this
		// list.
		if (mColumns != null) {
			mColumns.release();
		}
		mColumns = adapter == null ? null : new ColumnsAdapter(adapter);
		mNoMore = false;
		super.setAdapter(mColumns);
	}

	/** 适配器的项数 */
	public int getItemCount() {
		return mColumns == null ? 0 : mColumns.mItems.getCount();
	}

	/** 瀑布流中没有行号可选，加载更多后保持当前滚动位置 */
	@Override
	public void setSelection(int position) {
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Clearing the no-more state means that turning loading on again, after the list was
		// exhausted, lets idle scrolling at the end trigger loads once more.
		mNoMore = false;
		mFooter.setText("查看更多");
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void stopLoadMore() {
		mLoading = false;
		// Example: 20 items before the load and still 20 after sets mNoMore, shows the no-more
		// text and stops idle-scroll loading; a tap on the footer still reaches startLoadMore.
		mNoMore = getItemCount() <= mCountBeforeLoad;
		mFooter.setText(mNoMore ? "没有更多了" : "查看更多");
	}

	private void startLoadMore() {
		// While a load is in flight this returns at once, so repeated scroll, touch and tap
		// triggers produce only one onLoadMore until stopLoadMore.
		if (!mPullLoadEnable || mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mCountBeforeLoad = getItemCount();
		mFooter.setText("正在加载...");
		mListener.onLoadMore();
	}

	private boolean atEnd() {
		// getCount includes the one row and the footer, so this becomes true once the footer
		// position is on screen, even while the footer is GONE.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null && mDownY >= 0) {
				float dy = ev.getY() - mDownY;
				// With the else-if, a downward pull only refreshes. Example: down at y=300 and up
				// at y=150 gives dy=-150, which is below -120, so with the end in view this calls
				// startLoadMore.
				if (mPullRefreshEnable && getFirstVisiblePosition() == 0
						&& dy > PULL_DISTANCE) {
					mListener.onRefresh();
				} else if (dy < -PULL_DISTANCE && atEnd()) {
					startLoadMore();
				}
			}
			mDownY = -1;
			break;
		}
		// Always handed on to ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle at the end loads only while more data is expected.
		if (scrollState == SCROLL_STATE_IDLE && !mNoMore && atEnd()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 一行两列：第 i 项放进第 i % 2 列。已建好的项在数据变化时原位重新绑定，
	 * 新的项接到列尾，所以列表不会跳动。
	 */
	private class ColumnsAdapter extends BaseAdapter {

		/**
		 * The caller's adapter; XListView.getItemCount reads its count directly.
		 */
		final ListAdapter mItems;
		/**
		 * 3dp margin around each cell, converted to pixels with the screen density.
		 */
		private final int mCellMargin = (int) (3 * getResources().getDisplayMetrics().density);
		/**
		 * Cell views by item position, as last returned by mItems.getView; passed back as
		 * convertView on the next rebind.
		 */
		private final List<View> mCells = new ArrayList<View>();
		/**
		 * Built once on the first getView and returned on every call after that.
		 */
		private LinearLayout mRow;
		/**
		 * Forwards the wrapped adapter's change events, so ListView calls getView again for the
		 * row.
		 */
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		ColumnsAdapter(ListAdapter items) {
			mItems = items;
			mItems.registerDataSetObserver(mObserver);
		}

		void release() {
			mItems.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			// 总是一行，项数在后台线程变化时列表也不会因行数不符而出错
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mRow == null) {
				mRow = new LinearLayout(getContext());
				mRow.setOrientation(LinearLayout.HORIZONTAL);
				mRow.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				for (int c = 0; c < COLUMNS; c++) {
					LinearLayout column = new LinearLayout(getContext());
					column.setOrientation(LinearLayout.VERTICAL);
					// Width 0 with weight 1 splits the row width equally between the columns.
					mRow.addView(column, new LinearLayout.LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1f));
				}
			}
			int count = mItems.getCount();
			for (int i = 0; i < count; i++) {
				// Example: item 5 goes to column 1 at index 2, below items 1 and 3.
				LinearLayout column = (LinearLayout) mRow.getChildAt(i % COLUMNS);
				View old = i < mCells.size() ? mCells.get(i) : null;
				// Passing the previous cell lets the adapter rebind it in place; when the same
				// view comes back, nothing in the layout moves.
				View cell = mItems.getView(i, old, column);
				if (cell == old) {
					continue;
				}
				if (old != null) {
					column.removeView(old);
					mCells.set(i, cell);
				} else {
					mCells.add(cell);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(mCellMargin, mCellMargin, mCellMargin, mCellMargin);
				// Index i / COLUMNS keeps each cell in item order within its column; this relies
				// on the ascending loop having already placed every earlier cell of that column.
				column.addView(cell, i / COLUMNS, lp);
			}
			// When the item count shrank, drops the surplus cells from the end and detaches them
			// from their columns.
			while (mCells.size() > count) {
				View cell = mCells.remove(mCells.size() - 1);
				((ViewGroup) cell.getParent()).removeView(cell);
			}
			return mRow;
		}
	}
}
