/*
 * Holds one message exactly as Gson fills it: string fields named after the JSON keys, read
 * through getters only. It is Serializable so it can be passed in an Intent.
 */
package com.selnetor.logistics.messagecenter;

import java.io.Serializable;

/**
 * 消息（MESSAGE_LIST 的 data 数组中的一项，由 Gson 填充）
 */
public class MessageCenterBean implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable after fields change, as long as it stays
	 * 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 消息id
	 */
	String message_id;
	/**
	 * 状态："0" 未读，"1" 已读
	 */
	String status;
	/**
	 * 标题
	 */
	String title;
	/**
	 * 内容
	 */
	String content;
	/**
	 * 发送时间（秒）
	 */
	String create_time;
	/**
	 * 消息详情页地址
	 */
	String url;

	public String getMessage_id() {
		return message_id;
	}

	public String getStatus() {
		return status;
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

	public String getUrl() {
		return url;
	}
}
