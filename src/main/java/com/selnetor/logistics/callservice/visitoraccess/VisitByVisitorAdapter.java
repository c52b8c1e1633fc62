/*
 * Binds a list of VisitBean records to rows of the visit_item_by_visitor layout, one row per list
 * element in list order. getCount and getItem read the shared list directly, so the rows follow
 * its current contents. getView recycles rows through a ViewHolder stored as the row's tag and
 * fills in four fields: the accredit name with its company, visitor name, step text and visit
 * time. The step is coloured by status the same way as in the owner-side adapter.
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
public class VisitByVisitorAdapter extends BaseAdapter {
	
	/**
	 * Keeps the context and list by reference; the context inflates rows and resolves colours.
	 */
	public VisitByVisitorAdapter(Context context,List<VisitBean> data) {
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
		// The position doubles as the id, so ids shift when earlier items change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new row is inflated and its four TextViews are found once and
		// cached on the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.visit_item_by_visitor, null);
			holder.visit_item_by_visit_name_tv = (TextView) convertView.findViewById(R.id.visit_item_by_visit_name_tv);
			holder.visit_item_by_visit_step_tv = (TextView) convertView.findViewById(R.id.visit_item_by_visit_step_tv);
			holder.visit_item_by_visit_visitor_name_tv = (TextView) convertView.findViewById(R.id.visit_item_by_visit_visitor_name_tv);
			holder.visit_item_by_visit_time_tv = (TextView) convertView.findViewById(R.id.visit_item_by_visit_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null element leaves the row as it is, so a recycled row still shows its previous item.
		if (data.get(position) != null) {
			// the step text colour depends on the visit status code
			if (data.get(position).getStatus().equals("0")) {
				// Statuses "0" and "2" share red, "1" is green, and any other value, such as "5",
				// falls through to gray.
				holder.visit_item_by_visit_step_tv.setTextColor(context.getResources().getColor(R.color.red));
			} else if (data.get(position).getStatus().equals("1")) {
				holder.visit_item_by_visit_step_tv.setTextColor(context.getResources().getColor(R.color.state_green_color));
			} else if (data.get(position).getStatus().equals("2")) {
				holder.visit_item_by_visit_step_tv.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.visit_item_by_visit_step_tv.setTextColor(context.getResources().getColor(R.color.gray));
			}
			// The name line joins two fields with three spaces, so a name "A" and company "B" show
			// as "A   B".
			holder.visit_item_by_visit_name_tv.setText(data.get(position).getAccredit_name() + "   " + data.get(position).getAccredit_com_name());
			holder.visit_item_by_visit_visitor_name_tv.setText("访客姓名：" + data.get(position).getVisitor_name());
			holder.visit_item_by_visit_step_tv.setText(data.get(position).getStep_str());
			// All four texts and the colour are set on each call, so no stale values survive
			// recycling.
			holder.visit_item_by_visit_time_tv.setText("到访时间：" + data.get(position).getVisitor_time());
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView visit_item_by_visit_name_tv;
		TextView visit_item_by_visit_step_tv;
		TextView visit_item_by_visit_visitor_name_tv;
		TextView visit_item_by_visit_time_tv;
	}
}
