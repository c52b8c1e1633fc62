/*
 * Holds the community contact data that Gson builds from the community-info reply, with every
 * value kept as a string. It carries a repair phone, plus a phone, service time and description
 * for key escrow and the same three for the linlixietiao service. Gson matches JSON keys to these
 * field names, and the getters and setters give other screens access.
 */
package com.selnetor.logistics.callservice;

/**
 * 
 * 
 * 小区信息-电话
 * 
 */
public class CommunityInfoBean
{

	/**
	 * 小区id
	 */
	String xiaoqu_id;

	/**
	 * 电话号码
	 */
	String repair_phone;
	// 钥匙托管
	/**
	 * 电话号码
	 */
	String key_service_phone;

	/**
	 * 服务时间
	 */
	String key_service_time;
	/**
	 * 介绍
	 */
	String key_service_content;
	// 邻里协调
	/**
	 * 电话号码
	 */
	String linlixietiao_phone;

	/**
	 * 服务时间
	 */
	String linlixietiao_time;
	/**
	 * 介绍
	 */
	String linlixietiao_content;

	public String getXiaoqu_id()
	{
		return xiaoqu_id;
	}

	public void setXiaoqu_id(String xiaoqu_id)
	{
		this.xiaoqu_id = xiaoqu_id;
	}

	public String getRepair_phone()
	{
		return repair_phone;
	}

	public void setRepair_phone(String repair_phone)
	{
		this.repair_phone = repair_phone;
	}

	/**
	 * KeyScrowAddActivity treats a blank value here as meaning no data, and then it also skips the
	 * key-service time and content.
	 */
	public String getKey_service_phone()
	{
		return key_service_phone;
	}

	public void setKey_service_phone(String key_service_phone)
	{
		this.key_service_phone = key_service_phone;
	}

	public String getKey_service_time()
	{
		return key_service_time;
	}

	public void setKey_service_time(String key_service_time)
	{
		this.key_service_time = key_service_time;
	}

	public String getKey_service_content()
	{
		return key_service_content;
	}

	public void setKey_service_content(String key_service_content)
	{
		this.key_service_content = key_service_content;
	}

	public String getLinlixietiao_phone()
	{
		return linlixietiao_phone;
	}

	public void setLinlixietiao_phone(String linlixietiao_phone)
	{
		this.linlixietiao_phone = linlixietiao_phone;
	}

	public String getLinlixietiao_time()
	{
		return linlixietiao_time;
	}

	public void setLinlixietiao_time(String linlixietiao_time)
	{
		this.linlixietiao_time = linlixietiao_time;
	}

	public String getLinlixietiao_content()
	{
		return linlixietiao_content;
	}

	public void setLinlixietiao_content(String linlixietiao_content)
	{
		this.linlixietiao_content = linlixietiao_content;
	}

}
