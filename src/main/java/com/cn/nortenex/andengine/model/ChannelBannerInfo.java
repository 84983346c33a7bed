/*
 * A serializable holder that exposes an image URL and a link URL through getters only.
 * decodeChannelBanner accepts a JSON object but assigns no fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelBannerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void decodeChannelBanner(JSONObject json) {
		if (json == null)
			return;
	}

	private String imgUrl;
	private String linkUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
