/*
 * Adapter that renders NeighborBean records into recycled list rows showing a coloured status
 * label, a formatted creation time and a description. getView inflates a row once, keeps its text
 * views in a ViewHolder tag, and then fills them for each position.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.List;

public class NeighborAdapter extends BaseAdapter {
	Context context;
	List<NeighborBean> data;

	public NeighborAdapter(Context context, List<NeighborBean> data) {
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
		// The row id is the position itself, not a value taken from the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the cached holder
		// is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.key_scrow_list_item, null);
			holder.key_scrow_list_item_state_tv = (TextView) convertView
					.findViewById(R.id.key_scrow_list_item_state_tv);
			holder.key_scrow_list_item_content_tv = (TextView) convertView
					.findViewById(R.id.key_scrow_list_item_content_tv);
			holder.key_scrow_list_item_time_tv = (TextView) convertView
					.findViewById(R.id.key_scrow_list_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves the recycled row showing whatever it held before.
		if (data.get(position) != null) {
			// Only status "0", "1" and "2" set a colour; any other status keeps the colour left on
			// the recycled view.
			if (data.get(position).getStatus().equals("0")) {
				holder.key_scrow_list_item_state_tv.setTextColor(context
						.getResources().getColor(R.color.red));
			} else if (data.get(position).getStatus().equals("1")) {
				holder.key_scrow_list_item_state_tv.setTextColor(context
						.getResources().getColor(R.color.state_green_color));
			} else if (data.get(position).getStatus().equals("2")) {
				holder.key_scrow_list_item_state_tv.setTextColor(context
						.getResources().getColor(R.color.gray));
			}
			holder.key_scrow_list_item_state_tv.setText(data.get(position)
					.getStep_str());
			// create_time is in seconds and is multiplied by 1000 before formatting, so 1500000000
			// becomes 1500000000000.
			String timeString = Utils.DateFormat(Long.parseLong(data
					.get(position).getCreate_time()) * 1000 + "");
			// The formatted string loses its last three characters before being shown.
			holder.key_scrow_list_item_time_tv.setText(timeString.substring(0,
					timeString.length() - 3));
			holder.key_scrow_list_item_content_tv.setText(data.get(position)
					.getDescription());
		}
		return convertView;
	}

	class ViewHolder {
		TextView key_scrow_list_item_state_tv;
		TextView key_scrow_list_item_time_tv;
		TextView key_scrow_list_item_content_tv;
	}

}
