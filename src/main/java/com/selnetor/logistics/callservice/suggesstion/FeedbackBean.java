/*
 * One reply in a complaint thread, parsed by Gson; callers tell the user's own replies apart by
 * comparing user_id with the stored id.
 */
package com.selnetor.logistics.callservice.suggesstion;

import java.io.Serializable;

/**
 * 投诉回复（Gson 从 FEEDBACK_LIST 的 data 列表、FEEDBACK_TOUSU_DO 的 data 填充）
 */
public class FeedbackBean implements Serializable {

	String user_id;//回复人id，等于自己的id为“我的回复”
	String create_time;//回复时间（秒）
	String content;//回复内容

	public String getUser_id() {
		return user_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}
}
