/*
 * Holds only the user name of a gateway that has been logged in to.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 登录过的网关
 */
public class Gateway implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
