/*
 * Binds each PlayBean in the activity's list to a play_list_item row showing a logo loaded from
 * the image server, the play name and the description. Inflated rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.selnetor.logistics.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

	Context context;
	public PlayListAdapter(Context context,List<PlayBean> data){
		this.context = context;
		// Keeps the caller's list itself, not a copy, so rows added to it show up after
		// notifyDataSetChanged.
		this.data = data;
	}
	List<PlayBean> data;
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
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its views looked up; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.play_list_item, null);
			holder.play_list_item_iv = (ImageView) convertView
					.findViewById(R.id.play_list_item_iv);
			holder.play_list_item_title_tv = (TextView) convertView
					.findViewById(R.id.play_list_item_title_tv);
			holder.play_list_item_content_tv = (TextView) convertView
					.findViewById(R.id.play_list_item_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The logo URL is built like the carousel URLs: backslashes are stripped from the path and
		// the image server address is put in front.
		BitmapUtils bitmapUtils = new BitmapUtils(context, Constants.fileName);
		bitmapUtils.display(
				holder.play_list_item_iv,
				Constants.getIMageSERVERADDRESS()
						+ data.get(position).getLogo_img()
								.replaceAll("\\\\", ""));
		holder.play_list_item_content_tv.setText(data.get(position).getDescription());
		holder.play_list_item_title_tv.setText(data.get(position).getPlay_name());
		return convertView;
	}

	/**
	 * Caches the three child views of a row so scrolling does not repeat findViewById.
	 */
	class ViewHolder {

		ImageView play_list_item_iv;
		TextView play_list_item_title_tv;
		TextView play_list_item_content_tv;

	}

}
