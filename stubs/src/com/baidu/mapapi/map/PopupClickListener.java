/*
 * Stand-in for Baidu map's popup click callback (com.baidu.mapapi.map.PopupClickListener), part
 * of a map renderer that cannot be had here. The app only passes null for it, so it declares
 * nothing.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
}
