/*
 * Holds a label's name, its label id, a separate id and a hot number. These are read from JSON by
 * decodeLabel or set by hand.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkLabelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String labelName;
	private int labelId;
	private int id;
	private int hotNum;

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHotNum() {
		return hotNum;
	}

	public void setHotNum(int hotNum) {
		this.hotNum = hotNum;
	}

	/**
	 * A null object is ignored. Otherwise all four fields are replaced, with missing keys giving
	 * an empty name or 0; labelId and id come from different keys.
	 */
	public void decodeLabel(JSONObject json) {
		if (json == null)
			return;
		labelName = json.optString("labelName");
		labelId = json.optInt("labelId");
		id = json.optInt("id");
		hotNum = json.optInt("hotNum");
	}

}
