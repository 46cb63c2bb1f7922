/*
 * Stand-in for Baidu map's driving or walking plan (com.baidu.mapapi.search.MKRoutePlan), part
 * of a search server that cannot be had here. It holds the routes of one plan; the stand-in
 * search gives it one.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
