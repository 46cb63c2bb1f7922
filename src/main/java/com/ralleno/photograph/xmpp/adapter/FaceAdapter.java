/*
 * Builds one page of the emoji grid. getCount reports EMOJI_NUMBER picture cells plus one trailing
 * delete cell, getItemViewType tells the two apart, and getView creates or recycles a TextView or
 * an ImageView to match. Picture ids come from a flat list copied once from the application's
 * emoji map, and getItem turns the page and the cell position into an index into that list. On the
 * last page, cells past the end of the list render with no image.
 */
package com.ralleno.photograph.xmpp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ralleno.photograph.control.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情：前 BaseApplication.EMOJI_NUMBER 格为表情图片，第 EMOJI_NUMBER 格为删除键。
 * 第 page 页第 position 格的表情是表情表中的第 page * EMOJI_NUMBER + position 个。
 */
public class FaceAdapter extends BaseAdapter {
	private static final int TYPE_FACE = 0;
	private static final int TYPE_DELETE = 1;

	private Context mContext;
	private int currentPage;
	/**
	 * Filled in the order the map's values() yields them, so the cell order follows that iteration
	 * order.
	 */
	private List<Integer> faceIds = new ArrayList<Integer>();
	/**
	 * Fixed cell height of 45 dp, converted to pixels once; for example, 90 px at density 2.
	 */
	private int cellHeight;

	public FaceAdapter(Context context, int page, BaseApplication application) {
		this.mContext = context;
		this.currentPage = page;
		faceIds.addAll(application.getEmojiStaticMap().values());
		cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				45, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return BaseApplication.EMOJI_NUMBER + 1;
	}

	/** 表情图片资源 id；删除键或超出表情表的格为 null */
	@Override
	public Object getItem(int position) {
		if (position >= BaseApplication.EMOJI_NUMBER) {
			return null;
		}
		// Example: with EMOJI_NUMBER 20, page 2 cell 5 gives index 45, and if the list holds only
		// 43 ids the result is null.
		int index = currentPage * BaseApplication.EMOJI_NUMBER + position;
		return index < faceIds.size() ? faceIds.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two type constants, so the list only hands back a convertView of the same
		// kind, which keeps the casts in getView valid.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == BaseApplication.EMOJI_NUMBER ? TYPE_DELETE : TYPE_FACE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_DELETE) {
			TextView delete = (TextView) convertView;
			if (delete == null) {
				delete = new TextView(mContext);
				delete.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
				delete.setGravity(Gravity.CENTER);
				delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				delete.setTextColor(Color.DKGRAY);
				delete.setText("删除");
			}
			return delete;
		}
		ImageView face = (ImageView) convertView;
		if (face == null) {
			face = new ImageView(mContext);
			face.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
			face.setScaleType(ScaleType.CENTER_INSIDE);
		}
		Integer resId = (Integer) getItem(position);
		// A null or zero id clears the recycled image, so a reused cell never keeps an emoji from
		// another position.
		if (resId != null && resId != 0) {
			face.setImageResource(resId);
		} else {
			face.setImageDrawable(null);
		}
		return face;
	}
}
