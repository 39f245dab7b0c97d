/*
 * Holds one camera record as read from or written to the gateway's camera table. On the wire it is
 * a 149-byte record: index, roomNo and port are two-byte values and type is one byte. name, url,
 * ip, user, password and uid are zero-padded GBK fields of 16, 50, 16, 20, 20 and 20 bytes.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 摄像头,对应网关camera表的一条记录
 */
public class Camera implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Acts as the record's key: TableManage writes it as the first two bytes of the record.
	 */
	private int index;
	private int roomNo;
	private int type;
	private int port;
	private String name;
	private String url;
	private String ip;
	private String user;
	private String password;
	private String uid;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Prints every field except password.
	 */
	@Override
	public String toString() {
		return "Camera [index=" + index + ", roomNo=" + roomNo + ", type=" + type + ", port=" + port
				+ ", name=" + name + ", url=" + url + ", ip=" + ip + ", user=" + user + ", uid="
				+ uid + "]";
	}
}
