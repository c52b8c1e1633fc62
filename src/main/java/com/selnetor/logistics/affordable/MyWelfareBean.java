/*
 * Describes one benefit the user has won, filled by Gson from matching field names and
 * Serializable so the whole object can travel in an Intent. Apart from checked, every field is
 * read-only server text.
 */
package com.selnetor.logistics.affordable;

import java.io.Serializable;

/**
 * 我的福利：MY_BENEFIT_LIST 的 data 列表由 Gson 填充，Serializable 以便放进 Intent 传给详情。
 * checked 只是列表编辑时的勾选状态，不来自服务器。
 */
public class MyWelfareBean implements Serializable {

	String benefit_id;// 福利id
	String name;// 福利名称
	String type;// 1：实物（快递） 其他：线上福利
	String get_way;// 领取方式
	String pay_status;// 0：未支付
	String express_no;// 快递单号
	String valid_date;// 有效期（秒）
	String merchant_address;// 商户地址
	String merchant_phone;// 商户电话
	String prize;// 奖品介绍
	String get_url;// 领取链接（二维码内容）
	String code;// 兑换码
	/**
	 * Local selection state only; it is false after parsing and, being serialized too, a copy
	 * passed on keeps its tick.
	 */
	boolean checked;// 是否勾选

	public String getBenefit_id() {
		return benefit_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getGet_way() {
		return get_way;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getExpress_no() {
		return express_no;
	}

	public String getValid_date() {
		return valid_date;
	}

	public String getMerchant_address() {
		return merchant_address;
	}

	public String getMerchant_phone() {
		return merchant_phone;
	}

	public String getPrize() {
		return prize;
	}

	public String getGet_url() {
		return get_url;
	}

	public String getCode() {
		return code;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
