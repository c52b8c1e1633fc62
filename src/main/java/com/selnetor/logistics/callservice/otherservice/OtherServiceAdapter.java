/*
 * Binds the OtherServiceBean list shared with OtherServiceActivty to rows of other_service_item.
 * Because the list is held by reference, the activity's clear-and-refill followed by
 * notifyDataSetChanged is what updates the rows. getView reuses recycled rows through a ViewHolder
 * kept in the row tag. It hides the time, contact and phone sections whose values are empty, and
 * makes the phone number open the dialer. The logo is loaded from the image server, with a bundled
 * icon when the path is empty or loading fails.
 */
package com.selnetor.logistics.callservice.otherservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 其他服务adapter
 * 
 */
public class OtherServiceAdapter extends BaseAdapter {
	Context context;
	/**
	 * Not copied: the same list object the activity mutates, read afresh on every getCount and
	 * getView.
	 */
	List<OtherServiceBean> data;

	public OtherServiceAdapter(Context context, List<OtherServiceBean> data) {
		super();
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
		// The id is just the row position, so it does not follow an entry when a refresh reorders
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.other_service_item, null);
			holder.otherservice_list_item_iv = (ImageView) convertView
					.findViewById(R.id.otherservice_list_item_iv);
			holder.otherservice_list_item_service_time_tv = (TextView) convertView
					.findViewById(R.id.otherservice_list_item_service_time_tv);
			holder.otherservice_list_item_service_contact_tv = (TextView) convertView
					.findViewById(R.id.otherservice_list_item_service_contact_tv);
			holder.otherservice_list_item_service_name_tv = (TextView) convertView
					.findViewById(R.id.otherservice_list_item_service_name_tv);
			holder.otherservice_list_item_service_phone_tv = (TextView) convertView
					.findViewById(R.id.otherservice_list_item_service_phone_tv);
			holder.otherservice_list_item_service_time_ll= (LinearLayout) convertView
					.findViewById(R.id.otherservice_list_item_service_time_ll);
			holder.otherservice_list_item_service_contact_ll= (LinearLayout) convertView
					.findViewById(R.id.otherservice_list_item_service_contact_ll);
			holder.otherservice_list_item_service_phone_ll= (LinearLayout) convertView
					.findViewById(R.id.otherservice_list_item_service_phone_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data.get(position) != null) {
			// Each section's visibility is set in both branches because rows are recycled; setting
			// only GONE would leave a section hidden for a later row that has a value.
			if(Utils.StringIsNull(data.get(position).getService_time())){
				holder.otherservice_list_item_service_time_ll.setVisibility(View.GONE);
			}else{
				holder.otherservice_list_item_service_time_ll.setVisibility(View.VISIBLE);
			}
			if(Utils.StringIsNull(data.get(position).getContacts())){
				holder.otherservice_list_item_service_contact_ll.setVisibility(View.GONE);
			}else{
				holder.otherservice_list_item_service_contact_ll.setVisibility(View.VISIBLE);
			}
			if(Utils.StringIsNull(data.get(position).getTelephone())){
				holder.otherservice_list_item_service_phone_ll.setVisibility(View.GONE);
			}else{
				holder.otherservice_list_item_service_phone_ll.setVisibility(View.VISIBLE);
			}
			holder.otherservice_list_item_service_time_tv.setText(data.get(
					position).getService_time());
			holder.otherservice_list_item_service_name_tv.setText(data.get(
					position).getApp_name());
			holder.otherservice_list_item_service_contact_tv.setText(data.get(
					position).getContacts());
			holder.otherservice_list_item_service_phone_tv.setText(data.get(
					position).getTelephone());
			// The listener is set again on every bind, so a recycled row dials the number it
			// currently shows rather than the one from its earlier position.
			holder.otherservice_list_item_service_phone_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// v is the tapped row's phone TextView
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+((TextView) v).getText().toString()));  
					context.startActivity(intent); 
				}
			});
			// An empty logo path skips the network and shows the bundled icon directly.
			if(Utils.StringIsNull(data.get(position).getLogo_img())){
				holder.otherservice_list_item_iv.setImageResource(R.drawable.otherservice);
			}else{
				BitmapUtils bitmapUtils = new BitmapUtils(context, Constants.fileName);
				// A failed download shows the same bundled icon used for an empty path, so both
				// cases look alike.
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.otherservice);
				// replaceAll takes a regex, and "\\\\" matches one backslash, so every backslash
				// is removed before the path is appended; "img\/a.png" becomes "img/a.png".
				bitmapUtils.display(holder.otherservice_list_item_iv,
						Constants.getIMageSERVERADDRESS()
								+ data.get(position).getLogo_img().replaceAll("\\\\", ""));
			}
		}
		return convertView;
	}

	/**
	 * Shared across calls: getView assigns it before each use, so it only ever holds the holder of
	 * the row being bound.
	 */
	ViewHolder holder = null;

	/**
	 * Caches the row's child views, stored with setTag, so recycled rows skip repeated
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView otherservice_list_item_iv;
		TextView otherservice_list_item_service_time_tv;
		TextView otherservice_list_item_service_contact_tv;
		TextView otherservice_list_item_service_name_tv;
		TextView otherservice_list_item_service_phone_tv;
		LinearLayout otherservice_list_item_service_time_ll;
		LinearLayout otherservice_list_item_service_contact_ll;
		LinearLayout otherservice_list_item_service_phone_ll;
	}
}
