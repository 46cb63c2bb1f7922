/*
 * Stand-in for Baidu map's overlay base (com.baidu.mapapi.map.Overlay), part of a map renderer
 * that cannot be had here. It is the element type of MapView.getOverlays(); the stand-in
 * overlays draw nothing.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
