/*
 * Stand-in for Baidu map's transit route overlay (com.baidu.mapapi.map.TransitOverlay), part of
 * a map renderer that cannot be had here. It keeps the plan it is given; its MapView draws it
 * as a dashed line from the plan's start to its end.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {

	private final MapView mapView;
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
		mapView.invalidate();
	}

	/** The plan given to setData, or null. */
	public MKTransitRoutePlan getPlan() {
		return plan;
	}
}
