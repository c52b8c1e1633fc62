/*
 * Binds PayBean payment records to pay_list_item rows, reusing inflated rows through a tag-held
 * ViewHolder. Each row shows an icon and label chosen by pay type, plus the title, order number,
 * amount and a creation time formatted from seconds.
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
import com.selnetor.logistics.util.Utils;

import java.util.List;

public class PayListAdapter extends BaseAdapter {
	
	Context context;
	List<PayBean> data;

	public PayListAdapter(Context context, List<PayBean> data){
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

	class ViewHolder{
		//支付类型图标
		ImageView pay_list_item_type_image_iv;
		//标题、支付单号、支付类型、支付金额、支付时间
		TextView pay_list_item_type_title_tv,pay_list_item_type_number_tv,pay_list_item_type_name_tv,pay_list_item_type_price_tv,pay_list_item_type_time_tv;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views come back from the list for reuse, so the findViewById lookups run only when a row
		// is first inflated.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_list_item, null);
			holder.pay_list_item_type_image_iv = (ImageView) convertView.findViewById(R.id.pay_list_item_type_image_iv);
			holder.pay_list_item_type_title_tv = (TextView) convertView.findViewById(R.id.pay_list_item_type_title_tv);
			holder.pay_list_item_type_number_tv = (TextView) convertView.findViewById(R.id.pay_list_item_type_number_tv);
			holder.pay_list_item_type_name_tv = (TextView) convertView.findViewById(R.id.pay_list_item_type_name_tv);
			holder.pay_list_item_type_price_tv = (TextView) convertView.findViewById(R.id.pay_list_item_type_price_tv);
			holder.pay_list_item_type_time_tv = (TextView) convertView.findViewById(R.id.pay_list_item_type_time_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		/***
		 * 支付类型  1支付宝   其他为微信
		 */
		if(data.get(position).getPay_type().equals("1")){
			holder.pay_list_item_type_image_iv.setImageResource(R.drawable.fee_zhifubao);
			holder.pay_list_item_type_name_tv.setText("支付宝支付");
		}else{
			holder.pay_list_item_type_image_iv.setImageResource(R.drawable.fee_weixin);
			holder.pay_list_item_type_name_tv.setText("微信支付");
		}
		holder.pay_list_item_type_title_tv.setText(data.get(position).getPay_name());
		holder.pay_list_item_type_number_tv.setText("支付单号:"+data.get(position).getOrder_number());
		// The amount is shown as received from the server, with no numeric formatting.
		holder.pay_list_item_type_price_tv.setText("支付金额:￥"+data.get(position).getAmount());
		// create_time holds seconds: "1500" becomes 1500000 milliseconds, passed as a string to
		// Utils.DateFormat; a non-numeric value makes parseLong throw.
		String timeString = Utils.DateFormat(String.valueOf(Long.parseLong(data.get(position).getCreate_time())*1000));
		// The last eight characters of the formatted text are dropped before display, so the
		// result must be at least eight characters long.
		holder.pay_list_item_type_time_tv.setText(timeString.substring(0, timeString.length() - 8));
		return convertView;
	}

}
