/*
 * Binds a list of FeeBean payment records to rows of item_fee_hand, showing each record's date,
 * bill name, address, amount due and amount paid. Rows are recycled through a ViewHolder stored in
 * the view's tag, so findViewById runs only when a row is first inflated.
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

public class FeeHandAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, so a caller that changes this list and then calls notifyDataSetChanged
	 * sees the change without a new adapter.
	 */
	List< FeeBean> data;


 public FeeHandAdapter(Context context, List< FeeBean> data ){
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
		// A null convertView means no row is available for reuse; a new one is inflated and its
		// five text views are cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fee_hand, null);
			holder.item_fee_hand_trade_datetime_tv = (TextView) convertView
					.findViewById(R.id.item_fee_hand_trade_datetime_tv);
			holder.item_fee_hand_addr_tv = (TextView) convertView
					.findViewById(R.id.item_fee_hand_addr_tv);
			holder.item_fee_hand_title_tv =  (TextView) convertView.findViewById(R.id.item_fee_hand_title_tv);
			holder.item_fee_hand_price_tv =  (TextView) convertView.findViewById(R.id.item_fee_hand_price_tv);
			holder.item_fee_hand_real_price_tv =  (TextView) convertView.findViewById(R.id.item_fee_hand_real_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry is skipped, and the row keeps whatever text it was last bound with.
		if(data.get(position)!=null){
			// update_time holds seconds as text; multiplying by 1000 gives milliseconds for
			// Utils.DateFormat, and text that is not a number makes Long.parseLong throw
			// NumberFormatException. The last eight characters of the formatted string are dropped
			// before display, so a result shorter than eight characters makes substring throw.
			String  timeString=Utils.DateFormat(String.valueOf(Long.parseLong(data.get(position).getUpdate_time())*1000));
			holder.item_fee_hand_trade_datetime_tv.setText(timeString.substring(0,timeString.length()-8));
		    holder.item_fee_hand_title_tv.setText(data.get(position).getBill_name());
		    // The community name and the building, unit and room are joined with no separator.
		    holder.item_fee_hand_addr_tv.setText(data.get(position).getCommunity_name()+data.get(position).getBuilding_unit_room());
		    holder.item_fee_hand_price_tv.setText(context.getString(R.string.should_pay)+":"+"￥"+data.get(position).getAmount());
		    holder.item_fee_hand_real_price_tv.setText("￥"+data.get(position).getPaid());
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView item_fee_hand_trade_datetime_tv;//交易时间
		TextView item_fee_hand_addr_tv;//地址
		TextView item_fee_hand_title_tv;//账单名称
		TextView item_fee_hand_price_tv;//应付
		TextView item_fee_hand_real_price_tv;//实付
	}

}
