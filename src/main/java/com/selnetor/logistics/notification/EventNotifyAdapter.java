/*
 * Binds a list of NotificationBean rows to notification_item views. getView reuses recycled rows
 * through a ViewHolder kept in each view's tag, then fills the logo, unread marker, title,
 * description and time from the bean at that position. The adapter reads the list it was given in
 * place, so the owner changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package com.selnetor.logistics.notification;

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

public class EventNotifyAdapter extends BaseAdapter{


    Context context;
    /**
     * Shared with the caller and read on every getCount and getView, so it has to be non-null by
     * the time the adapter is attached to a list.
     */
    List<NotificationBean> data;
    public EventNotifyAdapter(Context context,List<NotificationBean> data){
        this.context=context;
        this.data=data;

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
        // Ids follow the position, so a row's id changes when rows are inserted before it or the
        // list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its five child views in a ViewHolder stored as
        // the tag; a recycled row takes the holder back from its tag and skips the findViewById
        // lookups.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.notification_item,null);
            holder.notification_list_item_title_tv=(TextView) convertView.findViewById(R.id.notification_list_item_title_tv);
            holder.notification_list_item_content_tv = (TextView) convertView.findViewById(R.id.notification_list_item_content_tv);
            holder.notification_list_item_time_tv = (TextView) convertView.findViewById(R.id.notification_list_item_time_tv);
            holder.notification_list_item_type_iv = (ImageView) convertView.findViewById(R.id.notification_list_item_type_iv);
            holder.notification_list_item_notread_iv = (ImageView) convertView.findViewById(R.id.notification_list_item_notread_iv);
            convertView.setTag(holder);

        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // Every backslash is stripped from the logo path before it is appended to the image server
        // address, e.g. "upload\/a.png" becomes "upload/a.png"; with no logo the icon is removed
        // from the layout.
        if(!Utils.StringIsNull(data.get(position).getLogo_img())) {
            holder.notification_list_item_type_iv.setVisibility(View.VISIBLE);
            BitmapUtils bitmapUtils = new BitmapUtils(context, Constants.fileName);
            bitmapUtils.display(holder.notification_list_item_type_iv,Constants.getIMageSERVERADDRESS()+data.get(position).getLogo_img().replaceAll("\\\\", ""));
        }else{
            holder.notification_list_item_type_iv.setVisibility(View.GONE);
        }

        // The unread marker shows only for a non-empty is_read other than "1"; "1" and an empty
        // value both hide it.
        if(!Utils.StringIsNull(data.get(position).getIs_read())){
            if(data.get(position).getIs_read().equals("1")){
                holder.notification_list_item_notread_iv.setVisibility(View.GONE);
            }else{
                holder.notification_list_item_notread_iv.setVisibility(View.VISIBLE);
            }
        }else {
            holder.notification_list_item_notread_iv.setVisibility(View.GONE);
        }


        holder.notification_list_item_title_tv.setText(data.get(position).getNotice_name());
        holder.notification_list_item_content_tv.setText(data.get(position).getDescription());
        // create_time holds seconds, so it is multiplied by 1000 into milliseconds before
        // formatting, e.g. "1500000000" becomes "1500000000000"; the last eight characters of the
        // formatted text are then cut off.
        String date= Utils.DateFormat(Long.parseLong(data.get(position).getCreate_time())*1000+"");
        holder.notification_list_item_time_tv.setText(date.substring(0,date.length()-8));
        return convertView;
    }
    /**
     * Holds the child views of one row so that a recycled row needs no lookups.
     */
    class ViewHolder{
        TextView notification_list_item_title_tv;
        TextView notification_list_item_content_tv;
        TextView notification_list_item_time_tv;
        ImageView notification_list_item_type_iv;
        ImageView notification_list_item_notread_iv;
    }
}
