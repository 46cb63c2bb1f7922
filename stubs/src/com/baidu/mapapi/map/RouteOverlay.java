/*
 * Stand-in for Baidu map's route overlay (com.baidu.mapapi.map.RouteOverlay), part of a map
 * renderer that cannot be had here. It keeps the route it is given; its MapView draws it as a
 * line from the route's start to its end.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private final MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		this.route = route;
		mapView.invalidate();
	}

	/** The route given to setData, or null. */
	public MKRoute getRoute() {
		return route;
	}
}
