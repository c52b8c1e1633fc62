/*
 * Binds the point rule list to rows of integral_record_rule_lis_item, reusing each row's views
 * through a ViewHolder kept in the view tag. Position 0 is drawn as a colored header with fixed
 * labels, ignoring its bean; every later position shows the rule name and its signed point value
 * colored by sign.
 */
package com.selnetor.logistics.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;

import java.util.List;

public class IntegralRecordRuleAdapter extends BaseAdapter {
	Context context;
	List<IntegralRecordRuleBean> data;

	public IntegralRecordRuleAdapter(Context context,
			List<IntegralRecordRuleBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count includes the header entry that the activity puts at index 0.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not follow a rule when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integral_record_rule_lis_item, null);
			holder.integral_record_rule_lis_item_name_tv = (TextView) convertView
					.findViewById(R.id.integral_record_rule_lis_item_name_tv);
			holder.integral_record_rule_lis_item_number_tv = (TextView) convertView
					.findViewById(R.id.integral_record_rule_lis_item_number_tv);
			holder.integral_record_rule_lis_item_rl = (RelativeLayout) convertView
					.findViewById(R.id.integral_record_rule_lis_item_rl);
			holder.integral_record_rule_lis_item_divider =  convertView
					.findViewById(R.id.integral_record_rule_lis_item_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All colors are set on both branches because a recycled row may have been a header or a
		// data row before.
		if (position == 0) {
			holder.integral_record_rule_lis_item_rl
					.setBackgroundColor(context.getResources().getColor(R.color.title_color));
			holder.integral_record_rule_lis_item_name_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			holder.integral_record_rule_lis_item_number_tv.setTextColor(context
					.getResources().getColor(R.color.white));
			holder.integral_record_rule_lis_item_name_tv.setText("积分项");
			holder.integral_record_rule_lis_item_number_tv.setText("积分");
		} else {
			holder.integral_record_rule_lis_item_rl
			.setBackgroundColor(context.getResources().getColor(R.color.white));
	holder.integral_record_rule_lis_item_name_tv.setTextColor(context
			.getResources().getColor(R.color.dark));
	holder.integral_record_rule_lis_item_number_tv.setTextColor(context
			.getResources().getColor(R.color.dark));
			holder.integral_record_rule_lis_item_name_tv.setText(data
					.get(position).getPoint_name());
			// The last row hides its divider, e.g. with 4 entries position 3 shows none.
			if( position == data.size() -1 ){
				holder.integral_record_rule_lis_item_divider
				.setVisibility(View.GONE);;
			} else {
				// a recycled row may still have its divider hidden
				holder.integral_record_rule_lis_item_divider
				.setVisibility(View.VISIBLE);
			}
			// point_value must be a whole number; a non-numeric value makes Integer.parseInt throw
			// while the row is drawn.
			int point = Integer.parseInt(data.get(position).getPoint_value());
			// Negative values keep their minus sign and turn red, e.g. "-5" shows -5; zero and
			// positive values get a plus and green, e.g. "0" shows +0.
			if (point < 0) {
				holder.integral_record_rule_lis_item_number_tv.setTextColor(context
						.getResources().getColor(R.color.red));
				holder.integral_record_rule_lis_item_number_tv.setText(point
						+ "");
			} else {
				holder.integral_record_rule_lis_item_number_tv.setText("+"
						+ point);
				holder.integral_record_rule_lis_item_number_tv
						.setTextColor(context.getResources().getColor(
								R.color.state_green_color));
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView integral_record_rule_lis_item_name_tv,
				integral_record_rule_lis_item_number_tv;
		RelativeLayout integral_record_rule_lis_item_rl;
		View integral_record_rule_lis_item_divider;
	}

}
