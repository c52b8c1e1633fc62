/*
 * Adapts a list of search result beans to rows of the search notification layout, showing each
 * bean's title, content and a date built from its creation time. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag, and it hides the row image on every bind.
 */
package com.selnetor.logistics.search;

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

public class SearchResultMessageAdapter extends BaseAdapter {
	Context context;
	List<SearchResultNotificationBean> data;
	
	public SearchResultMessageAdapter(Context context,
			List<SearchResultNotificationBean> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its four views once and keeps them in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_notification_item, null);
			holder.search_item_notification_title_tv = (TextView) convertView.findViewById(R.id.search_item_notification_title_tv);
			holder.search_item_notification_intro_tv = (TextView) convertView.findViewById(R.id.search_item_notification_intro_tv);
			holder.search_item_notification_time_tv = (TextView) convertView.findViewById(R.id.search_item_notification_time_tv);
			holder.search_item_notification_iv = (ImageView) convertView.findViewById(R.id.search_item_notification_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind, so a recycled row never shows an image.
		holder.search_item_notification_iv.setVisibility(View.GONE);
		holder.search_item_notification_title_tv.setText(data.get(position).getTitle());
		holder.search_item_notification_intro_tv.setText(data.get(position).getContent());
		// create_time is read as seconds and multiplied by 1000 before formatting, so "1500"
		// becomes "1500000". A non-numeric value throws NumberFormatException. The formatted text
		// needs at least 8 characters, or the substring below throws.
		String time = Utils.DateFormat(Long.parseLong(data.get(position).getCreate_time())*1000+"");
		holder.search_item_notification_time_tv.setText(time.substring(0, time.length()-8));
		
		return convertView;
	}
	class ViewHolder {
		TextView search_item_notification_title_tv;
		TextView search_item_notification_intro_tv;
		TextView search_item_notification_time_tv;
		ImageView search_item_notification_iv;
	}
}
