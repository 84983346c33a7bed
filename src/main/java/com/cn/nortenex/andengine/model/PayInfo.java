/*
 * Models one paid item row: diamond counts, a price, a code, an image, bean and description text
 * and a state, all read by parsingRechargeEvent. The entry points parsingBriberyMoney,
 * parsingPayinfo and parsingExchangeList use that same reader. Of these, only parsingPayinfo also
 * records the union-pay flag.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PayInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int diamond;
	private int price;
	private int code;
	private int extra_diamond;
	private String image;
	private String bean;
	private String dec;
	private int state;
	private boolean unionPay; // 银联支付的充值项

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getExtra_diamond() {
		return extra_diamond;
	}

	public void setExtra_diamond(int extra_diamond) {
		this.extra_diamond = extra_diamond;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns on null before touching anything. Otherwise all eight parsed fields are overwritten,
	 * with missing keys becoming 0 or an empty string. unionPay is not touched here, so it keeps
	 * whatever parsingPayinfo last set.
	 */
	public void parsingRechargeEvent(JSONObject json) {
		if (json == null)
			return;
		diamond = json.optInt("diamond");
		price = json.optInt("price");
		code = json.optInt("code");
		extra_diamond = json.optInt("extra_diamond");
		image = json.optString("image");
		bean = json.optString("bean");
		dec = json.optString("dec");
		state = json.optInt("state");
	}

	/**
	 * Same keys and handling as parsingRechargeEvent, with nothing added.
	 */
	public void parsingBriberyMoney(JSONObject json) {
		parsingRechargeEvent(json);
	}

	public void parsingPayinfo(JSONObject json, boolean isunionPay) {
		// The flag is set before parsing, so even a null object, which makes parsingRechargeEvent
		// return early, still updates it.
		unionPay = isunionPay;
		parsingRechargeEvent(json);
	}

	/**
	 * Reads the same eight keys as parsingRechargeEvent.
	 */
	public void parsingExchangeList(JSONObject json) {
		parsingRechargeEvent(json);
	}

	private int diamondCount;
	private int id;
	private String imageUrl;
	private String name;
	private String detail;
	private int status;

	public int getDiamondCount() {
		return diamondCount;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public int getStatus() {
		return status;
	}
}
