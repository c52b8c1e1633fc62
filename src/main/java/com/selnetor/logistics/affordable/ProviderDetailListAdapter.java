/*
 * Binds a list of AffordableBean rows to list item views, caching each row's views in a ViewHolder
 * kept in the view tag. Each row loads a remote image and shows a name and a price. The
 * is_provider flag, fixed at construction, decides which of two extra views a row shows.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ProviderDetailListAdapter extends BaseAdapter {

	Context   context;
	List<AffordableBean> data;
	/**
	 * When true, every row shows provider_detail_item_to_iv. When false, that view is hidden and
	 * the extra text view appears only for rows whose type is "2".
	 */
	boolean is_provider;

	public ProviderDetailListAdapter(Context context,List<AffordableBean> data,boolean is_provider) {
		this.context = context;
		this.data = data;
		this.is_provider = is_provider;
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
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once and cached in the tag. A recycled row reuses the cached holder
		// instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.provider_detail_list_item, null);
			holder.provider_detail_item_iv = (ImageView) convertView.findViewById(R.id.provider_detail_item_iv);
			holder.provider_detail_item_to_iv = (ImageView) convertView.findViewById(R.id.provider_detail_item_to_iv);
			holder.provider_detail_item_name_tv = (TextView) convertView.findViewById(R.id.provider_detail_item_name_tv);
			holder.provider_detail_item_price_tv = (TextView) convertView.findViewById(R.id.provider_detail_item_price_tv);
			holder.provider_detail_item_is_shake_tv = (TextView) convertView.findViewById(R.id.provider_detail_item_is_shake_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BitmapUtils bitmapUtils = new BitmapUtils(context, Constants.fileName);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		// The URL is the image server address plus the path with every backslash removed; the
		// regex "\\\\" matches one backslash, so a\/b.png becomes a/b.png. The launcher icon is
		// shown if loading fails.
		bitmapUtils.display(holder.provider_detail_item_iv, Constants.getIMageSERVERADDRESS() + data.get(position).getImage_path().replaceAll("\\\\", ""));
		holder.provider_detail_item_name_tv.setText(data.get(position).getName());
		// The value is shown unchanged after a currency sign, so a value of "25" shows as ￥25.
		holder.provider_detail_item_price_tv.setText("\uffe5" + data.get(position).getValue());
		if (is_provider) {//provider
			holder.provider_detail_item_to_iv.setVisibility(View.VISIBLE);
			holder.provider_detail_item_is_shake_tv.setVisibility(View.GONE);
		} else {//member
			holder.provider_detail_item_to_iv.setVisibility(View.GONE);
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the row it showed before.
			if (data.get(position).getType().equals("2")) {
				holder.provider_detail_item_is_shake_tv.setVisibility(View.VISIBLE);
			} else {
				holder.provider_detail_item_is_shake_tv.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView provider_detail_item_iv;
		ImageView provider_detail_item_to_iv;
		TextView provider_detail_item_name_tv;
		TextView provider_detail_item_price_tv;
		TextView provider_detail_item_is_shake_tv;
	}
}
