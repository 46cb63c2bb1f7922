/*
 * Shows a popup bar with a text field and a reply button, passes button taps to an
 * onReplyBtnClickListener and lets the caller read the trimmed text. Only the (Context, int, int)
 * constructor inflates the reply layout and sets focus, outside touch, background and animation;
 * the other constructors pass straight to BasePopupWindow. initViews looks up the button and the
 * field, and must run before initEvents, which attaches this class as the button's click handler.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralleno.photograph.R;

public class ReplyEditBar extends BasePopupWindow implements View.OnClickListener {
	private EditText mReplyEdit;
	private Button mReplyBtn;
	private onReplyBtnClickListener mOnButtonClickListener;
	
	
	public ReplyEditBar() {
	}

	public ReplyEditBar(int width, int height) {
		super(width, height);
	}

	public ReplyEditBar(Context context) {
		super(context);
	}

	public ReplyEditBar(View contentView) {
		super(contentView);
	}

	public ReplyEditBar(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public ReplyEditBar(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public ReplyEditBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyEditBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReplyEditBar(Context context, int width ,int height){
		super(LayoutInflater.from(context).inflate(R.layout.reply_edit_bar, null), width, height);
		// Focusable so the edit field inside the popup can receive keyboard input.
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(R.color.lightgray));
		setAnimationStyle(R.style.popup_Animation);
	}
	
	@Override
	public void init() {
		

	}

	@Override
	public void initViews() {
		mReplyBtn = (Button) findViewById(R.id.reply_bar_btn);
		mReplyEdit = (EditText) findViewById(R.id.reply_bar_edit);
	}

	@Override
	public void initEvents() {
		mReplyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_bar_btn:
			// With no listener set the tap is dropped, and the popup stays open either way.
			if (mOnButtonClickListener != null)
				mOnButtonClickListener.onReplyBtnClick();
			break;
		default:
			break;
		}
		
	}
	public interface onReplyBtnClickListener {
		public void onReplyBtnClick();
	}
	
	public void setOnReplyClickListener (onReplyBtnClickListener listener) {
		mOnButtonClickListener = listener;
	}
	
	public String getEditContent () {
		// Trimmed, so a field holding only spaces returns an empty string; needs initViews to have
		// run first.
		return mReplyEdit.getText().toString().trim();
	}

}
