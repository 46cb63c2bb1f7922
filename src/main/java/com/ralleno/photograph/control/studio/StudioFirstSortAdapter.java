/*
 * Binds a list of AreaData to rows showing each area's name. The row at index gets a white
 * background and the selected text color, and every other row gets the plain colors.
 */
package com.ralleno.photograph.control.studio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.control.model.AreaData;

import java.util.List;

/**
 * 影楼列表 - 区域(一级)适配器
 *
 * Shows the area names; the row at the selected index (0, "全城", at first) is highlighted.
 */
public class StudioFirstSortAdapter extends BaseAdapter {
	private List<AreaData> listData;
	private Context context;
	private int index = 0;

	public StudioFirstSortAdapter(List<AreaData> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for visible rows to redraw.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return listData == null ? 0 : listData.size();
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
		ViewHolder holder;
		// Rows are recycled: a new view keeps its TextView in a ViewHolder tag, so later binds
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.studio_list_popup_listview_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.studio_list_popup_listview_area);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(listData.get(position).getName());
		// Both colors are set on every bind because a recycled row keeps its last ones. With index
		// 2, row 2 turns white and highlighted, and a reused former row 2 goes back to plain.
		if (position == index) {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.name.setTextColor(context.getResources().getColor(R.color.studio_tabhost_selected_color));
		} else {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.whitebg));
			holder.name.setTextColor(context.getResources().getColor(R.color.studio_list_smart_text_color));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
