/*
 * Stand-in for Baidu map's popup (com.baidu.mapapi.map.PopupOverlay), part of a map renderer
 * that cannot be had here. showPopup adds the given view to the MapView as a child standing
 * yOffset pixels above the point, in place of any popup shown before, so it is on screen and
 * can be clicked; hidePop removes it.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private View shown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		shown = view;
		mapView.addPopup(view, point, yOffset);
	}

	public void hidePop() {
		if (shown != null) {
			mapView.removeView(shown);
			shown = null;
		}
	}
}
