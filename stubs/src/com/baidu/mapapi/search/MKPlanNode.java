/*
 * Stand-in for Baidu map's route end point (com.baidu.mapapi.search.MKPlanNode), part of a
 * search server that cannot be had here.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;
}
