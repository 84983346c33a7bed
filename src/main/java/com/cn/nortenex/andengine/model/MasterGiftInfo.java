/*
 * Holds one gift entry: a name, a code, an icon string, a cost and a cost type. It is filled from
 * a JSON object by decodeMasterGift or field by field through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MasterGiftInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int code;
	private String icon;
	private int cost;
	private int costType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	/**
	 * Overwrites all five fields using org.json opt reads, so a missing key gives an empty string
	 * or 0 rather than keeping the old value. A null object returns early and changes nothing.
	 */
	public void decodeMasterGift(JSONObject json) {
		if (json == null)
			return;
		name = json.optString("name");
		code = json.optInt("code");
		icon = json.optString("icon");
		cost = json.optInt("cost");
		costType = json.optInt("costType");
	}

}
