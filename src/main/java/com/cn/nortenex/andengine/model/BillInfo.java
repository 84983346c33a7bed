/*
 * Holds one bill record: a tag, a time and a dec string, plus an int type. It can be filled from a
 * JSON object by parseingBill or set one field at a time through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BillInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tag;
	private String time;
	private String dec;
	private int type;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * On null input it returns without changing anything. Otherwise it overwrites all four fields,
	 * so a missing key gives "" for the strings and 0 for type.
	 */
	public void parseingBill(JSONObject json) {
		if (json == null)
			return;
		tag = json.optString("tag");
		time = json.optString("time");
		dec = json.optString("dec");
		type = json.optInt("type");
	}

}
