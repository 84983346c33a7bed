/*
 * A serializable live-stream record with an int id, an int upSecond and a pull RTMP string.
 * decodeChannelLiveInfo is the only way to set them, because the class has no setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelLiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void decodeChannelLiveInfo(JSONObject json) {
		if (json == null)
			return;
		id = json.optInt("id");
		upSecond = json.optInt("upSecond");
		pullRtmp = json.optString("pullRtmp");
	}

	private int id;
	private int upSecond;
	private String pullRtmp;

	public int getId() {
		return id;
	}

	public int getUpSecond() {
		return upSecond;
	}

	public String getPullRtmp() {
		return pullRtmp;
	}
}
