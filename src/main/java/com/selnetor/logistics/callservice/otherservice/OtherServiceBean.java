/*
 * One service entry parsed by Gson; all fields are read-only text.
 */
package com.selnetor.logistics.callservice.otherservice;

/**
 * 其他服务（Gson 从 XIAOQU_SERVICE_INFO 的 data 列表填充）
 */
public class OtherServiceBean {

	String app_name;//服务名称
	String service_time;//服务时间
	String contacts;//联系人
	String telephone;//电话
	/**
	 * A relative path that must be prefixed with the image server address before loading.
	 */
	String logo_img;//图标路径，接在图片服务器地址后

	public String getApp_name() {
		return app_name;
	}

	public String getService_time() {
		return service_time;
	}

	public String getContacts() {
		return contacts;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getLogo_img() {
		return logo_img;
	}
}
