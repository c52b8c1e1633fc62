/*
 * Binds MyWelfareBean rows to list item views, reusing inflated rows through a tag-held
 * ViewHolder. Type "1" rows show an express number and paid state. Other rows show an expiry date
 * and switch to an expired background once that time has passed. A management flag decides whether
 * checkboxes show, and tapping one flips the checked flag on the bean itself, so the caller's list
 * carries the selection.
 */
package com.selnetor.logistics.affordable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.Date;
import java.util.List;

public class MyWelfareListAdapter extends BaseAdapter {
	private Context ctx;
	List<MyWelfareBean> data;
	private boolean isOP;//当前是否处于管理状态

	public MyWelfareListAdapter(Context ctx, List<MyWelfareBean> data) {
		this.ctx = ctx;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Only views built after this call read the new flag, so the owner must redraw the list, for
	 * example with notifyDataSetChanged, to show or hide the checkboxes already on screen.
	 */
	public void setOP(boolean isOP) {
		this.isOP = isOP;
	}

	public boolean getOP() {
		return isOP;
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
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.my_welfare_list_item, null);
			holder.my_welfare_list_item_cb = (CheckBox) convertView.findViewById(R.id.my_welfare_list_item_cb);
			holder.my_welfare_list_item_ll = (LinearLayout) convertView.findViewById(R.id.my_welfare_list_item_ll);
			holder.my_welfare_list_item_title_tv = (TextView) convertView.findViewById(R.id.my_welfare_list_item_title_tv);
			holder.my_welfare_list_item_way_tv = (TextView) convertView.findViewById(R.id.my_welfare_list_item_way_tv);
			holder.my_welfare_list_item_time_tv = (TextView) convertView.findViewById(R.id.my_welfare_list_item_time_tv);
			holder.my_welfare_list_item_pay_type_tv = (TextView) convertView.findViewById(R.id.my_welfare_list_item_pay_type_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//如果当前列表处于管理状态，则显示选择按钮
		if(isOP){
			holder.my_welfare_list_item_cb.setVisibility(View.VISIBLE);
		}else{
			holder.my_welfare_list_item_cb.setVisibility(View.GONE);
		}
		//快递单
		if(data.get(position).getType().equals("1")){
			holder.my_welfare_list_item_pay_type_tv.setVisibility(View.VISIBLE);
			holder.my_welfare_list_item_pay_type_tv.setText(data.get(position).getPay_status());
			// Only the value "0" counts as unpaid; any other status, such as "1", shows as paid.
			if(data.get(position).getPay_status().equals("0"))
				holder.my_welfare_list_item_pay_type_tv.setText("未支付");
			else
				holder.my_welfare_list_item_pay_type_tv.setText("已支付");
			holder.my_welfare_list_item_time_tv.setText("快递单号："+data.get(position).getExpress_no());
			holder.my_welfare_list_item_ll.setBackgroundResource(R.drawable.icon_welfare);
		}else{
			holder.my_welfare_list_item_pay_type_tv.setVisibility(View.GONE);
			// valid_date holds seconds, so it is multiplied by 1000 to give the milliseconds Date
			// expects; a non-numeric value makes parseLong throw.
			String timeString = Utils.DateFormat(new Date(Long.parseLong(data.get(position).getValid_date())*1000));
			holder.my_welfare_list_item_time_tv.setText("有效期至  "+timeString.subSequence(0, timeString.length()-9));
			// Seconds elapsed since the expiry time: with valid_date 1000 and now at 1000 the
			// result is 0, which already counts as expired, while now at 999 gives -1 and the
			// normal background.
			Long timeLong = System.currentTimeMillis()/1000 - Long.parseLong(data.get(position).getValid_date());
			if(timeLong >=0){//已过期
				holder.my_welfare_list_item_ll.setBackgroundResource(R.drawable.icon_welfare_time_out);
			}else{
				holder.my_welfare_list_item_ll.setBackgroundResource(R.drawable.icon_welfare);
			}
		}
		holder.my_welfare_list_item_title_tv.setText(data.get(position).getName());
		holder.my_welfare_list_item_way_tv.setText(data.get(position).getGet_way());
		// Both branches set the state because a recycled checkbox keeps whatever state its
		// previous row left.
		if(data.get(position).isChecked()){
			holder.my_welfare_list_item_cb.setChecked(true);
		}else{
			holder.my_welfare_list_item_cb.setChecked(false);
		}
		// The listener is set again on every bind so that the captured position belongs to the row
		// now shown, not to the row this view was first built for.
		holder.my_welfare_list_item_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isCheck = data.get(position).isChecked();
				data.get(position).setChecked(!isCheck);
			}
		});
		
		return convertView;
	}
	class ViewHolder {
		CheckBox my_welfare_list_item_cb;
		LinearLayout my_welfare_list_item_ll;
		TextView my_welfare_list_item_title_tv,my_welfare_list_item_way_tv,my_welfare_list_item_time_tv,my_welfare_list_item_pay_type_tv;
	}
}
