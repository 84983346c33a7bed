/*
 * Holds four string values, unit price, name, trade key and code, copied from JSON by
 * unmashalExposure.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ExposureInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String unitPrice;
	private String name;
	private String tradeKey;
	private String code;

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTradeKey() {
		return tradeKey;
	}

	public void setTradeKey(String tradeKey) {
		this.tradeKey = tradeKey;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Every field comes through optString, so a numeric unitPrice arrives as its text form and
	 * absent keys become empty strings. Null input returns before any field changes.
	 */
	public void unmashalExposure(JSONObject json) {
		if (json == null)
			return;
		unitPrice = json.optString("unitPrice");
		name = json.optString("name");
		tradeKey = json.optString("tradeKey");
		code = json.optString("code");
	}

}
