/*
 * Stores one dated reminder entry read from JSON by parseMemorialDay. It holds a time string, a
 * repeat code, a remind-day string, content and tip text, a calendar flag, an owner uid, a type
 * and an id.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MemorialDayInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private int repeat;
	private String remindDay;
	/**
	 * The field, its accessors and the JSON key all use the spelling cotnent, so a rename has to
	 * change the key as well.
	 */
	private String cotnent;
	/**
	 * Read with optBoolean, so an absent key means false; org.json also accepts the strings "true"
	 * and "false" here.
	 */
	private boolean gregorian;
	private String uid;
	private String content_tip;
	private int type;
	private int id;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getRemindDay() {
		return remindDay;
	}

	public void setRemindDay(String remindDay) {
		this.remindDay = remindDay;
	}

	public String getCotnent() {
		return cotnent;
	}

	public void setCotnent(String cotnent) {
		this.cotnent = cotnent;
	}

	public boolean isGregorian() {
		return gregorian;
	}

	public void setGregorian(boolean gregorian) {
		this.gregorian = gregorian;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent_tip() {
		return content_tip;
	}

	public void setContent_tip(String content_tip) {
		this.content_tip = content_tip;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A null object returns immediately. Otherwise all nine fields are overwritten, and missing
	 * keys give an empty string, 0 or false.
	 */
	public void parseMemorialDay(JSONObject json) {
		if (json == null)
			return;
		time = json.optString("time");
		repeat = json.optInt("repeat");
		remindDay = json.optString("remindDay");
		cotnent = json.optString("cotnent");
		gregorian = json.optBoolean("gregorian");
		uid = json.optString("uid");
		content_tip = json.optString("content_tip");
		type = json.optInt("type");
		id = json.optInt("id");
	}

}
