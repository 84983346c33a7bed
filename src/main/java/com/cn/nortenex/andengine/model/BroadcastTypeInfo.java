/*
 * A serializable description of one broadcast type. It holds a code, name, price, cost type, an
 * isSuper value stored as an int, further int settings and a trade key string.
 * unmashalBroadcastType fills every field from one flat JSON object, and the setters let callers
 * build or adjust instances by hand.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BroadcastTypeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private int type;
	private String name;
	private int price;
	private int costType;
	/**
	 * isSuper is an int read through optInt, so the sender must supply a number. A JSON true or
	 * false does not convert and reads as 0.
	 */
	private int isSuper;
	private int myType;
	private int value;
	private int marryAt;
	private int glamourAt;
	private String tradeKey;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public int getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(int isSuper) {
		this.isSuper = isSuper;
	}

	public int getMyType() {
		return myType;
	}

	public void setMyType(int myType) {
		this.myType = myType;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getMarryAt() {
		return marryAt;
	}

	public void setMarryAt(int marryAt) {
		this.marryAt = marryAt;
	}

	public int getGlamourAt() {
		return glamourAt;
	}

	public void setGlamourAt(int glamourAt) {
		this.glamourAt = glamourAt;
	}

	public String getTradeKey() {
		return tradeKey;
	}

	public void setTradeKey(String tradeKey) {
		this.tradeKey = tradeKey;
	}

	/**
	 * On null input it returns at once and keeps the current values. Otherwise all eleven fields
	 * are overwritten. The int keys go through optInt, so "12" sent as text becomes 12 and a
	 * missing key becomes 0; name and tradeKey become "" when absent.
	 */
	public void unmashalBroadcastType(JSONObject json) {
		if (json == null)
			return;
		code = json.optInt("code");
		type = json.optInt("type");
		name = json.optString("name");
		price = json.optInt("price");
		costType = json.optInt("costType");
		isSuper = json.optInt("isSuper");
		myType = json.optInt("myType");
		value = json.optInt("value");
		marryAt = json.optInt("marryAt");
		glamourAt = json.optInt("glamourAt");
		tradeKey = json.optString("tradeKey");
	}

}
