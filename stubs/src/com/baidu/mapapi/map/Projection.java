/*
 * Stand-in for Baidu map's projection (com.baidu.mapapi.map.Projection), part of a map renderer
 * that cannot be had here. It maps points to pixels of the stand-in MapView and back, with the
 * Web Mercator projection at the map's zoom level (256 dp per world at level 0) around the
 * map's centre, which sits in the middle of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** The pixel of the point in the view, written to out (or a new Point when out is null). */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = worldPixels();
		GeoPoint c = mapView.getMapCenter();
		double dx = (mercatorX(point) - mercatorX(c)) * scale;
		double dy = (mercatorY(point) - mercatorY(c)) * scale;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + dx);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 + dy);
		return out;
	}

	/** The point shown at the pixel (x, y) of the view. */
	public GeoPoint fromPixels(int x, int y) {
		double scale = worldPixels();
		GeoPoint c = mapView.getMapCenter();
		double mx = mercatorX(c) + (x - mapView.getWidth() / 2.0) / scale;
		double my = mercatorY(c) + (y - mapView.getHeight() / 2.0) / scale;
		double lon = mx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** The size of the whole world in pixels at the map's zoom level. */
	private double worldPixels() {
		float density = mapView.getResources().getDisplayMetrics().density;
		return 256.0 * density * Math.pow(2, mapView.getZoomLevel());
	}

	/** x in 0..1 from west to east. */
	private static double mercatorX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0;
	}

	/** y in 0..1 from north to south. */
	private static double mercatorY(GeoPoint p) {
		double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, p.getLatitudeE6() / 1E6)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
