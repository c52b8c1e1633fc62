/*
 * Holds a merchant's text and image fields from a detail response; it has no list field, so any
 * benefits in the same data need separate parsing.
 */
package com.selnetor.logistics.affordable;

/**
 * 商户：MERCHANT_DETAIL 的 data 由 Gson 填充。data 里的 benefit 列表由 ProviderDetailActivity 另行解析。
 */
public class ProviderBean {

	String name;// 商户名称
	String address;// 地址
	String workday;// 营业时间
	String banner;// 顶部图片
	String logo_img;// logo
	String phone;// 电话

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getWorkday() {
		return workday;
	}

	public String getBanner() {
		return banner;
	}

	public String getLogo_img() {
		return logo_img;
	}

	public String getPhone() {
		return phone;
	}
}
