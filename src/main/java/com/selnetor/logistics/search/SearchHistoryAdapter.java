/*
 * Shows history strings where the final entry is the clear-history row, centered in gray. Every
 * earlier keyword is left-aligned in black. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.selnetor.logistics.search;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;

import java.util.List;

/**
 * 搜索历史记录列表。最后一项是“清除历史记录”，居中显示
 */
public class SearchHistoryAdapter extends BaseAdapter {

	Context context;
	List<String> list;

	public SearchHistoryAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
			holder.search_history_item_tv = (TextView) convertView.findViewById(R.id.search_history_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.search_history_item_tv.setText(list.get(position));
		// 清除历史记录一项居中、灰色，其他关键字靠左
		if (position == list.size() - 1) {
			holder.search_history_item_tv.setGravity(Gravity.CENTER);
			holder.search_history_item_tv.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			holder.search_history_item_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.search_history_item_tv.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	class ViewHolder {
		TextView search_history_item_tv;
	}
}
