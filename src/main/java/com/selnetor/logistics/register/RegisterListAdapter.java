/*
 * Base adapter for the register pickers: each subclass supplies only text(). The count, items and
 * rows all come from the list given at construction, and getItemId returns the position itself.
 */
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
 * 注册选择列表（小区、楼栋、单元、房间）：每行一段文字，由子类给出
 */
public abstract class RegisterListAdapter<T> extends BaseAdapter {

	Context context;
	/**
	 * Package-private so that subclasses such as CommunityListAdapter can swap it; getCount reads
	 * it on every call, so it must not be null.
	 */
	List<T> list;

	public RegisterListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/** 这一行显示的文字 */
	abstract String text(T item);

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
			// Inflates only when no recycled row is offered; otherwise it reuses convertView and
			// just resets its text.
			convertView = LayoutInflater.from(context).inflate(R.layout.register_list_item, null);
		}
		TextView name = ViewHolderUtils.get(convertView, R.id.register_list_item_tv);
		name.setText(text(list.get(position)));
		return convertView;
	}
}
