/*
 * Binds a list of MessageCenterBean entries to rows showing the title, content, a shortened
 * creation time and an unread marker. getView reuses recycled rows by keeping their child views in
 * a ViewHolder stored as the row's tag, so findViewById runs only when a row is first inflated.
 * The adapter keeps the list reference it was given, so count and items follow that list.
 */
package com.selnetor.logistics.messagecenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;

import java.util.Date;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
    List<MessageCenterBean> data;
    Context context;

    public MessageCenterAdapter(Context context, List<MessageCenterBean> data) {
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
        // The position itself serves as the row id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.messsage_center_list_item, null);

            holder.message_center_list_item_notread_iv = (ImageView) convertView.findViewById(R.id.message_center_list_item_notread_iv);
            holder.message_center_list_item_title_tv = (TextView) convertView.findViewById(R.id.message_center_list_item_title_tv);
            holder.message_center_list_item_time_tv = (TextView) convertView.findViewById(R.id.message_center_list_item_time_tv);
            holder.message_center_list_item_content_tv = (TextView) convertView.findViewById(R.id.message_center_list_item_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves a recycled row showing whatever it displayed before.
        if (data.get(position) != null) {
            holder.message_center_list_item_title_tv.setText(data.get(position).getTitle());
            holder.message_center_list_item_content_tv.setText(data.get(position).getContent());
            // create_time is parsed as seconds and multiplied by 1000 because Date takes
            // milliseconds, e.g. "1500000000" becomes 1500000000000. A non-numeric value throws
            // NumberFormatException.
            String timeString = Utils.DateFormat(new Date(Long.parseLong(data.get(position).getCreate_time()) * 1000));
            // Drops the last nine characters of the formatted text; a string shorter than nine
            // characters would throw.
            holder.message_center_list_item_time_tv.setText(timeString.subSequence(0, timeString.length() - 9));
            // Both branches set visibility because rows are recycled: status "0" shows the unread
            // marker, and any other value hides it.
            if (data.get(position).getStatus().equals("0")) {
                holder.message_center_list_item_notread_iv.setVisibility(View.VISIBLE);
            } else {
                holder.message_center_list_item_notread_iv.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView message_center_list_item_notread_iv;
        TextView message_center_list_item_title_tv;
        TextView message_center_list_item_time_tv;
        TextView message_center_list_item_content_tv;
    }

}
