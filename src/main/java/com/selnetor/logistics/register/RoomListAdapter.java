package com.selnetor.logistics.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.ViewHolderUtils;

import java.util.List;

/**
 * 房间号列表
 */
public class RoomListAdapter extends BaseAdapter {

	Context context;
	List<RoomBean> list;

	public RoomListAdapter(Context context, List<RoomBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.register_list_item, null);
		}
		TextView name = ViewHolderUtils.get(convertView, R.id.register_list_item_tv);
		name.setText(list.get(position).getRoom_no());
		return convertView;
	}
}
