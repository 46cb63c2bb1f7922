/*
 * Stand-in for Baidu map's view (com.baidu.mapapi.map.MapView), part of a map renderer that
 * cannot be had here. It is a plain FrameLayout with no map tiles: it keeps its overlay list and
 * its controller's state, and shows a popup (see PopupOverlay) as a child view in its centre.
 * Like a map it takes all the room it is offered, also when its size is wrap_content.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls = true;
	private boolean paused;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A plain land colour stands for the tiles that are not drawn.
		setBackgroundColor(0xFFEDEAE2);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	void addPopup(View popup) {
		addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
	}

	private static int fill(int spec) {
		if (MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST) {
			return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY);
		}
		return spec;
	}
}
