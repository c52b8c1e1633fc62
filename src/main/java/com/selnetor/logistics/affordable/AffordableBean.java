/*
 * Holds one benefit campaign as the server sends it, so each field name must equal its JSON key
 * for Gson to fill it by reflection. Every value, including counts, flags and times, is kept as a
 * String, so callers compare against text such as "1" or parse numbers themselves. Only a few
 * fields have setters, which lets a merchant's benefit list be built by hand from just those
 * values; the rest are read-only after parsing.
 */
package com.selnetor.logistics.affordable;

import java.util.List;

/**
 * 福利活动：BENEFIT_LIST 的 data 列表、BENEFIT_DETAIL 的 data 由 Gson 填充（字段名即 json 的 key），
 * 商户详情的福利列表由 ProviderDetailActivity 逐个 set。时间为秒数字符串。
 */
public class AffordableBean {

	String bid;// 福利id
	String name;// 福利名称
	String type;// 1：常规活动 2：摇一摇
	String image_path;// 图片
	String start_time;// 开始时间
	String end_time;// 结束时间
	String is_join;// 1：已参加
	/**
	 * The sense here is reversed from is_join: the value 0 marks sold out, so a missing or other
	 * value must not be read as sold out.
	 */
	String is_not;// 0：已抢光
	String amount;// 总份数
	String join;// 参与人数
	String value;// 价值
	String merchant_id;// 商户id
	String merchant_name;// 商户名称
	String merchant_logo;// 商户logo
	String merchant_desc;// 商户介绍
	String prize;// 奖品介绍
	String rule;// 使用规则
	String get_way;// 领取方式
	String get_rule;// 领取规则
	String description;// 描述
	String surplus;// 剩余摇奖机会
	String is_coupon;// 1：已中奖
	/**
	 * Remaining copies, as opposed to amount, the total; both are text and must be parsed before
	 * subtracting or comparing.
	 */
	String new_amount;// 剩余份数
	String probability;// 中奖概率
	/**
	 * Nested campaigns of the same type; Gson leaves this null when the key is absent, so callers
	 * must check it before iterating.
	 */
	List<AffordableBean> recommend;// 推荐福利

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getIs_join() {
		return is_join;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}

	public String getIs_not() {
		return is_not;
	}

	public String getAmount() {
		return amount;
	}

	public String getJoin() {
		return join;
	}

	public void setJoin(String join) {
		this.join = join;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMerchant_logo() {
		return merchant_logo;
	}

	public String getMerchant_desc() {
		return merchant_desc;
	}

	public String getPrize() {
		return prize;
	}

	public String getRule() {
		return rule;
	}

	public String getGet_way() {
		return get_way;
	}

	public String getGet_rule() {
		return get_rule;
	}

	public String getDescription() {
		return description;
	}

	public String getSurplus() {
		return surplus;
	}

	public String getIs_coupon() {
		return is_coupon;
	}

	public String getNew_amount() {
		return new_amount;
	}

	public String getProbability() {
		return probability;
	}

	public List<AffordableBean> getRecommend() {
		return recommend;
	}
}
