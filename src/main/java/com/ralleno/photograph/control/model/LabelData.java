/*
 * Bean pairing an album label's numeric id with its labelname text, with no checks on either.
 */
package com.ralleno.photograph.control.model;

/**
 * 相册标签
 */
public class LabelData {
	private int id;
	private String labelname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabelname() {
		return labelname;
	}

	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}
}
