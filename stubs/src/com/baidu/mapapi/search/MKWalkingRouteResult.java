/*
 * Stand-in for Baidu map's walking route result (com.baidu.mapapi.search.MKWalkingRouteResult), part
 * of a search server that cannot be had here. It holds the start node and the plans found.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKWalkingRouteResult {

	private final MKPlanNode start;
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		plans.add(plan);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
