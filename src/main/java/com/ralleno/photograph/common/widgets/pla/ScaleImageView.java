/*
 * ImageView that, once it has a drawable with a positive intrinsic width and is offered a non-zero
 * width, takes that full width and sets its height to keep the drawable's aspect ratio; in every
 * other case it measures as a normal ImageView.
 */
package com.ralleno.photograph.common.widgets.pla;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片比例决定高度的ImageView，宽度铺满
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (d == null || d.getIntrinsicWidth() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Multiplies before dividing to keep integer precision: width 480 and a 300x600 drawable
		// give 480*600/300 = 960.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
