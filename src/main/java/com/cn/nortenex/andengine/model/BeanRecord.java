/*
 * Serializable record of price, time, type and direction with plain accessors. unmashalBeanRecord
 * copies each field from the JSON key of the same name.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BeanRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private int price;
	private String time;
	private int type;
	private int direction;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void unmashalBeanRecord(JSONObject json) {
		if (json == null)
			return;
		// Missing keys become 0 for the numbers and an empty string for time. A null object leaves
		// earlier values untouched.
		price = json.optInt("price");
		time = json.optString("time");
		type = json.optInt("type");
		direction = json.optInt("direction");
	}

}
