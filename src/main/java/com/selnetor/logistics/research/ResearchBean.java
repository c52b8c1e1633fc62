/*
 * Holds one survey entry as string fields filled by Gson and read through getters.
 * ResearchListAdapter shows the name and description, and turns create_time from seconds into a
 * date.
 */
package com.selnetor.logistics.research;

import java.io.Serializable;

/**
 * 调研问卷（SURVEY_LIST 的 data 数组中的一项，由 Gson 填充）
 */
public class ResearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 问卷名称
	 */
	String survey_name;
	/**
	 * 问卷简介
	 */
	String description;
	/**
	 * 发布时间（秒）
	 */
	String create_time;
	/**
	 * 问卷页面地址
	 */
	String survey_url;

	public String getSurvey_name() {
		return survey_name;
	}

	public String getDescription() {
		return description;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getSurvey_url() {
		return survey_url;
	}
}
