/*
 * Holds six integer label values for one user, filled from a JSON object by decodeLabel and read
 * or changed through plain getters and setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelUsrLabelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int newbie;
	private int color;
	private int icon;
	private int famous;
	private int bigman;
	private int abox;

	public int getNewbie() {
		return newbie;
	}

	public void setNewbie(int newbie) {
		this.newbie = newbie;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getFamous() {
		return famous;
	}

	public void setFamous(int famous) {
		this.famous = famous;
	}

	public int getBigman() {
		return bigman;
	}

	public void setBigman(int bigman) {
		this.bigman = bigman;
	}

	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

	/**
	 * Each call overwrites all six fields, and a key that is missing or cannot be read as a number
	 * yields 0, so decoding a partial object resets the absent labels instead of keeping earlier
	 * ones. A null argument returns at once and leaves every field as it was.
	 */
	public void decodeLabel(JSONObject json) {
		if (json == null)
			return;
		newbie = json.optInt("newbie");
		color = json.optInt("color");
		icon = json.optInt("icon");
		famous = json.optInt("famous");
		bigman = json.optInt("bigman");
		abox = json.optInt("abox");
	}

}
