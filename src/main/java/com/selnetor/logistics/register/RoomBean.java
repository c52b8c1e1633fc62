/*
 * Holds a room with its building and unit as Gson fills it; it is Serializable so it can be
 * returned as the "roomBean" extra.
 */
package com.selnetor.logistics.register;

import java.io.Serializable;

/**
 * 房间，由 Gson 从 HOUSE 的 data 解析；作为 extra "roomBean" 经单元、楼栋页面传回调用者
 */
public class RoomBean implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable after fields change, as long as it stays
	 * 1.
	 */
	private static final long serialVersionUID = 1L;

	String building, unit, room_no;
	String building_id, family_id;

	public String getBuilding() {
		return building;
	}

	public String getUnit() {
		return unit;
	}

	public String getRoom_no() {
		return room_no;
	}

	public String getBuilding_id() {
		return building_id;
	}

	public String getFamily_id() {
		return family_id;
	}

	/**
	 * Lists every field, for logging.
	 */
	@Override
	public String toString() {
		return "RoomBean [building=" + building + ", unit=" + unit + ", room_no=" + room_no
				+ ", building_id=" + building_id + ", family_id=" + family_id + "]";
	}
}
