/*
 * An area with its id, name and roads. StudioFirstSortAdapter lists the names and
 * StudioSecondSortAdapter lists the roads through getRoad.
 */
package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * 区域及其道路
 */
public class AreaData {
	private int id;
	private String name;
	private List<AreaItemData> roads;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AreaItemData> getRoads() {
		return roads;
	}

	public void setRoads(List<AreaItemData> roads) {
		this.roads = roads;
	}
}
