/*
 * Holds one room record, which is 18 bytes on the wire: a two-byte roomNo followed by a 16-byte
 * zero-padded GBK name.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 房间,对应网关room表的一条记录
 */
public class Room implements Serializable {
	private static final long serialVersionUID = 1L;
	private int roomNo;
	private String name;

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Room [roomNo=" + roomNo + ", name=" + name + "]";
	}
}
