/*
 * Plain holder of package-visible TextView, ImageView and RelativeLayout fields, so adapter code
 * in this package can keep a row's looked-up views instead of searching for them again.
 */
package com.ralleno.photograph.control.mine.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChildViewHolder {
	TextView studioName;
	TextView price;
	TextView advancePayment;
	TextView consult;
	ImageView QRcode;
	ImageView noreadPoint;
	ImageView logo;

	TextView text1;
	TextView text2;
	RelativeLayout relative;
}
