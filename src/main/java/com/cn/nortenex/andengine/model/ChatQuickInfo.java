/*
 * Holds one text entry with an int id and a uid, filled from JSON by parsingInfo.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatQuickInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private String uid;
	private int id;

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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Rewrites body, uid and id on every call, with empty strings and 0 for missing keys; a null
	 * object returns without changes.
	 */
	public void parsingInfo(JSONObject json) {
		if (json == null)
			return;
		body = json.optString("body");
		uid = json.optString("uid");
		id = json.optInt("id");
	}

}
