/*
 * Holds the fields of one payment, filled in two separate steps: ParseUnicomBasicInfo reads the
 * merchant and app fields, and ParseUnicomOrderInfo reads the order fields. Each parser writes
 * only its own set of fields, so both can run on one instance in either order without overwriting
 * each other. Setters let any field be changed afterwards.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UnicomPayInfo implements Serializable {
	private String cpId;
	private String phone;
	private String company;
	private String appid;
	private String game;
	private String cpCode;
	private String url;

	/**
	 * vacCode, vac_mode, orderId, money, url and payCode are set only by ParseUnicomOrderInfo or
	 * by their setters.
	 */
	private String vacCode;
	private String vac_mode;
	private String orderId;
	private String money;

    private String payCode;

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getCpCode() {
		return cpCode;
	}

	public void setCpCode(String cpCode) {
		this.cpCode = cpCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVacCode() {
		return vacCode;
	}

	public void setVacCode(String vacCode) {
		this.vacCode = vacCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getVac_mode() {
		return vac_mode;
	}

	public void setVac_mode(String vac_mode) {
		this.vac_mode = vac_mode;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
	
	/**
	 * jsonObject must not be null; missing keys become empty strings through optString.
	 */
	public void ParseUnicomBasicInfo(JSONObject jsonObject){
		this.cpId = jsonObject.optString("cpId");
		this.phone = jsonObject.optString("phone");
		this.company = jsonObject.optString("company");
		this.appid = jsonObject.optString("appid");
		this.game = jsonObject.optString("game");
		this.cpCode = jsonObject.optString("cpCode");
	}
	
	public void ParseUnicomOrderInfo(JSONObject jsonObject){
		// The order id comes from the "result" key, not from a key of its own name.
		this.orderId = jsonObject.optString("result"); 
		this.vac_mode = jsonObject.optString("vac_mode");
		this.vacCode = jsonObject.optString("vacCode");
		this.money = jsonObject.optString("money");
		this.url = jsonObject.optString("url");
        // A missing "fee_code" gives an empty string, matching the other fields.
        this.payCode = jsonObject.optString("fee_code", "");
	}
}
