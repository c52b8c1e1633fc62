/*
 * Binds each AffordableBean of a list owned by the caller to a recycled row view. Child views are
 * cached in a ViewHolder tag so the lookups run only when a row is first inflated. Each row shows
 * the image, name, value and amount and joined counts, plus a countdown to end_time. The join
 * button's visibility, text and background depend on expiry, type, joined state and the is_not
 * flag, checked in that order. Changes to the list appear after notifyDataSetChanged.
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

import java.util.List;

public class AffordableListAdapter extends BaseAdapter{
	Context context;
	/**
	 * Same list instance the activity clears and appends to; the adapter keeps the reference
	 * rather than a copy.
	 */
	List<AffordableBean> data;

	public AffordableListAdapter(Context context, List<AffordableBean> data) {
		this.context=context;
		this.data=data;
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
		// Row ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.affordable_list_item, null);
			viewHolder.affordable_list_item_iv=(ImageView)convertView.findViewById(R.id.affordable_list_item_iv);
			viewHolder.affordable_list_item_time_tv=(TextView)convertView.findViewById(R.id.affordable_list_item_time_tv);
			viewHolder.affordable_list_item_name_tv=(TextView)convertView.findViewById(R.id.affordable_list_item_name_tv);
			viewHolder.affordable_list_item_monty_tv=(TextView)convertView.findViewById(R.id.affordable_list_item_monty_tv);
			viewHolder.affordable_list_item_join_tv=(TextView)convertView.findViewById(R.id.affordable_list_item_join_tv);
			viewHolder.affordable_list_item_join_bt=(TextView)convertView.findViewById(R.id.affordable_list_item_join_bt);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		if (position==0) {
			viewHolder.affordable_list_item_iv.setPadding(0, -10, 0, 0);
		}
		BitmapUtils bitmapUtils=new BitmapUtils(context,Constants.fileName);
		bitmapUtils.display(viewHolder.affordable_list_item_iv, Constants.getIMageSERVERADDRESS()+data.get(position).getImage_path().replaceAll("\\\\",""));
		viewHolder.affordable_list_item_name_tv.setText(data.get(position).getName());
		// end_time is in seconds, so it is scaled to milliseconds; timeLong is now minus the end.
		// For example, end_time "2000" is 2,000,000 ms, and at 1,940,000 ms timeLong is -60,000,
		// so 60,000 ms remain and go to formatDuring.
		Long timeLong=System.currentTimeMillis()-(Long.parseLong(data.get(position).getEnd_time())*1000);
		// Zero or positive means the offer has ended: the join button is hidden and the time text
		// shows the expired label.
		if (timeLong>=0) {
			viewHolder.affordable_list_item_join_bt.setVisibility(View.INVISIBLE);
			viewHolder.affordable_list_item_time_tv.setText("已过期");
		} else {
			viewHolder.affordable_list_item_join_bt.setVisibility(View.VISIBLE);
			viewHolder.affordable_list_item_time_tv.setText("还有"+Utils.formatDuring(0-timeLong)+"结束");
			// Type "1" buttons show the joined label when is_join is "1" and the join label
			// otherwise, including when is_join is empty; other types get the shake button.
			if (data.get(position).getType().equals("1")) {
				if (Utils.StringIsNull(data.get(position).getIs_join())) {
					viewHolder.affordable_list_item_join_bt.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_joinbg);
					viewHolder.affordable_list_item_join_bt.setText("马上参与");
				} else if(data.get(position).getIs_join().equals("1")){
					viewHolder.affordable_list_item_join_bt.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_greybg);
					viewHolder.affordable_list_item_join_bt.setText("已参与");
				} else {
					viewHolder.affordable_list_item_join_bt.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_joinbg);
					viewHolder.affordable_list_item_join_bt.setText("马上参与");
				}
			}else {
				viewHolder.affordable_list_item_join_bt.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_shakebg);
				viewHolder.affordable_list_item_join_bt.setText("马上去摇");
			}
		}
		// Checked after the expiry branch, so is_not "0" overrides any button text and background
		// chosen above, though an expired row's button stays invisible.
		if (data.get(position).getIs_not().equals("0")) {
			viewHolder.affordable_list_item_join_bt.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_greybg);
			viewHolder.affordable_list_item_join_bt.setText("已抢光");
		}
		// The join count shown here is the string that onActivityResult in the list screen
		// increments after a successful join.
		viewHolder.affordable_list_item_join_tv.setText("共"+data.get(position).getAmount()+"份/"+data.get(position).getJoin()+"人已参与");
		viewHolder.affordable_list_item_monty_tv.setText("￥"+data.get(position).getValue());
		return convertView;
	}
	/**
	 * Holds a row's child views and is stored as the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		ImageView affordable_list_item_iv;
		TextView affordable_list_item_time_tv,affordable_list_item_name_tv,affordable_list_item_monty_tv,affordable_list_item_join_tv,affordable_list_item_join_bt;
	}
}
