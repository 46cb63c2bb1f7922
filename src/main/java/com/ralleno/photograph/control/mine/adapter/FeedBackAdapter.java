/*
 * Feeds a list with feedback messages, drawing each one with one of two row layouts chosen by the
 * item's type. getItemViewType maps type 1 to the feedback_right layout and every other type to
 * feedback_left. getViewTypeCount reports two, so recycled rows are only handed back to items of
 * the same layout. getView inflates or reuses a row, caches its views in a ViewHolder tag, then
 * fills in the time, the text and a rounded icon. refresh swaps the list and asks the list to
 * redraw.
 */
package com.ralleno.photograph.control.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.model.FeedBackData;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
	private Context context;
	private List<FeedBackData> listData;
	/**
	 * Image path for the icon on type-1 rows; when it is blank those rows show the bundled
	 * login_logo drawable instead.
	 */
	private String userIcon;

	private static final int FROM_VIEW_TYPE = 0;
	private static final int TO_VIEW_TYPE = 1;

	public FeedBackAdapter(Context context, List<FeedBackData> listData, String userIcon) {
		super();
		this.context = context;
		this.listData = listData;
		this.userIcon = userIcon;

	}

	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later edits appear on
	 * the next redraw.
	 */
	public void refresh(List<FeedBackData> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must return a value below getViewTypeCount, which is 2; any type other than 1, for example 0
	 * or 2, falls to FROM_VIEW_TYPE.
	 */
	@SuppressLint({ "InflateParams", "InflateParams" })
	@Override
	public int getItemViewType(int position) {
		return listData.get(position).getType() == 1 ? TO_VIEW_TYPE : FROM_VIEW_TYPE;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The view type is chosen first because the list only passes a convertView built for the
		// same type, so its tag holds the matching holder.
		int viewType = getItemViewType(position);
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (viewType == TO_VIEW_TYPE) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.feedback_right, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.cheatContent = (TextView) convertView.findViewById(R.id.cheatContent);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.feedback_left, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.cheatContent = (TextView) convertView.findViewById(R.id.cheatContent);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		}

		holder.time.setText(listData.get(position).getTime());
		holder.cheatContent.setText(listData.get(position).getContent());
		// Type-1 rows show the user's icon; all other rows show the launcher icon.
		if(listData.get(position).getType()==1){
			if (StringUtils.isBlank(userIcon)) {
				holder.icon.setImageResource(R.drawable.login_logo);
			} else {
				// Loads from the getOldWholeUrl address first; if that load fails, the listener
				// below retries with getWholeUrl.
				ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(userIcon), holder.icon, ImageLoaderConfig.initRounderDisplayOptions(180), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Skips the retry when there is no target view or no icon path to build a
						// URL from.
						if (view == null || userIcon == null) {
							return;
						}
						ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(userIcon), (ImageView) view, ImageLoaderConfig.initRounderDisplayOptions(180));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}

		}else{
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_launcher, holder.icon, ImageLoaderConfig.initRounderDisplayOptions(180));
		}

		return convertView;
	}

	/**
	 * Caches one row's views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		TextView time;
		TextView cheatContent;
		ImageView icon;
	}
}
