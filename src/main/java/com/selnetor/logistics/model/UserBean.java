/*
 * Holds a member profile as Gson fills it from the JSON keys, every field as a string. Only mobile
 * and password can be changed after parsing. password never comes from the response, so it stays
 * null until setPassword is called.
 */
package com.selnetor.logistics.model;

/**
 * 个人资料（GET_MEMBER_INFO 返回的 data，由 Gson 填充）
 */
public class UserBean {

	String id;
	String user_id;
	String mobile;
	String gender;
	String username;
	String community_id;
	String building_id;
	String unit;
	String birthday;
	String family_id;
	String avatar;
	String user_point;
	String create_time;
	String update_time;
	String role;
	String com_name;
	String building;
	String room_no;
	String password;//本地设置，不来自接口

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGender() {
		return gender;
	}

	public String getUsername() {
		return username;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public String getBuilding_id() {
		return building_id;
	}

	public String getUnit() {
		return unit;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getFamily_id() {
		return family_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUser_point() {
		return user_point;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getRole() {
		return role;
	}

	public String getCom_name() {
		return com_name;
	}

	public String getBuilding() {
		return building;
	}

	public String getRoom_no() {
		return room_no;
	}

	/**
	 * Lets callers update the stored phone number locally, for example after a change, without
	 * parsing a new response.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * This is the only way password gets a value; no getter exists, so it is read only from within
	 * this package.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
