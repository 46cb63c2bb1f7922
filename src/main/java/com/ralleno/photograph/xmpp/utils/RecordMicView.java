/*
 * Draws the recording indicator directly on a canvas: a translucent rounded square, a microphone
 * built from a filled body, a stroked U-shaped holder and a stand, six volume bars stacked upward,
 * and a hint line. All geometry is placed on a 16 x 16 grid of the square's side, so the drawing
 * scales with whatever size the layout gives. setVolumeImg is the only input and triggers a redraw
 * only when the level changes.
 */
package com.ralleno.photograph.xmpp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音时显示的话筒与音量条。音量分 0..6 级，由 setVolumeImg 设置，级数越高亮起的音量条越多。
 * 布局中未指定 visibility 时，该控件初始不可见，只在录音时显示。
 */
public class RecordMicView extends View {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/** 音量最高级 */
	private static final int MAX_LEVEL = 6;

	/**
	 * Number of lit bars, kept within 0..MAX_LEVEL by setVolumeImg.
	 */
	private int volumeLevel = 0;
	private Paint panelPaint;
	private Paint micPaint;
	private Paint barOnPaint;
	private Paint barOffPaint;
	private Paint textPaint;
	/**
	 * Pixels per dp, used for the stroke width, the text size and the default measured size.
	 */
	private float density;
	private String tips = "松开发送，移出取消";

	public RecordMicView(Context context) {
		super(context);
		init();
		setVisibility(View.INVISIBLE);
	}

	public RecordMicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordMicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		// Only the visibility attribute is checked, so a layout that sets it explicitly keeps its
		// own value.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "visibility") == null) {
			setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		panelPaint.setColor(Color.argb(0xb0, 0, 0, 0));
		micPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		micPaint.setColor(Color.WHITE);
		micPaint.setStrokeWidth(3 * density);
		barOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barOnPaint.setColor(Color.WHITE);
		barOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barOffPaint.setColor(Color.argb(0x50, 0xff, 0xff, 0xff));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(13 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置音量级别，0 为静音，6 为最大；超出范围的值按 0 或 6 处理。
	 */
	public void setVolumeImg(int level) {
		if (level < 0) {
			level = 0;
		} else if (level > MAX_LEVEL) {
			level = MAX_LEVEL;
		}
		if (level != volumeLevel) {
			volumeLevel = level;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a 160 dp square, for example 480 px at density 3; resolveSize lets an exact or
		// smaller size from the parent win.
		int size = (int) (160 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float side = Math.min(width, height);
		// Nothing is drawn until layout gives the view a size.
		if (side <= 0) {
			return;
		}
		// 居中的圆角底板
		float left = (width - side) / 2;
		float top = (height - side) / 2;
		RectF panel = new RectF(left, top, left + side, top + side);
		float radius = side / 12;
		canvas.drawRoundRect(panel, radius, radius, panelPaint);

		// One grid step, which is 12.5 px when side is 200.
		float unit = side / 16;
		// 话筒：圆角机身、托架和底座
		RectF micBody = new RectF(left + unit * 3, top + unit * 2, left + unit * 6, top + unit * 8);
		canvas.drawRoundRect(micBody, unit * 1.5f, unit * 1.5f, micPaint);
		// The paint switches to stroke for the holder and stand and back to fill afterwards,
		// because the body drawn on the next frame expects fill.
		micPaint.setStyle(Paint.Style.STROKE);
		RectF holder = new RectF(left + unit * 2, top + unit * 4, left + unit * 7, top + unit * 9.5f);
		// Sweeps 0 to 180 degrees, which is the lower half of the oval, forming the U under the
		// body.
		canvas.drawArc(holder, 0, 180, false, micPaint);
		canvas.drawLine(left + unit * 4.5f, top + unit * 9.5f, left + unit * 4.5f, top + unit * 11, micPaint);
		canvas.drawLine(left + unit * 3, top + unit * 11, left + unit * 6, top + unit * 11, micPaint);
		micPaint.setStyle(Paint.Style.FILL);

		// 音量条：自下而上逐级加长，亮起的条数等于音量级别
		float barLeft = left + unit * 9;
		float barBottom = top + unit * 11;
		float barHeight = unit * 0.8f;
		float gap = unit * 0.6f;
		for (int i = 0; i < MAX_LEVEL; i++) {
			float barTop = barBottom - barHeight;
			// Each higher bar is 0.7 units longer, from 1.5 units at the bottom to 5.0 at the top.
			float barRight = barLeft + unit * (1.5f + i * 0.7f);
			// Bars below volumeLevel use the bright paint; for example, level 3 lights the bottom
			// three.
			canvas.drawRect(barLeft, barTop, barRight, barBottom,
					i < volumeLevel ? barOnPaint : barOffPaint);
			barBottom = barTop - gap;
		}

		// 提示文字
		canvas.drawText(tips, left + side / 2, top + unit * 14, textPaint);
	}
}
