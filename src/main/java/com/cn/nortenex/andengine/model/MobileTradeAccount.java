/*
 * Holds two balances, bean and jewel, kept as strings exactly as the JSON supplies them.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MobileTradeAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bean;
	private String jewel;

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public String getJewel() {
		return jewel;
	}

	public void setJewel(String jewel) {
		this.jewel = jewel;
	}

	/**
	 * Null input is ignored, and optString turns numeric JSON values into their text form.
	 */
	public void decode(JSONObject json) {
		if (json == null)
			return;
		bean = json.optString("bean");
		jewel = json.optString("jewel");
	}

}
