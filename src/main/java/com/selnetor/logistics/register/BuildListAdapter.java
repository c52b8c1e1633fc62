/*
 * Shows each building as its number followed by 幢; for example, "3" becomes "3幢".
 */
package com.selnetor.logistics.register;

import android.content.Context;

import java.util.List;

/**
 * 楼栋列表
 */
public class BuildListAdapter extends RegisterListAdapter<BuildBean> {

	public BuildListAdapter(Context context, List<BuildBean> list) {
		super(context, list);
	}

	@Override
	String text(BuildBean item) {
		return item.getBuilding() + "幢";
	}
}
