/*
 * Read-only record filled by parsingInof from one JSONObject. There are no setters, so parsing is
 * the only way to change its fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MarriageTreeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pouchId;
	private String uid;
	private String name;
	private String head;
	private String body;
	private int type;
	private String time;

	public void parsingInof(JSONObject json) {
		if (json == null)
			return;
		pouchId = json.optInt("pouchId");
		// A missing key gives "", so after a non-null parse no string getter returns null. A null
		// json leaves every string null and every int 0.
		uid = json.optString("uid", "");
		name = json.optString("name", "");
		head = json.optString("head", "");
		body = json.optString("body", "");
		type = json.optInt("type");
		time = json.optString("time", "");
	}

	public int getPouchId() {
		return pouchId;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

	public String getBody() {
		return body;
	}

	public int getType() {
		return type;
	}

	public String getTime() {
		return time;
	}
}
