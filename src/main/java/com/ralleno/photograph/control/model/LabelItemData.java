/*
 * One shooting category with its id, name and the list of PriceData budget tiers under it; the
 * list is stored by reference.
 */
package com.ralleno.photograph.control.model;

import java.util.List;

/**
 * 拍照分类及其预算
 */
public class LabelItemData {
	private int id;
	private String name;
	private List<PriceData> caPriceList;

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

	public List<PriceData> getCaPriceList() {
		return caPriceList;
	}

	public void setCaPriceList(List<PriceData> caPriceList) {
		this.caPriceList = caPriceList;
	}
}
