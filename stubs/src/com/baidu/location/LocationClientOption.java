/*
 * Stand-in for Baidu's location options (com.baidu.location.LocationClientOption). The stand-in
 * client reads none of them.
 */
package com.baidu.location;

public class LocationClientOption {

	String coorType = "gcj02";

	/**
	 * Empty setters drop their value; Baidu's class stores each option.
	 */
	public void setAddrType(String addrType) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}

	public void setProdName(String prodName) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setPoiDistance(float distance) {
	}

	public void disableCache(boolean disable) {
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPoiNumber(int number) {
	}

	public void setScanSpan(int span) {
	}

	public void setPriority(int priority) {
	}
}
