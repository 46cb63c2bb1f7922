/*
 * Plain holder for a label, a click listener and a logo bitmap.
 */
package com.ralleno.photograph.control.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
