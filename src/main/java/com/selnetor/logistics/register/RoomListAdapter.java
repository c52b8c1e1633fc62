/*
 * Shows each room by its room number, with nothing added to the text.
 */
package com.selnetor.logistics.register;

import android.content.Context;

import java.util.List;

/**
 * 房间号列表
 */
public class RoomListAdapter extends RegisterListAdapter<RoomBean> {

	public RoomListAdapter(Context context, List<RoomBean> list) {
		super(context, list);
	}

	@Override
	String text(RoomBean item) {
		return item.getRoom_no();
	}
}
