/*
 * Offers a popup with two buttons for choosing a photo source, camera or album, and reports the
 * choice to an onTakePhotoModeBtnClickListener. The (Context, int, int) constructor inflates the
 * take_photo_mode layout and sets focus, outside touch, background and animation; the other
 * constructors pass straight to BasePopupWindow. initViews finds both buttons and must run before
 * initEvents, which makes this class their click handler.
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

public class TakePhotoModeBar extends BasePopupWindow implements View.OnClickListener {

	private onTakePhotoModeBtnClickListener mOnButtonClickListener;
	private Button mTakeFromCameraBtn = null;
	private Button mTakeFromAlbumBtn = null;

	public TakePhotoModeBar() {
	}

	public TakePhotoModeBar(int width, int height) {
		super(width, height);
	}

	public TakePhotoModeBar(Context context) {
		super(context);
	}

	public TakePhotoModeBar(View contentView) {
		super(contentView);

	}

	public TakePhotoModeBar(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public TakePhotoModeBar(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public TakePhotoModeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TakePhotoModeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TakePhotoModeBar(Context context, int width ,int height){
		super(LayoutInflater.from(context).inflate(R.layout.take_photo_mode, null), width, height);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(R.color.blacknine));
		setAnimationStyle(R.style.popup_Animation);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo_mode_from_camera:
			if (mOnButtonClickListener != null)
				mOnButtonClickListener.onFromCameraBtnClick();
			break;
		case R.id.take_photo_mode_from_album:
			if (mOnButtonClickListener != null)
				mOnButtonClickListener.onFromAlbumBtnClick();
			break;
		default:
			break;
		}
		// Dismisses after every tap, whether or not a listener is set, so a listener does not need
		// to close the popup itself.
		dismiss();

	}

	public interface onTakePhotoModeBtnClickListener {
		public void onFromCameraBtnClick();

		public void onFromAlbumBtnClick();
	}

	/**
	 * Only one listener is kept: a later call replaces the earlier one, and null stops forwarding.
	 */
	public void setOnButtonClickListener(onTakePhotoModeBtnClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

	@Override
	public void init() {

	}

	@Override
	public void initViews() {
		mTakeFromAlbumBtn = (Button) findViewById(R.id.take_photo_mode_from_album);
		mTakeFromCameraBtn = (Button) findViewById(R.id.take_photo_mode_from_camera);
		// Each button goes through CommonUtils.onViewStateChanged once it is found, before any
		// click handler is attached in initEvents.
		CommonUtils.onViewStateChanged(mTakeFromAlbumBtn);
		CommonUtils.onViewStateChanged(mTakeFromCameraBtn);
	}

	@Override
	public void initEvents() {
		mTakeFromAlbumBtn.setOnClickListener(this);
		mTakeFromCameraBtn.setOnClickListener(this);
	}

}
