/*
 * A GridView that measures all of its rows instead of scrolling. Its height spec is AT_MOST with
 * Integer.MAX_VALUE >> 2, the largest size a measure spec's size bits can hold.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在滚动容器里的GridView，展开全部高度
 */
public class AbGridView extends GridView {

	public AbGridView(Context context) {
		super(context);
	}

	public AbGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
