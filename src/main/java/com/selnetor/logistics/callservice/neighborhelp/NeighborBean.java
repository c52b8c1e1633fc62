/*
 * Holds one neighbour mediation case filled by Gson and passed through Serializable; status is the
 * server's code as text and step_str the label set locally.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import com.selnetor.logistics.model.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * 邻里协调（Gson 从 XIETIAO_LIST、XIETIAO_DETAIL 的 data 填充）
 */
public class NeighborBean implements Serializable {

	String mediation_id;//协调id
	String status;//状态：0未解决，1已解决，2已取消
	String create_time;//提交时间（秒）
	String description;//原因
	String mediation_time;//协调时间
	String address;//地址
	/**
	 * Unlike the image lists in the other beans it has no default, so it stays null when a list
	 * response omits it.
	 */
	List<ImageBean> images;//图片，详情才有
	String step_str;//状态文字，本地设置

	public String getMediation_id() {
		return mediation_id;
	}

	public String getStatus() {
		return status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDescription() {
		return description;
	}

	public String getMediation_time() {
		return mediation_time;
	}

	public String getAddress() {
		return address;
	}

	public List<ImageBean> getImages() {
		return images;
	}

	public String getStep_str() {
		return step_str;
	}

	public void setStep_str(String step_str) {
		this.step_str = step_str;
	}
}
