/*
 * Declares one callback that receives an int when a view changes.
 */
package com.ralleno.photograph.common.utils;

/**
 * 控制view显示消失
 */
public interface OnViewChangeListener {
	void onViewChange(int arg0);
}
