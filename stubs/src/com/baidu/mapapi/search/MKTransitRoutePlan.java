/*
 * Stand-in for Baidu map's transit plan (com.baidu.mapapi.search.MKTransitRoutePlan), part of a
 * search server that cannot be had here. The stand-in search makes it as a straight line from
 * the start to the end point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {

	private final GeoPoint start;
	private final GeoPoint end;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	/** The length in metres. */
	public int getDistance() {
		return MKSearch.metres(start, end);
	}
}
