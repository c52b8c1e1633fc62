/*
 * Shows community names, and can swap in a filtered list through updateListView.
 */
package com.selnetor.logistics.register;

import android.content.Context;

import java.util.List;

/**
 * 小区列表
 */
public class CommunityListAdapter extends RegisterListAdapter<CommunityBean> {

	public CommunityListAdapter(Context context, List<CommunityBean> list) {
		super(context, list);
	}

	/**
	 * 按筛选结果刷新列表
	 */
	public void updateListView(List<CommunityBean> list) {
		// Replaces the list reference instead of copying it, so the caller's list object now backs
		// the adapter.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	String text(CommunityBean item) {
		return item.getCom_name();
	}
}
