package com.ralleno.photograph.control.model;

/**
 * Pairs a road name with its integer roadcode. Until set, these are null and 0.
 */
public class AreaItemData {
	String road;
	int roadcode;
	/**
	 * @return the road
	 */
	public String getRoad() {
		return road;
	}
	/**
	 * @param road the road to set
	 */
	public void setRoad(String road) {
		this.road = road;
	}
	/**
	 * @return the roadcode
	 */
	public int getRoadcode() {
		return roadcode;
	}
	/**
	 * @param roadcode the roadcode to set
	 */
	public void setRoadcode(int roadcode) {
		this.roadcode = roadcode;
	}

}
