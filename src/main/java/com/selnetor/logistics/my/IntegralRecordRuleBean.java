package com.selnetor.logistics.my;

/**
 * One point rule as parsed by Gson, so the field names must match the JSON keys. point_value holds
 * text that the adapter parses as an int.
 */
public class IntegralRecordRuleBean {

	String point_key, point_value,point_name;

	/**
	 * @return the point_key
	 */
	public String getPoint_key() {
		return point_key;
	}

	/**
	 * @param point_key the point_key to set
	 */
	public void setPoint_key(String point_key) {
		this.point_key = point_key;
	}

	/**
	 * @return the point_value
	 */
	public String getPoint_value() {
		return point_value;
	}

	/**
	 * @param point_value the point_value to set
	 */
	public void setPoint_value(String point_value) {
		this.point_value = point_value;
	}

	/**
	 * @return the point_name
	 */
	public String getPoint_name() {
		return point_name;
	}

	/**
	 * @param point_name the point_name to set
	 */
	public void setPoint_name(String point_name) {
		this.point_name = point_name;
	}

	
}
