/*
 * Binds comment records to rows in the campaign detail list. initData replaces the whole list
 * reference, so callers must call notifyDataSetChanged afterwards. Rows are recycled through a
 * ViewHolder stored as the view's tag. Each row shows a rounded avatar, the commenter's name, the
 * creation time split into date and time, and the comment text.
 */
package com.ralleno.photograph.control.campaign;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.model.CampaignDetailListData;

import java.util.List;

/**
 * 活动详情的评论适配器
 *
 */
public class CampaignDetailListAdapter extends BaseAdapter {
	
	List<CampaignDetailListData> listData;
	Context context;
	
	public CampaignDetailListAdapter(List<CampaignDetailListData> listData, Context context){
		this.listData = listData;
		this.context = context;
	}
	
	/**
	 * Replaces the reference without notifying. The activity passes a fresh copy and calls
	 * notifyDataSetChanged itself.
	 */
	public void initData(List<CampaignDetailListData> listData){
		this.listData = listData;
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
		// The id is just the row position, so ids are not stable across data swaps.
		return position;
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.campagin_detail_listview_item, null);
			holder.icon =	(ImageView) convertView.findViewById(R.id.campagin_detail_listview_usericon);
			holder.name =	(TextView) convertView.findViewById(R.id.campagin_detail_listview_username);
			holder.date =	(TextView) convertView.findViewById(R.id.campagin_detail_listview_date);
			holder.time =	(TextView) convertView.findViewById(R.id.campagin_detail_listview_time);
			holder.content =	(TextView) convertView.findViewById(R.id.campagin_detail_listview_description);
			//重新设置布局参数（头像尺寸）
			RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The avatar is a square one sixth of the screen width: 1080 px gives 180 px. The size
			// is set only when a row is inflated.
			parmas.width =  Constants.SCREEN_WIDTH/6;
			parmas.height = parmas.width;
			holder.icon.setLayoutParams(parmas);
			
			convertView.setTag(holder);
		}
		else{
			holder =(ViewHolder) convertView.getTag();
		}		
		final String imgurl = listData.get(position).getIcon();
		if(!StringUtils.isBlank(imgurl)){
			// The first attempt uses getOldWholeUrl. On failure, the listener retries the same
			// icon with getWholeUrl on the same view. A blank icon shows the default drawable
			// instead.
			ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(imgurl),holder.icon,
	    			ImageLoaderConfig.initRounderDisplayOptions(180),new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(imgurl),(ImageView)view,ImageLoaderConfig.
				    		initRounderDisplayOptions(180));}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
	    	});
		}else{
			holder.icon.setImageResource(R.drawable.login_logo);
		}
		
		holder.name.setText(listData.get(position).getName());
		String createTime = listData.get(position).getCreateTime();
		// createTime is expected as a date and a time separated by a space. The first token fills
		// date and the second fills time.
		holder.date.setText(createTime.split(" ")[0]);
		holder.time.setText(createTime.split(" ")[1]);
		holder.content.setText(listData.get(position).getContent());
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows are bound without repeated findViewById lookups.
	 */
	class ViewHolder{
		ImageView icon;//头像	
		TextView name;//昵称
		TextView date;//日期
		TextView time;//时间
		TextView content;//评论内容
	}
}
