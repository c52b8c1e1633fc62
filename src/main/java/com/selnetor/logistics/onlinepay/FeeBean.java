/*
 * Holds one bill, with every amount, count and time kept as the text Gson received. Point fields
 * work with scale: points used times scale gives the yuan they cover. For example, 200 used_point
 * at a scale of 0.01 covers 2 yuan.
 */
package com.selnetor.logistics.onlinepay;

import java.io.Serializable;

/**
 * 缴费账单（JIAOFEI_LIST 的 data 列表、JIAOFEI_DETAIL 的 data，由 Gson 填充；放进 Intent 的 "feeBean"）
 * 时间都是秒级时间戳字符串
 */
public class FeeBean implements Serializable {

	String bill_id;
	String bill_name;
	String community_name;
	String building_unit_room;
	String create_time;
	String update_time;
	String start_time;
	String end_time;
	/** 应付 */
	String amount;
	/** 实付 */
	String paid;
	/** 物业费为面积，停车费为车牌号 */
	String common;
	String unit_price;
	/** 用户现有积分 */
	String user_point;
	/** 缴费时用掉的积分 */
	String used_point;
	/** 一个积分抵多少元 */
	String scale;
	/** 0 未缴 1 已缴 */
	String status;

	public String getBill_id() {
		return bill_id;
	}

	public String getBill_name() {
		return bill_name;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public String getBuilding_unit_room() {
		return building_unit_room;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	/**
	 * Returns the text as received, since no number parsing happens in this class; callers must
	 * cope with null or non-numeric values.
	 */
	public String getAmount() {
		return amount;
	}

	public String getPaid() {
		return paid;
	}

	public String getCommon() {
		return common;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public String getUser_point() {
		return user_point;
	}

	public String getUsed_point() {
		return used_point;
	}

	public String getScale() {
		return scale;
	}

	public String getStatus() {
		return status;
	}
}
