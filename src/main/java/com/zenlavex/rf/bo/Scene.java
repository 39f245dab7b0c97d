/*
 * Holds one scene record, which is 19 bytes on the wire: a two-byte sceneNo, a one-byte picId and
 * a 16-byte GBK name.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 情景,对应网关scene表的一条记录
 */
public class Scene implements Serializable {
	private static final long serialVersionUID = 1L;
	private int sceneNo;
	/**
	 * Stored in one byte, so only values from 0 to 255 survive a round trip to the gateway.
	 */
	private int picId;
	private String sceneName;

	public int getSceneNo() {
		return sceneNo;
	}

	public void setSceneNo(int sceneNo) {
		this.sceneNo = sceneNo;
	}

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	@Override
	public String toString() {
		return "Scene [sceneNo=" + sceneNo + ", picId=" + picId + ", sceneName=" + sceneName + "]";
	}
}
