/*
 * An abstract PopupWindow that runs the subclass setup hooks only in the constructors that receive
 * a content view. The hooks run inside the base constructor, before subclass field initializers
 * and constructor bodies, so they must not rely on fields the subclass sets itself. Constructors
 * without a content view run no hooks, and findViewById throws until a content view is set.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗基类：有内容View时依次调用 init、initViews、initEvents
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow() {
		super();
	}

	public BasePopupWindow(int width, int height) {
		super(width, height);
	}

	public BasePopupWindow(Context context) {
		super(context);
	}

	public BasePopupWindow(View contentView) {
		super(contentView);
		initAll();
	}

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initAll();
	}

	public BasePopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		initAll();
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initAll() {
		init();
		initViews();
		initEvents();
	}

	public abstract void init();

	public abstract void initViews();

	public abstract void initEvents();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
}
