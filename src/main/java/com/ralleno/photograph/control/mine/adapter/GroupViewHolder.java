/*
 * Package-visible holder of TextView and ImageView references that an adapter in this package can
 * keep for each row.
 */
package com.ralleno.photograph.control.mine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
	TextView classify;
	TextView orderNumber;
	TextView auctionShop; // 拍摄店铺
	TextView time;
	TextView price;
	ImageView expandmark;
}
