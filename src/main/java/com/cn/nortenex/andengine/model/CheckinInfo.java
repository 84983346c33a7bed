/*
 * Holds a day count and a boolean flag copied from JSON by decodeCheckInfo.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckinInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int days;
	private boolean flag;

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Missing keys give days 0 and flag false, while a null object returns and leaves both
	 * unchanged.
	 */
	public void decodeCheckInfo(JSONObject json) {
		if (json == null)
			return;
		days = json.optInt("days");
		flag = json.optBoolean("flag");
	}

}
