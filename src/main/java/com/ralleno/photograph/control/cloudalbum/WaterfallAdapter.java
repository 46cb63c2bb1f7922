/*
 * Turns a list of PlatformListData into rows with a cover image, a category icon, a name and an
 * agree count. Tapping a cover opens PlatformAlbumDetailActivity and passes the album's name and
 * cloudalbumId as the "name" and "id" extras that screen reads. initData only replaces the list
 * reference and does not call notifyDataSetChanged.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.content.Context;
import android.content.Intent;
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
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.model.PlatformListData;

import java.util.List;

public class WaterfallAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports zero rows, so getView is never reached.
	 */
	List<PlatformListData> list;

	Context context;

	public WaterfallAdapter(List<PlatformListData> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void initData(List<PlatformListData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.platform_listview_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.platform_listview_cover);
			holder.lable = (ImageView) convertView.findViewById(R.id.platform_listview_lable);
			holder.name = (TextView) convertView.findViewById(R.id.platform_listview_name);
			holder.agree = (TextView) convertView.findViewById(R.id.platform_listview_agree);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The cover URL is built with getOldWholeUrl. A blank result skips loading and shows the
		// default drawable instead.
		String cover = ImageUtils.getOldWholeUrl(list.get(position).getCover());
		if (!StringUtils.isBlank(cover)) {
			try {
				final Holder finalHolder = holder;
				ImageLoader.getInstance().displayImage(cover, holder.cover, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
						// Every failure is logged. An out-of-memory failure also clears the memory
						// and disk caches and requests garbage collection, and then, whatever the
						// failure type, the cover is retried once with getWholeUrl.
						CommonUtils.L(WaterfallAdapter.class.getSimpleName(), "failReason---" + failReason.getType());
						String message = null;
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							message = "内存不足";
							CommonUtils.L(WaterfallAdapter.class.getSimpleName(), "OUT_OF_MEMORY---" + message);
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
							ImageLoader.getInstance().clearDiscCache();
							System.gc();
							break;

						case UNKNOWN:
							message = "Unknown error";
							CommonUtils.L(WaterfallAdapter.class.getSimpleName(), "UNKNOWN---" + message);
							break;

						default:
							break;
						}
						// Uses the holder and position captured when this row was bound.
						ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(list.get(position).getCover()), finalHolder.cover);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			} catch (Exception e) {
				// If displayImage itself throws, the caches are cleared and garbage collection
				// requested, and the row keeps whatever cover it already had.
				CommonUtils.L(WaterfallAdapter.class.getSimpleName(), "内存溢出OOM》》已手动释放");
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearDiscCache();
				System.gc();
			}
		} else {
			/** 设置imageview拉伸填满控件 */
			holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.cover.setImageResource(R.drawable.image_default);
		}
		// A null or empty label list shows the record icon. Otherwise only the first label's id
		// chooses the icon.
		if (list.get(position).getLabel() == null || list.get(position).getLabel().size() == 0) {
			holder.lable.setImageResource(R.drawable.myalbum_recordicon);
		} else {
			switch (list.get(position).getLabel().get(0).getId()) {
			case 1:
				holder.lable.setImageResource(R.drawable.myalbum_weddingicon);
				break;
			case 2:
				holder.lable.setImageResource(R.drawable.myalbum_childicon);
				break;
			case 8:
				holder.lable.setImageResource(R.drawable.myalbum_describeicon);
				break;
			case 12:
				holder.lable.setImageResource(R.drawable.myalbum_advicon);
				break;
			case 13:
				holder.lable.setImageResource(R.drawable.myalbum_familyicon);
				break;
			case 14:
				holder.lable.setImageResource(R.drawable.myalbum_recordicon);
				break;

			default:
				break;
			}
		}
		holder.name.setText(list.get(position).getName());
		// Concatenating with "" makes a String, so setText(CharSequence) runs; passing the int
		// directly would call setText(int), which treats the number as a string resource id.
		holder.agree.setText("" + list.get(position).getAgreenum());
		// The listener is set again on every bind, so a recycled row opens the album at its
		// current position.
		holder.cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, PlatformAlbumDetailActivity.class).putExtra("name", list.get(position)
						.getName()).putExtra("id", list.get(position).getCloudalbumId()));
			}
		});
		return convertView;
	}

}
