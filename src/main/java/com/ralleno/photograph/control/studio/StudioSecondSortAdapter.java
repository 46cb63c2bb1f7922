/*
 * Binds a list of AreaItemData to rows that show each road's name, reusing row views through a
 * ViewHolder kept in the view tag.
 */
package com.ralleno.photograph.control.studio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.control.model.AreaItemData;

import java.util.List;

/**
 * 影楼列表 - 片区(二级)适配器
 *
 * Shows the road names of one area; initList swaps in another area's roads.
 */
public class StudioSecondSortAdapter extends BaseAdapter {
	private List<AreaItemData> listData;
	private Context context;

	public StudioSecondSortAdapter(List<AreaItemData> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	/**
	 * Swaps the list by reference without refreshing. Call notifyDataSetChanged afterwards, or the
	 * rows and count stay on the old area; passing null gives zero rows.
	 */
	public void initList(List<AreaItemData> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the row id, so ids are not stable once initList changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.studio_list_popup_second_listview_item, parent, false);
			holder.road = (TextView) convertView.findViewById(R.id.studio_list_popup_second_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text comes from getRoad on each bind, so a recycled row always shows its current item.
		holder.road.setText(listData.get(position).getRoad());
		return convertView;
	}

	static class ViewHolder {
		TextView road;
	}
}
