package com.selnetor.logistics.homepage;

/**
 * 广告位图片（HOMEPAGE_IMAGE 返回的 data 列表，由 Gson 填充）
 */
public class HomepageImageBean {

	String image_path;
	String url;
	String ad_name;
	String ad_id;
	String position_id;

	public String getImage_path() {
		return image_path;
	}

	public String getUrl() {
		return url;
	}

	public String getAd_name() {
		return ad_name;
	}

	public String getAd_id() {
		return ad_id;
	}

	public String getPosition_id() {
		return position_id;
	}
}
