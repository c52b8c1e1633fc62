/*
 * One winner row parsed by Gson; all four fields are text, including the time in seconds, which
 * callers must convert to a date.
 */
package com.selnetor.logistics.affordable;

/**
 * 中奖人：WINNING_LIST 的 data 列表由 Gson 填充。create_time 为秒数字符串。
 */
public class WinnerMemberBean {

	String username;// 用户名
	String avatar;// 头像
	String create_time;// 中奖时间
	String number;// 中奖编号

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getNumber() {
		return number;
	}
}
