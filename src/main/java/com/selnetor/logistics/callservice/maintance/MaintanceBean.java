/*
 * Holds one repair order filled by Gson from list and detail responses and passed between screens
 * through Serializable. Times come both as seconds and as ready text, and status_str is a display
 * label that only the setter fills, so it is null right after parsing.
 */
package com.selnetor.logistics.callservice.maintance;

import com.selnetor.logistics.model.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 维修单（Gson 从维修列表 data[] 和维修详情 data 填充）
 * 
 */
public class MaintanceBean implements Serializable
{
	/**
	 * 维修单id
	 */
	String repair_id;
	/**
	 * 状态 0等待维修 1正在处理 2已完成 3已评价 其他已取消
	 */
	String status;
	/**
	 * 类别 0个人居家报修 1公共报修
	 */
	String cate_id;
	/**
	 * 预约时间（文字）
	 */
	String appointment;
	/**
	 * 预约时间（秒）
	 */
	String appointment_time;
	/**
	 * 提交时间（秒）
	 */
	String create_time;
	/**
	 * 提交时间（文字）
	 */
	String create_datetime;
	/**
	 * 问题描述
	 */
	String description;
	/**
	 * 维修人员
	 */
	String repair_member_name;
	/**
	 * Phone of the repair worker named above.
	 */
	String repair_member_mobile;
	/**
	 * 联系人
	 */
	String username;
	/**
	 * Contact phone of the username above.
	 */
	String mobile;
	/**
	 * 地址
	 */
	String address;
	/**
	 * 评价：态度、速度、质量（整数）和内容
	 */
	String evalue_attitude;
	String evalue_speed;
	String evalue_quality;
	String evalue_content;
	/**
	 * 报修图片
	 */
	List<ImageBean> images = new ArrayList<ImageBean>();
	/**
	 * 评价图片
	 */
	List<ImageBean> comment_images = new ArrayList<ImageBean>();
	/**
	 * 状态文字，本地设置，不来自接口
	 */
	String status_str;

	public String getRepair_id()
	{
		return repair_id;
	}

	public String getStatus()
	{
		return status;
	}

	public String getCate_id()
	{
		return cate_id;
	}

	public String getAppointment()
	{
		return appointment;
	}

	public String getAppointment_time()
	{
		return appointment_time;
	}

	public String getCreate_time()
	{
		return create_time;
	}

	public String getCreate_datetime()
	{
		return create_datetime;
	}

	public String getDescription()
	{
		return description;
	}

	public String getRepair_member_name()
	{
		return repair_member_name;
	}

	public String getRepair_member_mobile()
	{
		return repair_member_mobile;
	}

	public String getUsername()
	{
		return username;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getAddress()
	{
		return address;
	}

	public String getEvalue_attitude()
	{
		return evalue_attitude;
	}

	public String getEvalue_speed()
	{
		return evalue_speed;
	}

	public String getEvalue_quality()
	{
		return evalue_quality;
	}

	public String getEvalue_content()
	{
		return evalue_content;
	}

	public List<ImageBean> getImages()
	{
		return images;
	}

	public List<ImageBean> getComment_images()
	{
		return comment_images;
	}

	public String getStatus_str()
	{
		return status_str;
	}

	public void setStatus_str(String status_str)
	{
		this.status_str = status_str;
	}

}
