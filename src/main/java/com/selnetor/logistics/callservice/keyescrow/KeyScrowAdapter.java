/*
 * Binds a list of KeyScrowBean records to rows built from key_scrow_list_item, reusing rows
 * through a ViewHolder stored in each view's tag. Each row shows the step text colored by status
 * code, the description, and a creation time made from a seconds value.
 */
package com.selnetor.logistics.callservice.keyescrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.List;

/**
 * 
 * 
 * 钥匙列表的适配器
 * 
 */
public class KeyScrowAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Stored as the reference passed in, not a copy, so later changes the owner makes to this list
	 * are what getCount and getView see.
	 */
	List<KeyScrowBean> data;

	public KeyScrowAdapter(Context context,List<KeyScrowBean> data){
		this.context = context;
		this.data = data;
		
	}
	@Override
	public int getCount()
	{
		return this.data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved in
		// its tag gives the three TextViews without new lookups.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.key_scrow_list_item, null);
			holder.key_scrow_list_item_state_tv = (TextView) convertView.findViewById(R.id.key_scrow_list_item_state_tv);
			holder.key_scrow_list_item_content_tv = (TextView) convertView.findViewById(R.id.key_scrow_list_item_content_tv);
			holder.key_scrow_list_item_time_tv = (TextView) convertView.findViewById(R.id.key_scrow_list_item_time_tv);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if(null!=data.get(position)){
			// The color comes from the status code: "0" is red, "1" is title_color, and "2", "3"
			// and any other value are gray_qian. The text shown is getStep_str, not the code
			// itself.
			if (data.get(position).getStatus().equals("0"))
			{// 按状态设置颜色
				holder.key_scrow_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.red));
			} else if(data.get(position).getStatus().equals("1"))
			{
				holder.key_scrow_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.title_color));
			}else if (data.get(position).getStatus().equals("2"))
			{
				holder.key_scrow_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.gray_qian));
			}else if (data.get(position).getStatus().equals("3"))
			{
				holder.key_scrow_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.gray_qian));
			}
			else
			{
				holder.key_scrow_list_item_state_tv.setTextColor(context.getResources().getColor(R.color.gray_qian));
			}
			holder.key_scrow_list_item_state_tv.setText(data.get(position).getStep_str());
			//时间戳
			String timestring = Utils.DateFormat((Long.parseLong(data.get(position).getCreate_time())*1000)+"");
			// Drops the last 8 characters of the formatted text, so the string must be at least 8
			// characters long or substring throws.
			holder.key_scrow_list_item_time_tv.setText(timestring.substring(0, timestring.length()-8));
			holder.key_scrow_list_item_content_tv.setText(data.get(position).getDescription());
		}
		
		return convertView;
	}

	class ViewHolder
	{
		TextView key_scrow_list_item_state_tv;
		TextView key_scrow_list_item_content_tv;
		TextView key_scrow_list_item_time_tv;
	}
}
