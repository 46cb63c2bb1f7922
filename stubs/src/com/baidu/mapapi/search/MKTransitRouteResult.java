/*
 * Stand-in for Baidu map's transit route result (com.baidu.mapapi.search.MKTransitRouteResult),
 * part of a search server that cannot be had here. It holds the start node and the plans found.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {

	private final MKPlanNode start;
	private final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		this.start = start;
		plans.add(plan);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
