/*
 * Binds a list of FeeBean records to rows of the unpaid-fee list, reusing row views through a
 * ViewHolder stored as each row's tag. The adapter keeps a reference to the caller's list rather
 * than its own copy, so FeeNotHandListActivity fills or clears that list and then calls
 * notifyDataSetChanged to refresh the rows. Each row shows the bill name, the address, a fixed
 * unpaid status label, the creation date, the billing period and the amount.
 */
package com.selnetor.logistics.onlinepay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.List;

public class FeeNotHandAdapter extends BaseAdapter {

	Context context;
	List<FeeBean> data;
	public FeeNotHandAdapter(Context context,List<FeeBean> data) {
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
		// The id is just the position, so ids are not stable if the list is reordered or rows are
		// inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			// Passing null as the parent means the root layout params from the item XML are not
			// applied to the inflated row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fee_not_hand_list, null);
			
			holder.item_fee_not_hand_create_datetime_tv = (TextView)convertView.findViewById(R.id.item_fee_not_hand_create_datetime_tv);
			holder.item_fee_not_hand_addr_tv = (TextView)convertView.findViewById(R.id.item_fee_not_hand_addr_tv);
			holder.item_fee_not_hand_name_tv = (TextView)convertView.findViewById(R.id.item_fee_not_hand_name_tv);
			holder.item_fee_not_hand_create_status_tv = (TextView)convertView.findViewById(R.id.item_fee_not_hand_create_status_tv);
			holder.item_fee_not_hand_time_tv = (TextView)convertView.findViewById(R.id.item_fee_not_hand_time_tv);
			holder.item_fee_not_hand_create_price_tv = (TextView)convertView.findViewById(R.id.item_fee_not_hand_create_price_tv);
			
			
			// Storing the holder as the tag lets recycled rows skip the six findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (data.get(position) != null) {

			// timestamps are in seconds; the last 8 characters (time part) are cut off
			String creattime = Utils.DateFormat(String.valueOf(Long.parseLong(data.get(position).getCreate_time())*1000));
			
			// The cut relies on Utils.DateFormat returning at least 8 characters; a shorter string
			// would make substring throw.
			holder.item_fee_not_hand_create_datetime_tv.setText(creattime.substring(0,creattime.length() - 8));
			holder.item_fee_not_hand_name_tv.setText(data.get(position).getBill_name());
			// Community name and room are joined with no separator; if either getter returns null,
			// Java concatenation shows the text null.
			holder.item_fee_not_hand_addr_tv.setText(data.get(position).getCommunity_name()+data.get(position).getBuilding_unit_room());
			holder.item_fee_not_hand_create_status_tv.setText("未缴纳");
			String starttime = Utils.DateFormat(String.valueOf(Long.parseLong(data.get(position).getStart_time())*1000));
			String endtime = Utils.DateFormat(String.valueOf(Long.parseLong(data.get(position).getEnd_time())*1000));
			// Start and end of the billing period go through the same seconds-to-milliseconds and
			// trim steps as the creation time, joined by a tilde.
			holder.item_fee_not_hand_time_tv.setText("账期："+starttime.substring(0,starttime.length() - 8)+"~"+endtime.substring(0,endtime.length() - 8));
			// The amount is shown as the bean returns it, after a currency sign and a space, with
			// no number formatting.
			holder.item_fee_not_hand_create_price_tv.setText("￥ "+ data.get(position).getAmount());
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_fee_not_hand_create_datetime_tv,item_fee_not_hand_addr_tv,item_fee_not_hand_create_status_tv,
				item_fee_not_hand_name_tv,item_fee_not_hand_time_tv,item_fee_not_hand_create_price_tv;
	}

}
