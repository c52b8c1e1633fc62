/*
 * Binds a list of MaintanceBean repair records to list rows, and recycles row views through a
 * ViewHolder stored as each view's tag. On every getView call, the row's state colour, type icon
 * and time text are chosen again from the record's status and cate_id, so a recycled row never
 * keeps the look of an earlier record.
 */
package com.selnetor.logistics.callservice.maintance;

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

//维修列表适配器
public class MaintanceAdapter extends BaseAdapter{

	Context context;
	List<MaintanceBean> data;
	
	
	public MaintanceAdapter(Context context, List<MaintanceBean> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position, so the fourth record gets id 3.
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {

		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// four child views are looked up once and cached in the tag; otherwise the cached holder
		// is read back.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.maintance_list_item, null);
			holder.maintance_list_item_type_iv = (ImageView) arg1.findViewById(R.id.maintance_list_item_type_iv);
			holder.maintance_list_item_state_tv = (TextView) arg1.findViewById(R.id.maintance_list_item_state_tv);
			holder.maintance_list_item_content_tv = (TextView) arg1.findViewById(R.id.maintance_list_item_content_tv);
			holder.maintance_list_item_time_tv = (TextView) arg1.findViewById(R.id.maintance_list_item_time_tv);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		// 根据status设置状态颜色
		if (data.get(position).getStatus().equals("0")) {
			holder.maintance_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.red));
		} else if (data.get(position).getStatus().equals("1")) {
			holder.maintance_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.state_green_color));
		} else {
			holder.maintance_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.gray));
		}

		// 设置cate_id不同的时间和背景图
		if (data.get(position).getCate_id().equals("0")) {
			holder.maintance_list_item_type_iv.setImageResource(R.drawable.maintance_personal);// 私人维修图片
			holder.maintance_list_item_time_tv.setText(data.get(position)
					.getAppointment());// 预约时间
		} else {
			holder.maintance_list_item_type_iv.setImageResource(R.drawable.maintance_public);// 公共维修
			// create_time is parsed as a long and multiplied by 1000 before formatting, so
			// "1500000000" becomes "1500000000000"; the last three characters of the formatted
			// text are then dropped.
			String time = Utils.DateFormat(Long.parseLong(data.get(position).getCreate_time()) * 1000 + "");
			holder.maintance_list_item_time_tv.setText(time.substring(0,
					time.length() - 3));
		}
		holder.maintance_list_item_state_tv
				.setText(data.get(position).getStatus_str());
		holder.maintance_list_item_content_tv.setText(data.get(position)
				.getDescription());
		return arg1;
	}
	
	class ViewHolder{
		//维修类型图片
		ImageView maintance_list_item_type_iv;    
		//维修状态
		TextView maintance_list_item_state_tv;
		//维修内容
		TextView maintance_list_item_content_tv;
		//维修时间/预约时间
		TextView maintance_list_item_time_tv;
	}
}
