/*
 * Holds a unit's id and display name; unlike the parsed register beans, it has setters, which
 * local construction uses.
 */
package com.selnetor.logistics.register;

/**
 * 单元，由 UnitListActivity 按单元个数在本地生成
 */
public class UnitBean {

	String unit_id, unit_name;

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}
}
