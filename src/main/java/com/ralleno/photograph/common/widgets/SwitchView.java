/*
 * A two-half toggle between public and private, built entirely in code through its only
 * constructor. A click anywhere on the view flips mChecked, recolours both halves and then
 * notifies the listener.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公开/私密开关，默认公开
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {

	private static final int ON_COLOR = 0xff3aa0e8;
	private static final int OFF_COLOR = 0xffdddddd;

	/**
	 * True means the left, public half is selected.
	 */
	private boolean mChecked = true;
	private final TextView mOnText;
	private final TextView mOffText;
	private OnCheckedChangeListener mListener;

	public SwitchView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mOnText = newHalf(context, "公开");
		mOffText = newHalf(context, "私密");
		addView(mOnText);
		addView(mOffText);
		setOnClickListener(this);
		changeChecked(mChecked);
		changeTextColor(mChecked);
	}

	private TextView newHalf(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(24, 8, 24, 8);
		return tv;
	}


	/**
	 * Only stores the state: the colours change only through changeChecked and changeTextColor,
	 * and the listener is not told.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	/** 选中的一半高亮 */
	public void changeChecked(boolean checked) {
		mOnText.setBackgroundColor(checked ? ON_COLOR : OFF_COLOR);
		mOffText.setBackgroundColor(checked ? OFF_COLOR : ON_COLOR);
	}

	public void changeTextColor(boolean checked) {
		mOnText.setTextColor(checked ? Color.WHITE : Color.DKGRAY);
		mOffText.setTextColor(checked ? Color.DKGRAY : Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		// These three calls keep the state, background and text colour in step before the listener
		// receives the new value.
		boolean checked = !mChecked;
		setChecked(checked);
		changeChecked(checked);
		changeTextColor(checked);
		if (mListener != null) {
			mListener.onCheckedChanged(checked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}
}
