/*
 * Stand-in for Baidu map's route (com.baidu.mapapi.search.MKRoute), part of a search server
 * that cannot be had here. The stand-in search makes it as a straight line from the start to
 * the end point, of the kind searched for.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	public static final int ROUTE_TYPE_DRIVING = 1;
	public static final int ROUTE_TYPE_WALKING = 2;

	private final GeoPoint start;
	private final GeoPoint end;
	private final int routeType;

	MKRoute(GeoPoint start, GeoPoint end, int routeType) {
		this.start = start;
		this.end = end;
		this.routeType = routeType;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getRouteType() {
		return routeType;
	}

	/** The length in metres. */
	public int getDistance() {
		return MKSearch.metres(start, end);
	}
}
