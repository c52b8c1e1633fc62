/*
 * Holds three string fields with getters only; nothing here converts the time or the point text,
 * so callers parse them.
 */
package com.selnetor.logistics.my;

/**
 * One point record as parsed by Gson from POINT_LIST, so the field names must match the JSON
 * keys. create_time is in unix seconds and user_point a signed integer, both as text.
 */
public class IntegralRecordBean {

	String point_name, create_time, user_point;

	public String getPoint_name() {
		return point_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUser_point() {
		return user_point;
	}

}
