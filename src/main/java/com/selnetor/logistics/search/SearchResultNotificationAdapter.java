/*
 * Turns a list of SearchResultNotificationBean into rows with an icon, title, summary and date.
 * Row views are recycled, and their child views are cached in a ViewHolder stored as the view tag.
 * Every call reads from the list given to the constructor, so once the caller changes that list
 * and calls notifyDataSetChanged, the new rows show.
 */
package com.selnetor.logistics.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SearchResultNotificationAdapter extends BaseAdapter {

    Context context;
    List<SearchResultNotificationBean> data;

    public SearchResultNotificationAdapter(Context context, List<SearchResultNotificationBean> data) {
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its child views are cached in the tag; a recycled row
        // reuses that holder, so findViewById runs only for new rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_notification_item, null);
            holder.search_item_notification_title_tv = (TextView) convertView.findViewById(R.id.search_item_notification_title_tv);
            holder.search_item_notification_intro_tv = (TextView) convertView.findViewById(R.id.search_item_notification_intro_tv);
            holder.search_item_notification_time_tv = (TextView) convertView.findViewById(R.id.search_item_notification_time_tv);
            holder.search_item_notification_iv = (ImageView) convertView.findViewById(R.id.search_item_notification_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 图标
        BitmapUtils bitmapUtils = new BitmapUtils(context, Constants.fileName);
        // A BitmapUtils is created for each row with Constants.fileName. Every backslash is
        // removed from the logo path before it is appended to the image server address, so
        // "a\/b.png" becomes "a/b.png". A null logo path throws here.
        bitmapUtils.display(holder.search_item_notification_iv, Constants.getIMageSERVERADDRESS() + data.get(position).getLogo_img().replaceAll("\\\\", ""));
        // 通知标题
        holder.search_item_notification_title_tv.setText(data.get(position).getTitle());
        // 通知内容
        holder.search_item_notification_intro_tv.setText(data.get(position).getContent());
        // 通知时间
        String time = Utils.DateFormat(Long.parseLong(data.get(position).getCreate_time()) * 1000 + "");
        // create_time is multiplied by 1000 and formatted, then the last eight characters are cut
        // off. A non-numeric create_time throws NumberFormatException.
        holder.search_item_notification_time_tv.setText(time.substring(0, time.length() - 8));
        return convertView;
    }

    /**
     * Per-row cache of the four child views, kept with setTag.
     */
    class ViewHolder {
        TextView search_item_notification_title_tv;
        TextView search_item_notification_intro_tv;
        TextView search_item_notification_time_tv;
        ImageView search_item_notification_iv;
    }

}
