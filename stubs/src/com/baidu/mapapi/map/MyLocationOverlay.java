/*
 * Stand-in for Baidu map's user-position overlay (com.baidu.mapapi.map.MyLocationOverlay), part
 * of a map renderer that cannot be had here. It keeps the location data, marker, mode and
 * compass setting it is given, and draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL
	}

	private final MapView mapView;
	private LocationData data;
	private Drawable marker;
	private LocationMode mode = LocationMode.NORMAL;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
