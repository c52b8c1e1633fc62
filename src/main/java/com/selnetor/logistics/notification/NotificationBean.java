/*
 * Holds a notice as Gson fills it, with the type, joined and read states kept as string codes. It
 * is not Serializable, so it cannot be passed whole as a Serializable extra the way the other
 * beans can.
 */
package com.selnetor.logistics.notification;

/**
 * 公告/通知（PUBLIC_INFO_LIST 的 data 数组中的一项，由 Gson 填充）
 */
public class NotificationBean {

	/**
	 * 公告id
	 */
	String notice_id;
	/**
	 * 类别：1 小区通知，2 小区公告，3 缴费通知，4 服务通知
	 */
	String type;
	/**
	 * 公告详情页地址
	 */
	String url;
	/**
	 * 是否已报名："1" 已参加
	 */
	String is_join;
	/**
	 * 是否已读："1" 已读
	 */
	String is_read;
	/**
	 * 图标路径
	 */
	String logo_img;
	/**
	 * 标题
	 */
	String notice_name;
	/**
	 * 简介
	 */
	String description;
	/**
	 * 发布时间（秒）
	 */
	String create_time;

	public String getNotice_id() {
		return notice_id;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getIs_join() {
		return is_join;
	}

	public String getIs_read() {
		return is_read;
	}

	/**
	 * This is the only setter, so the read state can be changed locally after parsing; per the
	 * field comment, "1" marks a notice as read.
	 */
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getLogo_img() {
		return logo_img;
	}

	public String getNotice_name() {
		return notice_name;
	}

	public String getDescription() {
		return description;
	}

	public String getCreate_time() {
		return create_time;
	}
}
