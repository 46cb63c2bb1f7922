/*
 * Grid adapter that shows each MyGridImageData's image in an inflated cell, reusing convertView
 * and loading through ImageUtils.displayImage; a null list counts as empty.
 */
package com.ralleno.photograph.control.campaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.control.model.MyGridImageData;

import java.util.List;

/**
 * 活动的多图九宫格
 */
public class MyGridImageAdapter extends BaseAdapter {

	private final List<MyGridImageData> mList;
	private final Context mContext;

	public MyGridImageAdapter(List<MyGridImageData> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public MyGridImageData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given. The image view is looked up again on every
		// call, because no view holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.campagin_image_gridview_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.campagin_image_gridview_item_image);
		// A recycled ImageView gets a new request for this position's image, replacing the one it
		// showed before.
		ImageUtils.displayImage(mList.get(position).getImage(), imageView, null);
		return convertView;
	}
}
