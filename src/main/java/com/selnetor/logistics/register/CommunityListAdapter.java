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
 * 小区列表
 */
public class CommunityListAdapter extends BaseAdapter {

	Context context;
	List<CommunityBean> list;

	public CommunityListAdapter(Context context, List<CommunityBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 按筛选结果刷新列表
	 */
	public void updateListView(List<CommunityBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		name.setText(list.get(position).getCom_name());
		return convertView;
	}
}
