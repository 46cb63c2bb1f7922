/*
 * Stand-in for Baidu map's view controller (com.baidu.mapapi.map.MapController), part of a map
 * renderer that cannot be had here. It records the zoom level, the centre and whether clicks
 * are on; animateTo moves the centre at once.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private float zoom = 12f;
	private GeoPoint center;
	private boolean clickEnabled = true;

	MapController() {
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void enableClick(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void animateTo(GeoPoint point) {
		this.center = point;
	}

	public void setCenter(GeoPoint point) {
		this.center = point;
	}
}
