/*
 * Lays out every item of a BaseAdapter as a child row of a LinearLayout, building all rows at once
 * instead of recycling them. setAdapter fills the rows immediately. addMoreViews later appends
 * only rows for items the adapter gained since then, using position to remember how many are
 * already shown. Each row gets its own click listener that forwards the row, its item and its
 * index to the OnItemClickListener, if one is set.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {

	static final String LOG_TAG = "LinearLayoutForListView";
	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	/**
	 * Count of adapter items already turned into rows; addMoreViews starts from this index.
	 */
	private int position;

	public interface OnItemClickListener {
		void onItemClicked(View v, Object o, int position);
	}

	public void fillLinearLayout() {
		final int count = adapter.getCount();
		// Recorded up front so a later addMoreViews skips these rows, e.g. a count of 5 makes it
		// begin at index 5.
		position = count;
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, null);
			final int index = i;
			// Item and index are captured as finals when the row is built, so each click reports
			// its own row's values and not the loop's last ones.
			final Object obj = adapter.getItem(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClicked(v, obj, index);
					}
				}
			});
			this.addView(v, i);
		}
		Log.v("countTAG", "" + count);
	}

	/**
	 * Appends rows for adapter items from index position up to the adapter's current count,
	 * placing each at its adapter index, and moves position past them.
	 */
	public void addMoreViews() {
		for (int i = position; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			final int index = i;
			final Object obj = adapter.getItem(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClicked(v, obj, index);
					}
				}
			});
			this.addView(v, i);
		}
		position = adapter.getCount();
	}

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;
		this.fillLinearLayout();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
