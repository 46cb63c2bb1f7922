/*
 * Stand-in for Baidu map's point (com.baidu.platform.comapi.basestruct.GeoPoint), part of a map
 * renderer and search server that cannot be had here. It holds a latitude and longitude in
 * microdegrees (degrees x 1E6).
 */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint[" + latitudeE6 + "," + longitudeE6 + "]";
	}
}
