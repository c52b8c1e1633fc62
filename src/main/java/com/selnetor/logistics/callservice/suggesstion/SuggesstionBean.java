/*
 * Holds one complaint or suggestion filled by Gson and passed through Serializable. cate_id and
 * status stay server codes while type_str and step_str hold their labels, which only the setters
 * fill, so a freshly parsed object has them null.
 */
package com.selnetor.logistics.callservice.suggesstion;

import com.selnetor.logistics.model.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉建议（Gson 从 TOUSU_LIST、TOUSU_DETAIL 的 data 填充）
 */
public class SuggesstionBean implements Serializable {

	String complaint_id;//投诉id
	String cate_id;//类型：0投诉，1建议，2表扬
	String status;//状态：0等待处理，1处理中，2已完成，3已取消
	String create_time;//提交时间（秒）
	String description;//内容
	/**
	 * Defaults to empty so a response without images still gives an iterable list.
	 */
	List<ImageBean> images = new ArrayList<ImageBean>();//图片
	String type_str;//类型文字，本地设置
	String step_str;//状态文字，本地设置

	public String getComplaint_id() {
		return complaint_id;
	}

	public String getCate_id() {
		return cate_id;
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

	public List<ImageBean> getImages() {
		return images;
	}

	public String getType_str() {
		return type_str;
	}

	public void setType_str(String type_str) {
		this.type_str = type_str;
	}

	public String getStep_str() {
		return step_str;
	}

	public void setStep_str(String step_str) {
		this.step_str = step_str;
	}
}
