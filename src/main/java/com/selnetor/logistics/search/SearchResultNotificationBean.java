/*
 * Holds one search hit as string fields filled by Gson. Which fields carry data depends on the
 * kind of result: id and type are set for welfare results, url for notification and message
 * results, and create_time is in seconds.
 */
package com.selnetor.logistics.search;

import java.io.Serializable;

/**
 * 搜索结果（SEARCH 的 data 数组中的一项，由 Gson 填充）：type=1 通知，type=2 福利，type=3 消息
 */
public class SearchResultNotificationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 福利id（福利结果）
	 */
	String id;
	/**
	 * 福利类型："1" 活动，其他为摇一摇（福利结果）
	 */
	String type;
	/**
	 * 标题
	 */
	String title;
	/**
	 * 内容简介
	 */
	String content;
	/**
	 * 时间（秒）
	 */
	String create_time;
	/**
	 * 图标路径
	 */
	String logo_img;
	/**
	 * 详情页地址（通知、消息结果）
	 */
	String url;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getLogo_img() {
		return logo_img;
	}

	public String getUrl() {
		return url;
	}
}
