/*
 * Stand-in for Baidu map's route (com.baidu.mapapi.search.MKRoute), part of a search server
 * that cannot be had here. The stand-in search makes it as a straight line from the start to
 * the end point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint start;
	private final GeoPoint end;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}
}
