/*
 * Stand-in for Baidu map's user-position overlay (com.baidu.mapapi.map.MyLocationOverlay), part
 * of a map renderer that cannot be had here. It keeps the location data, marker, mode and
 * compass setting it is given; its MapView draws the marker (or a dot) on the location.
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
		mapView.invalidate();
	}

	/** The location last given to setData, or null. */
	public LocationData getMyLocation() {
		return data;
	}

	/**
	 * Only sets a flag here, so no compass is drawn, unlike Baidu's overlay.
	 */
	public void enableCompass() {
		compass = true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	Drawable getMarker() {
		return marker;
	}
}
