/*
 * Lists comments in a single row layout, each row with an avatar, name, date, time and comment
 * text. getView inflates a row once, sizes its avatar and caches the views in a ViewHolder tag for
 * reuse. Each row's data is read by position from listData. initData replaces the list and type
 * but does not notify the list, so the caller must call notifyDataSetChanged for the change to be
 * drawn.
 */
package com.ralleno.photograph.control.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.model.NewCommentItemData;

import java.util.List;

public class NewCommentListAdapter extends BaseAdapter {
	int type;

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		TextView content;
		TextView date;
	}

	Context context;
	List<NewCommentItemData> listData;

	public NewCommentListAdapter(List<NewCommentItemData> listData, Context context, int type) {
		super();
		this.listData = listData;
		this.context = context;
		this.type = type;
	}

	public void initData(List<NewCommentItemData> listData, int type) {
		this.listData = listData;
		this.type = type;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.campagin_detail_listview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.campagin_detail_listview_usericon);
			holder.name = (TextView) convertView.findViewById(R.id.campagin_detail_listview_username);
			holder.time = (TextView) convertView.findViewById(R.id.campagin_detail_listview_time);
			holder.content = (TextView) convertView.findViewById(R.id.campagin_detail_listview_description);
			holder.date = (TextView) convertView.findViewById(R.id.campagin_detail_listview_date);
			RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The avatar is square, a sixth of the screen wide: for a width of 1080 this is 1080 /
			// 6 = 180 pixels each way.
			parmas.width = Constants.SCREEN_WIDTH / 6;
			parmas.height = parmas.width;
			holder.icon.setLayoutParams(parmas);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL is built by replacing the # placeholder in the template with the item's
		// image name.
		ImageLoader.getInstance().displayImage("http://images.example/staticmedia/images/#".replace("#", listData.get(position).getImage()),holder.icon);
		holder.name.setText(listData.get(position).getName());
		
		// createTime must hold a date and a time separated by a space, because index 1 of the
		// split is read. When createTime is blank, a recycled row keeps the date and time of its
		// previous item.
		if (!StringUtils.isBlank(listData.get(position).getCreateTime())) {
			holder.date.setText(listData.get(position).getCreateTime().split(" ")[0]);
			holder.time.setText(listData.get(position).getCreateTime().split(" ")[1]);
		}
		

		// When the comment is empty, the text view is not touched, so a recycled row still shows
		// the earlier item's text.
		if (!StringUtils.isEmpty(listData.get(position).getComment())) {

			holder.content.setText(listData.get(position).getComment());
		}

		return convertView;
	}

}
