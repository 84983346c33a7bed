/*
 * Holds body and time strings, which are set by the setters or read from JSON by decode.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ShowInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private String time;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * A null argument leaves both fields as they were. A missing key sets that field to an empty
	 * string.
	 */
	public void decode(JSONObject json) {
		if (json == null)
			return;
		body = json.optString("body");
		time = json.optString("time");
	}
}
