/*
 * Binds a list of ResearchBean owned by the caller to rows showing title, description and publish
 * date. getView reuses recycled rows through a ViewHolder kept in the row's tag. It turns the
 * seconds timestamp into a date-only string via Utils.DateFormat.
 */
package com.selnetor.logistics.research;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.List;

/**
 * 调研列表：名称、简介、发布日期。持有调用者的列表本身，列表改动后 notifyDataSetChanged 即可
 */
public class ResearchListAdapter extends BaseAdapter {

	Context context;
	List<ResearchBean> data;

	public ResearchListAdapter(Context context, List<ResearchBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated. Its three
		// TextViews are looked up once and stored in the tag, so later reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.research_list_item, null);
			holder.research_list_item_title_tv = (TextView) convertView
					.findViewById(R.id.research_list_item_title_tv);
			holder.research_list_item_content_tv = (TextView) convertView
					.findViewById(R.id.research_list_item_content_tv);
			holder.research_list_item_time_tv = (TextView) convertView
					.findViewById(R.id.research_list_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.research_list_item_title_tv.setText(data.get(position).getSurvey_name());
		holder.research_list_item_content_tv.setText(data.get(position).getDescription());
		// 秒转毫秒，去掉时分秒只显示日期
		String time = Utils.DateFormat(Long.parseLong(data.get(position).getCreate_time()) * 1000 + "");
		// The formatted value follows yyyy-MM-dd HH:mm:ss, which is 19 characters. Cutting the
		// last 9 drops the space and HH:mm:ss, leaving the 10-character yyyy-MM-dd.
		holder.research_list_item_time_tv.setText(time.substring(0, time.length() - 9));
		return convertView;
	}

	class ViewHolder {
		TextView research_list_item_title_tv;
		TextView research_list_item_content_tv;
		TextView research_list_item_time_tv;
	}

}
