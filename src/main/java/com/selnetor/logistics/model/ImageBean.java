/*
 * Plain string holder with getters only; Gson sets the package-private fields by reflection, so
 * their names must match the JSON keys.
 */
package com.selnetor.logistics.model;

import java.io.Serializable;

/**
 * 图片（Gson 从各详情的 images 列表填充；随 Serializable 的 bean 一起放进 Intent）
 */
public class ImageBean implements Serializable {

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
