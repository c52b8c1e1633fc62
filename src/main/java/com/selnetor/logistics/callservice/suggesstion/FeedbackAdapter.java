/*
 * Binds FeedbackBean replies to feedback_list_item rows. Each row is labelled as the current
 * user's own reply or as the other side's, by comparing its user id with the one stored in
 * CiSharedPreferences. The create time arrives as a string of seconds and is formatted by
 * Utils.DateFormat. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Utils;

import java.util.List;

/**
 * 结果反馈adapter
 * 
 */
public class FeedbackAdapter extends BaseAdapter {
	Context context;
	List<FeedbackBean> feedbackBeans;

	

	public FeedbackAdapter(Context context, List<FeedbackBean> feedbackBeans) {
		super();
		this.context = context;
		this.feedbackBeans = feedbackBeans;
	}

	@Override
	public int getCount() {
		return feedbackBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbackBeans.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position serves as the id; entries have no stable id here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feedback_list_item, null);
			holder.feedback_item_type_str_tv = (TextView) convertView.findViewById(R.id.feedback_item_type_str_tv);
			holder.feedback_item_time_tv = (TextView) convertView
					.findViewById(R.id.feedback_item_time_tv);
			holder.feedback_item_content_tv = (TextView) convertView
					.findViewById(R.id.feedback_item_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (feedbackBeans.get(position) != null) {
			// equals is called on the entry's user id, so that value must be non-null; a missing
			// stored id simply fails the match and selects the other label.
			if(feedbackBeans.get(position).getUser_id().equals(
					CiSharedPreferences.getuser_id(context))){
				holder.feedback_item_type_str_tv.setText("我的回复");
			}else{
				holder.feedback_item_type_str_tv.setText("物业回复");
			}
			// Seconds are converted to milliseconds and back to a string for Utils.DateFormat,
			// e.g. "1500" becomes "1500000"; a non-numeric value makes parseLong throw
			// NumberFormatException out of getView.
			String timeString= Utils.DateFormat((Long.parseLong(feedbackBeans.get(position).getCreate_time())*1000)+"");
			holder.feedback_item_time_tv.setText(timeString);
			holder.feedback_item_content_tv.setText(feedbackBeans.get(position).getContent());
		}
		return convertView;
	}

	class ViewHolder {
		TextView feedback_item_type_str_tv;
		TextView feedback_item_time_tv;
		TextView feedback_item_content_tv;
	}
}
