/*
 * Holds one entry's time, body, uid, head and name, all as strings copied from JSON by
 * decodeAboutInfo.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatGroupAbout implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String body;
	private String uid;
	private String head;
	private String name;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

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

	/**
	 * Each call replaces all five fields, with an empty string for any missing key, and time stays
	 * the raw text the JSON sent. Null input leaves the fields as they were.
	 */
	public void decodeAboutInfo(JSONObject json) {
		if (json == null)
			return;
		time = json.optString("time");
		body = json.optString("body");
		uid = json.optString("uid");
		head = json.optString("head");
		name = json.optString("name");
	}

}
