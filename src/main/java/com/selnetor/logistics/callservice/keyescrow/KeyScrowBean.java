/*
 * Holds one key custody request filled by Gson and passed between screens through Serializable.
 * status stays the server's code as text while step_str carries the display label, which only the
 * setter fills, so a freshly parsed object has it null.
 */
package com.selnetor.logistics.callservice.keyescrow;

import java.io.Serializable;

/**
 * 
 * 钥匙托管申请（Gson 从托管列表 data[] 和托管详情 data 填充）
 * 
 */
public class KeyScrowBean implements Serializable
{
	/**
	 * 托管id
	 */
	String trusteeship_id;
	/**
	 * 状态 0等待托管 1托管中 2已完成 3已取消 其他已关闭
	 */
	String status;
	/**
	 * 申请时间（秒）
	 */
	String create_time;
	/**
	 * 托管原因
	 */
	String description;
	/**
	 * 状态文字，本地设置，不来自接口
	 */
	String step_str;

	public String getTrusteeship_id()
	{
		return trusteeship_id;
	}

	public String getStatus()
	{
		return status;
	}

	public String getCreate_time()
	{
		return create_time;
	}

	public String getDescription()
	{
		return description;
	}

	public String getStep_str()
	{
		return step_str;
	}

	public void setStep_str(String step_str)
	{
		this.step_str = step_str;
	}

}
