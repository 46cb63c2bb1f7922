/*
 * Stand-in for Baidu map's search client (com.baidu.mapapi.search.MKSearch), part of a search
 * server that cannot be had here. A driving, transit or walking search answers later on the
 * main thread, through the listener given to init, with error code 0 and one plan: a straight
 * route of the kind searched for, from the start node's point to the end node's point. The
 * city names are not used.
 * A search before init, or with a node that has no point, returns -1 and answers nothing.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return listener != null;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (!valid(start, end)) {
			return -1;
		}
		final MKSearchListener l = listener;
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt, MKRoute.ROUTE_TYPE_DRIVING)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (!valid(start, end)) {
			return -1;
		}
		final MKSearchListener l = listener;
		final MKTransitRouteResult result = new MKTransitRouteResult(start,
				new MKTransitRoutePlan(start.pt, end.pt));
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (!valid(start, end)) {
			return -1;
		}
		final MKSearchListener l = listener;
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt, MKRoute.ROUTE_TYPE_WALKING)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}

	/** The great-circle distance between two points in metres. */
	static int metres(GeoPoint a, GeoPoint b) {
		double p1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double p2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dl = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin((p2 - p1) / 2) * Math.sin((p2 - p1) / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	private boolean valid(MKPlanNode start, MKPlanNode end) {
		return listener != null && start != null && end != null && start.pt != null && end.pt != null;
	}
}
