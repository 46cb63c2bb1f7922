/*
 * Stand-in for Baidu map's engine manager (com.baidu.mapapi.BMapManager), part of a map
 * renderer and search server that cannot be had here. The stand-in map and search need no
 * engine, so it holds nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}
}
