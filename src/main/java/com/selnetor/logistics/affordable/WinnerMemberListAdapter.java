/*
 * Binds WinnerMemberBean rows to recycled list item views that show an avatar, a user name, a date
 * and a winning number. getView reuses a ViewHolder kept in the view tag and turns the bean's
 * creation time from epoch seconds into display text.
 */
package com.selnetor.logistics.affordable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.util.Date;
import java.util.List;

public class WinnerMemberListAdapter extends BaseAdapter {

	Context   context;
	List<WinnerMemberBean> data;

	public WinnerMemberListAdapter(Context context,List<WinnerMemberBean> data) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_winner_member, null);
			holder.winner_member_item_iv = (ImageView) convertView.findViewById(R.id.winner_member_item_iv);
			holder.winner_member_item_content_tv = (TextView) convertView.findViewById(R.id.winner_member_item_content_tv);
			holder.winner_member_item_time_tv = (TextView) convertView.findViewById(R.id.winner_member_item_time_tv);
			holder.winner_member_item_name_tv = (TextView) convertView.findViewById(R.id.winner_member_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.winner_member_item_name_tv.setText(data.get(position).getUsername());
		BitmapUtils bitmapUtils = new BitmapUtils(context, Constants.fileName);
		// The avatar URL is the image server address plus the avatar path with all backslashes
		// removed.
		bitmapUtils.display(holder.winner_member_item_iv, Constants.getIMageSERVERADDRESS() + data.get(position).getAvatar().replaceAll("\\\\", ""));
		// create_time is epoch seconds held as a string, and multiplying by 1000 gives the
		// milliseconds Date expects, so "1500000000" becomes 1500000000000. Long.parseLong throws
		// NumberFormatException on non-numeric text.
		String timeString = Utils.DateFormat(new Date(Long.parseLong(data.get(position).getCreate_time()) * 1000));
		// Drops the last eight characters of the formatted date. A string shorter than eight
		// characters makes subSequence throw.
		holder.winner_member_item_time_tv.setText(timeString.subSequence(0, timeString.length() - 8));
		// The label reads "winning number:" followed by the bean's number.
		holder.winner_member_item_content_tv.setText("中奖编号：" + data.get(position).getNumber());
		
		return convertView;
	}

	class ViewHolder {
		ImageView winner_member_item_iv;
		TextView winner_member_item_name_tv;
		TextView winner_member_item_time_tv;
		TextView winner_member_item_content_tv;
	}
}
