/*
 * Two text fields; units is a count kept as a string, so callers parse it before building unit
 * rows.
 */
package com.selnetor.logistics.register;

/**
 * 楼栋，由 Gson 从 LOUDONG 的 data 解析；units 为单元个数
 */
public class BuildBean {

	String building, units;

	public String getBuilding() {
		return building;
	}

	public String getUnits() {
		return units;
	}
}
