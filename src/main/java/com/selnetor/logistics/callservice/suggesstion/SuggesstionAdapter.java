/*
 * Binds SuggesstionBean entries to suggesstion_list_item rows, recycling rows through a ViewHolder
 * kept in the view tag. Each row shows a shortened creation time, the description, and the step
 * text coloured by status code. An icon is chosen by comparing the type string with two fixed
 * labels. The list is held by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.List;

public class SuggesstionAdapter extends BaseAdapter {
	Context context;
	List<SuggesstionBean> data;

	public SuggesstionAdapter(Context context, List<SuggesstionBean> data) {
		super();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.suggesstion_list_item, null);
			holder.suggesstion_list_item_time_tv = (TextView) convertView
					.findViewById(R.id.suggesstion_list_item_time_tv);
			holder.suggesstion_list_item_iv = (ImageView) convertView
					.findViewById(R.id.suggesstion_list_item_iv);
			holder.suggesstion_list_item_state_tv = (TextView) convertView
					.findViewById(R.id.suggesstion_list_item_state_tv);
			holder.suggesstion_list_item_content_tv = (TextView) convertView
					.findViewById(R.id.suggesstion_list_item_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data.get(position) != null) {
			// create_time holds seconds as text; multiplying by 1000 gives the milliseconds string
			// DateFormat takes, and a non-numeric value throws NumberFormatException.
			String timeString= Utils.DateFormat((Long.parseLong(data.get(position).getCreate_time())*1000)+"");
			// Drops the last eight characters of the formatted time; a formatted string shorter
			// than eight characters would make substring throw.
			holder.suggesstion_list_item_time_tv.setText(timeString.substring(0, timeString.length()-8));
			holder.suggesstion_list_item_content_tv.setText(data.get(position).getDescription());
			holder.suggesstion_list_item_state_tv.setText(data.get(position).getStep_str());
			// Status "0" gives red and "1" green, and any other value gray. A colour is set in
			// every branch so a recycled row never keeps the previous colour. A null status
			// throws, since equals is called on it.
			if (data.get(position).getStatus().equals("0")) {
				holder.suggesstion_list_item_state_tv
				.setTextColor(context.getResources().getColor(
						R.color.red));
			} else if (data.get(position).getStatus().equals("1")) {
				holder.suggesstion_list_item_state_tv
				.setTextColor(context.getResources().getColor(
						R.color.state_green_color));
			} else {
				holder.suggesstion_list_item_state_tv
				.setTextColor(context.getResources().getColor(
						R.color.gray));
			}
			// Compared against the two fixed labels; any other type string, including unexpected
			// server values, gets the third icon.
			if (data.get(position).getType_str().equals("投诉")) {
				holder.suggesstion_list_item_iv.setImageResource(R.drawable.suggesstion_tousu);
			} else if (data.get(position).getType_str().equals("建议")) {
				holder.suggesstion_list_item_iv.setImageResource(R.drawable.suggest);
			} else {
				holder.suggesstion_list_item_iv.setImageResource(R.drawable.suggest_good);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView suggesstion_list_item_time_tv;
		ImageView suggesstion_list_item_iv;
		TextView suggesstion_list_item_state_tv;
		TextView suggesstion_list_item_content_tv;
	}
}
