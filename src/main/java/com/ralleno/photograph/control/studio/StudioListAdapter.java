/*
 * Binds a list of AddressItemData to studio_listview_item rows and reuses row views through a
 * ViewHolder stored in each view's tag. initData swaps in a new list reference and notifies the
 * view; count, items and ids all come from that list, with the position used as the id. Each row
 * shows the distance to one decimal place, the rating, name, series content and address. The
 * thumbnail loads from the old-style URL first, falls back to the new-style URL on failure, and
 * uses a default drawable when there is no thumbnail.
 */
package com.ralleno.photograph.control.studio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.model.AddressItemData;

import java.util.List;

/**
 * 影楼列表适配器
 */
public class StudioListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so rows the caller appends appear after notifyDataSetChanged.
	 */
	List<AddressItemData> listData;
	Context context;
	boolean isArrowVisible;
	private int getViewCount = 1;
	
	/**
	 * isArrowVisible fixes, for the adapter's lifetime, whether every row shows its arrow icon.
	 */
	public StudioListAdapter(boolean isArrowVisible,List<AddressItemData> listDataL,Context context) {
		this.isArrowVisible=isArrowVisible;
		this.listData = listDataL;
		this.context=context;
	}

	public void initData(List<AddressItemData> listDataL) {
		this.listData = listDataL;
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
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// getViewCount only counts getView calls for the log.
		CommonUtils.L("TAG", "StudioListAdapter===getview>>>>>>>>>>>>" + getViewCount++);
		// A new row is inflated only when there is no view to reuse; a reused view already carries
		// its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.studio_listview_item, null);
			holder.logo= (ImageView) convertView.findViewById(R.id.studio_listview_item_logo);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.studio_listview_item_ratingbar);
			holder.arrow=(ImageView) convertView.findViewById(R.id.studio_listview_item_arrow);
			holder.name = (TextView) convertView
					.findViewById(R.id.studio_listview_item_name);
			holder.campagin= (TextView) convertView
					.findViewById(R.id.studio_listview_item_campagin);
			holder.area = (TextView) convertView
					.findViewById(R.id.studio_listview_item_area);
			holder.distance = (TextView) convertView
					.findViewById(R.id.studio_listview_item_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (listData.size()>0) {
			Double distance=listData.get(position).getDistance();
			// A negative distance leaves the text empty; 2.36, for example, is shown as "2.4km".
			if(distance>=0){
				String distanceText=String.format("%.1f", distance);
				
				holder.distance.setText(distanceText+"km");
			}else{
				holder.distance.setText("");
			}
			
			if(isArrowVisible){
				holder.arrow.setVisibility(View.VISIBLE);
			}else{
				holder.arrow.setVisibility(View.GONE);
			}
			final String image=listData.get(position).getThumbnail();
			if(!StringUtils.isEmpty(image)){
				// A final copy of the holder lets the listener set the same ImageView on fallback.
				final ViewHolder  holder1 = holder;
				ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(image), holder.logo,new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// 旧地址加载失败时改用新地址
						ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(image), holder1.logo);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}});
			}else{
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.default_new_photo, holder.logo);
			}
			holder.ratingBar.setRating(listData.get(position).getStar());
			holder.name.setText(listData.get(position).getCompany());
			holder.campagin.setText(listData.get(position).getSeriesContent());
			holder.area.setText(listData.get(position).getAddress());

		}
		return convertView;
	}

	/**
	 * Caches the row's child views so a reused row skips findViewById.
	 */
	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView level;
		TextView area;
		TextView distance;
		ImageView arrow;//箭头图标
		RatingBar ratingBar;
		TextView  campagin;
	}

	
}
