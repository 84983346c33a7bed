/*
 * A serializable pair of a channel id and its pull RTMP address. decodePullUrl reads both from a
 * JSON object, or callers set them by hand.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelPullUrlInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String channelId;
	private String pullRtmp;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getPullRtmp() {
		return pullRtmp;
	}

	public void setPullRtmp(String pullRtmp) {
		this.pullRtmp = pullRtmp;
	}

	/**
	 * On null input it returns unchanged. A missing key becomes "", not null.
	 */
	public void decodePullUrl(JSONObject json) {
		if (json == null)
			return;
		channelId = json.optString("channelId");
		pullRtmp = json.optString("pullRtmp");
	}

}
