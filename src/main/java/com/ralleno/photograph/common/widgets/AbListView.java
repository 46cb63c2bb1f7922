/*
 * A ListView that lays out every row at full height instead of scrolling. Its height spec is
 * AT_MOST with the largest size a measure spec can hold.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在滚动容器里的ListView，展开全部高度
 */
public class AbListView extends ListView {

	public AbListView(Context context) {
		super(context);
	}

	public AbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
