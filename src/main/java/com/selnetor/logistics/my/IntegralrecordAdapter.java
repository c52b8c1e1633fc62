/*
 * Binds a list of IntegralRecordBean entries to list rows, one row per entry in list order. Each
 * row shows the entry's point name, its creation time formatted by Utils.DateFormat, and its
 * signed point change. getView inflates a row once and caches its three TextViews in a ViewHolder
 * stored as the view tag. When ListView passes back a recycled row, the cached TextViews are
 * reused.
 */
package com.selnetor.logistics.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.Date;
import java.util.List;

public class IntegralrecordAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference and read on every getCount and getView call, so a null list fails as soon
     * as getCount runs.
     */
    List<IntegralRecordBean> data;

    public IntegralrecordAdapter(Context context, List<IntegralRecordBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id changes whenever entries before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.integral_record_lis_item, null);
            holder.integral_record_lis_item_name_tv = (TextView) convertView
                    .findViewById(R.id.integral_record_lis_item_name_tv);
            holder.integral_record_lis_item_time_tv = (TextView) convertView
                    .findViewById(R.id.integral_record_lis_item_time_tv);
            holder.integral_record_lis_item_number_tv = (TextView) convertView
                    .findViewById(R.id.integral_record_lis_item_number_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.integral_record_lis_item_name_tv.setText(data.get(pos).getPoint_name());
        // create_time is in seconds
        String timeString = Utils.DateFormat(new Date(Long.parseLong(data
                .get(pos).getCreate_time()) * 1000));
        holder.integral_record_lis_item_time_tv.setText(timeString);
        // Both branches set the color as well as the text, so a recycled row never keeps the
        // previous entry's color. Negative values already carry their minus sign, e.g. -20 shows
        // "-20" in red. Zero and positive values get a "+" prefix in green, e.g. 15 shows "+15"
        // and 0 shows "+0".
        int point = Integer.parseInt(data.get(pos).getUser_point());
        if (point < 0) {
            holder.integral_record_lis_item_number_tv.setTextColor(context
                    .getResources().getColor(R.color.red));
            holder.integral_record_lis_item_number_tv.setText(point + "");
        } else {
            holder.integral_record_lis_item_number_tv.setText("+" + point);
            holder.integral_record_lis_item_number_tv
                    .setTextColor(context.getResources().getColor(
                            R.color.state_green_color));
        }
        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs only when a row is first inflated, not on
     * every bind.
     */
    class ViewHolder {
        TextView integral_record_lis_item_name_tv;
        TextView integral_record_lis_item_time_tv;
        TextView integral_record_lis_item_number_tv;
    }
}
