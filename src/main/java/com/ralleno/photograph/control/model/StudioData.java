/*
 * Bean for a studio shown in chat: its id, logo and name, with no checks.
 */
package com.ralleno.photograph.control.model;

/**
 * 聊天影楼
 */
public class StudioData {
	private int id;
	private String logo;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
