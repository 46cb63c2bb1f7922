/*
 * Stand-in for Baidu map's marker overlay (com.baidu.mapapi.map.ItemizedOverlay), part of a map
 * renderer that cannot be had here. It keeps its marker and the items added to it; its MapView
 * draws the marker on each item's point and calls onTap(index) when one is tapped, or
 * onTap(point, mapView) for a tap beside them. The hooks handle nothing unless a subclass
 * overrides them.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private final MapView mapView;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	public int size() {
		return items.size();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	Drawable getMarker() {
		return marker;
	}

	/** Called for a tap on the item at index; true means the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called for a tap on the map at the given point; true means the tap was handled. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
