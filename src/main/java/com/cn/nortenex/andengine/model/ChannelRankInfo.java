/*
 * A serializable rank entry that pairs a user's uid, name and head with an int value. It is filled
 * by parseChannelRankInfo from one JSON object, or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelRankInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String head;
	private String name;
	private int value;
	private String uid;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * On null input it returns with no change. Otherwise all four fields are overwritten: a
	 * missing value key gives 0 and missing strings give "".
	 */
	public void parseChannelRankInfo(JSONObject json) {
		if (json == null)
			return;
		head = json.optString("head");
		name = json.optString("name");
		value = json.optInt("value");
		uid = json.optString("uid");
	}

}
