/*
 * Holds one visitor access record, parsed by Gson from the server's list and passed between
 * screens in a Bundle. Gson fills the fields directly by matching JSON keys to field names, so
 * renaming a field changes which key fills it. step_str is not read from the response; the list
 * screens set it from status before display.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import java.io.Serializable;

/**
 * Serializable so putSerializable can carry it to the detail screen and back in a Bundle. Every
 * field is a String.
 */
public class VisitBean implements Serializable {

	/**
	 * Identity the list screens match on when an edited bean returns from the detail screen, so
	 * every row with an equal id is replaced.
	 */
	String visitor_id;//对应的通行id
	String visitor_name;//姓名
	public String getAccredit_name() {
		return accredit_name;
	}

	public void setAccredit_name(String accredit_name) {
		this.accredit_name = accredit_name;
	}

	public String getAccredit_com_name() {
		return accredit_com_name;
	}

	public void setAccredit_com_name(String accredit_com_name) {
		this.accredit_com_name = accredit_com_name;
	}

	String accredit_name;
	String accredit_com_name;
	String user_id;//申请人id
	String gender;//性别
	String visitor_time;//访客到访时间
	String create_time;//创建时间
	String is_car;//是否开车
	String car_number;//车牌
	String visitor_mobile;
	/**
	 * Display label the list screens derive from status after parsing; it stays null until they
	 * set it.
	 */
	String step_str;
	public String getVisitor_mobile() {
		return visitor_mobile;
	}

	public void setVisitor_mobile(String visitor_mobile) {
		this.visitor_mobile = visitor_mobile;
	}

	public String getStep_str() {
		return step_str;
	}

	public void setStep_str(String step_str) {
		this.step_str = step_str;
	}

	public String getVisitor_id() {
		return visitor_id;
	}

	public void setVisitor_id(String visitor_id) {
		this.visitor_id = visitor_id;
	}

	public String getAccredit_mobile() {
		return accredit_mobile;
	}

	public void setAccredit_mobile(String accredit_mobile) {
		this.accredit_mobile = accredit_mobile;
	}

	String accredit_mobile;//被访人电话
	
	/**
	 * The list screens give the values 0, 1 and 2 their own labels and show any other value with a
	 * fallback label.
	 */
	String status;//状态，0为等待授权，1为已授权，2为未授权

	public String getVisitor_name() {
		return visitor_name;
	}

	public void setVisitor_name(String visitor_name) {
		this.visitor_name = visitor_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getVisitor_time() {
		return visitor_time;
	}

	public void setVisitor_time(String visitor_time) {
		this.visitor_time = visitor_time;
	}

	public String getIs_car() {
		return is_car;
	}

	public void setIs_car(String is_car) {
		this.is_car = is_car;
	}

	public String getCar_number() {
		return car_number;
	}

	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	String role;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
