/*
 * A serializable trade record holding an int id plus remark, time, type name and icon strings. It
 * is filled by decodeTrade from one JSON object, or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelTradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String remark;
	/**
	 * time is stored as the raw string from the JSON and is not parsed here.
	 */
	private String time;
	private String typeName;
	private String icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * On null input it returns unchanged. Otherwise all five fields are overwritten: absent
	 * strings become "" and an absent id becomes 0.
	 */
	public void decodeTrade(JSONObject json) {
		if (json == null)
			return;
		id = json.optInt("id");
		remark = json.optString("remark");
		time = json.optString("time");
		typeName = json.optString("typeName");
		icon = json.optString("icon");
	}

}
