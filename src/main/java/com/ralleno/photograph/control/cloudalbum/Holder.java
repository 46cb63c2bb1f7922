/*
 * Groups two ImageViews and two TextViews in package-visible fields, with no behavior.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
	ImageView cover;
	TextView name;
	TextView agree;
	ImageView lable;
}
