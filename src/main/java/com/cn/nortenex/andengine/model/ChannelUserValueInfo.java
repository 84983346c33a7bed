/*
 * A serializable set of per-user values in a channel: an image URL, a like flag, and the int
 * counts giftNum, followedNum and titleNum. It is filled by decodeChannelUserValue or through the
 * setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelUserValueInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoImgurl;
	private boolean like;
	private int giftNum;
	private int followedNum;
	private int titleNum;

	public String getAutoImgurl() {
		return autoImgurl;
	}

	public void setAutoImgurl(String autoImgurl) {
		this.autoImgurl = autoImgurl;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public int getFollowedNum() {
		return followedNum;
	}

	public void setFollowedNum(int followedNum) {
		this.followedNum = followedNum;
	}

	public int getTitleNum() {
		return titleNum;
	}

	public void setTitleNum(int titleNum) {
		this.titleNum = titleNum;
	}

	/**
	 * On null input the object stays unchanged. Otherwise each call overwrites all five fields, so
	 * a missing like key gives false and missing counts give 0.
	 */
	public void decodeChannelUserValue(JSONObject json) {
		if (json == null)
			return;
		autoImgurl = json.optString("autoImgurl");
		like = json.optBoolean("like");
		giftNum = json.optInt("giftNum");
		followedNum = json.optInt("followedNum");
		titleNum = json.optInt("titleNum");
	}

}
