/*
 * Shows a popup with two buttons, call and cancell, whose taps go to an onTelCallBtnClickListener.
 * Only the (Context, int, int) constructor inflates the phone_call_mode layout and sets focus,
 * outside touch, background and animation; the other constructors pass straight to
 * BasePopupWindow. initViews finds the two buttons and must run before initEvents, which attaches
 * this class as their click handler.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;

public class TelCalllModerBar extends BasePopupWindow implements View.OnClickListener {

	private Button call = null;
	private Button cancell = null;
	private onTelCallBtnClickListener mOnButtonClickListener;

	public TelCalllModerBar() {

	}

	public TelCalllModerBar(int width, int height) {
		super(width, height);
	}

	public TelCalllModerBar(Context context) {
		super(context);
	}

	public TelCalllModerBar(View contentView) {
		super(contentView);

	}

	public TelCalllModerBar(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public TelCalllModerBar(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public TelCalllModerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TelCalllModerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TelCalllModerBar(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.phone_call_mode, null), width, height);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(R.color.blacknine));
		setAnimationStyle(R.style.popup_Animation);
	}

	@Override
	public void onClick(View v) {
		// The view id chooses which listener method runs; any other id falls through to the
		// dismiss below.
		switch (v.getId()) {
		case R.id.call:
			if (mOnButtonClickListener != null) {
				mOnButtonClickListener.onCall();
			}
			break;
		case R.id.cancell:
			if (mOnButtonClickListener != null) {
				mOnButtonClickListener.onCallCancell();
			}
			break;
		default:
			break;
		}
		// Closes the popup after either button, even with no listener set, so onCall or
		// onCallCancell always runs before the dismissal.
		dismiss();

	}

	public interface onTelCallBtnClickListener {
		public void onCall();

		public void onCallCancell();
	}

	public void setOnButtonClickListener(onTelCallBtnClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

	@Override
	public void init() {

	}

	@Override
	public void initViews() {
		call = (Button) findViewById(R.id.call);
		cancell = (Button) findViewById(R.id.cancell);
		// Both buttons pass through CommonUtils.onViewStateChanged right after lookup, before
		// initEvents gives them click handlers.
		CommonUtils.onViewStateChanged(call);
		CommonUtils.onViewStateChanged(cancell);
	}

	@Override
	public void initEvents() {
		call.setOnClickListener(this);
		cancell.setOnClickListener(this);
	}

}
