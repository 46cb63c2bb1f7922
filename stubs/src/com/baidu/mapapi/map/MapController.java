/*
 * Stand-in for Baidu map's view controller (com.baidu.mapapi.map.MapController), part of a map
 * renderer that cannot be had here. It keeps the zoom level (3 to 19), the centre and whether
 * clicks are on, and redraws its MapView when they change; animateTo moves the centre at once.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	/** Where a map starts before anything centres it, as Baidu's does: Beijing. */
	static final GeoPoint DEFAULT_CENTER = new GeoPoint(39915000, 116404000);

	private final MapView mapView;
	private float zoom = 12f;
	private GeoPoint center = DEFAULT_CENTER;
	boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		this.zoom = Math.max(3f, Math.min(19f, zoom));
		mapView.invalidate();
	}

	public void enableClick(boolean enabled) {
		this.clickEnabled = enabled;
	}

	/**
	 * Jumps straight to the point, where Baidu's animateTo moves the map there with an animation.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			this.center = point;
			mapView.requestLayout();
			mapView.invalidate();
		}
	}

	float getZoom() {
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}
}
