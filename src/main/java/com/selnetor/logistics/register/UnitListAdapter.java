/*
 * Shows each unit by its unit_name, as set when the units were built.
 */
package com.selnetor.logistics.register;

import android.content.Context;

import java.util.List;

/**
 * 单元列表
 */
public class UnitListAdapter extends RegisterListAdapter<UnitBean> {

	public UnitListAdapter(Context context, List<UnitBean> list) {
		super(context, list);
	}

	@Override
	String text(UnitBean item) {
		return item.getUnit_name();
	}
}
