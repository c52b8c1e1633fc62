/*
 * Binds a list of VisitBean records to rows of the visit_item_by_owner layout, one row per list
 * element in list order. getCount and getItem read the shared list directly, so the rows follow
 * whatever the list holds when the view asks. getView reuses a recycled row when one is passed,
 * with its TextViews cached in a ViewHolder kept as the row's tag, then fills in visitor name,
 * visit time and step text and colours the step by status.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;

import java.util.List;

@SuppressWarnings("ALL")
public class VisitByOwnerAdapter extends BaseAdapter{
	
	/**
	 * Keeps the context and list by reference; the context is later used to inflate rows and
	 * resolve colours.
	 */
	public VisitByOwnerAdapter(Context context,List<VisitBean> data) {
		this.context = context;
		this.data = data;
	}
	
	Context context;
	List<VisitBean> data;

	@Override
	public int getCount() {
		// Null elements are counted too, so each still gets a row.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With nothing to recycle, a new row is inflated and its views are looked up once, so
		// later reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.visit_item_by_owner, null);
			holder.visit_item_by_owner_visit_name_tv = (TextView) convertView.findViewById(R.id.visit_item_by_owner_visit_name_tv);
			holder.visit_item_by_owner_step_tv = (TextView) convertView.findViewById(R.id.visit_item_by_owner_step_tv);
			holder.visit_item_by_owner_visitor_visit_time_tv = (TextView) convertView.findViewById(R.id.visit_item_by_owner_visitor_visit_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a null element the row is returned untouched, so a recycled row keeps showing the
		// item it last displayed.
		if (data.get(position) != null) {
			// the step text colour depends on the visit status code
			if (data.get(position).getStatus().equals("0")) {
				// Statuses "0" and "2" both give red, "1" gives green, and any other value, such
				// as "3", gives gray.
				holder.visit_item_by_owner_step_tv.setTextColor(context.getResources().getColor(R.color.red));
			} else if (data.get(position).getStatus().equals("1")) {
				holder.visit_item_by_owner_step_tv.setTextColor(context.getResources().getColor(R.color.state_green_color));
			} else if (data.get(position).getStatus().equals("2")) {
				holder.visit_item_by_owner_step_tv.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.visit_item_by_owner_step_tv.setTextColor(context.getResources().getColor(R.color.gray));
			}
			// Colour and all three texts are reset on each call, so a recycled row keeps nothing
			// from its previous item.
			holder.visit_item_by_owner_visitor_visit_time_tv.setText("到访时间：" + data.get(position).getVisitor_time());
			holder.visit_item_by_owner_visit_name_tv.setText("访客姓名：" + data.get(position).getVisitor_name());
			holder.visit_item_by_owner_step_tv.setText(data.get(position).getStep_str());
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView visit_item_by_owner_visit_name_tv;
		TextView visit_item_by_owner_step_tv;
		TextView visit_item_by_owner_visitor_visit_time_tv;
	}
}
