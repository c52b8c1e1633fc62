/*
 * Carries one payment record parsed by Gson, linking the payment's text fields to the PlayBean
 * activity that was paid for.
 */
package com.selnetor.logistics.affordable;

import com.selnetor.logistics.play.PlayBean;

/**
 * 支付记录：BENEFIT_PAY_LIST 的 data 列表由 Gson 填充。create_time 为秒数字符串，play 为所支付的活动。
 */
public class PayBean {

	String pay_type;// 1：支付宝 其他：微信
	String pay_name;// 支付内容
	String order_number;// 支付单号
	String amount;// 支付金额
	String create_time;// 支付时间
	/**
	 * Nested object, left null when the key is missing.
	 */
	PlayBean play;// 支付的活动

	public String getPay_type() {
		return pay_type;
	}

	public String getPay_name() {
		return pay_name;
	}

	public String getOrder_number() {
		return order_number;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public PlayBean getPlay() {
		return play;
	}
}
