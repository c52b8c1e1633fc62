/*
 * Holds one activity with its images as Gson fills it, and is passed whole as the "playBean"
 * extra. The amount text is later parsed as a float by ChoosePayActivity.
 */
package com.selnetor.logistics.play;

import com.selnetor.logistics.model.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * 说走就走的活动（PLAY_LIST 的 data 列表、PLAY_DETAIL 的 data，由 Gson 填充；放进 Intent 的 "playBean"）
 */
public class PlayBean implements Serializable {

	String play_id;
	String play_name;
	String description;
	String logo_img;
	String phone;
	String contacts;
	/** 报名费用（元） */
	String amount;
	/**
	 * ImageBean is Serializable too, so the whole bean can be a Serializable extra; this is null
	 * when the JSON has no images.
	 */
	List<ImageBean> images;

	public String getPlay_id() {
		return play_id;
	}

	public String getPlay_name() {
		return play_name;
	}

	public String getDescription() {
		return description;
	}

	public String getLogo_img() {
		return logo_img;
	}

	public String getPhone() {
		return phone;
	}

	public String getContacts() {
		return contacts;
	}

	public String getAmount() {
		return amount;
	}

	public List<ImageBean> getImages() {
		return images;
	}
}
