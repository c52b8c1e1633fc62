/*
 * Holds a community id and its display name as Gson fills them; CommunityListAdapter shows
 * com_name.
 */
package com.selnetor.logistics.register;

/**
 * 小区，由 Gson 从 COMMUNITY 的 data 解析
 */
public class CommunityBean {

	String community_id, com_name;

	public String getCommunity_id() {
		return community_id;
	}

	public String getCom_name() {
		return com_name;
	}
}
