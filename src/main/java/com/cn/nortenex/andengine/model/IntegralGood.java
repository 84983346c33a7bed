package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Describes a points-store item and, in the same object, an exchange order's delivery and status
 * data, filled by analysisList. analysisDetail, analysisEvaluation, analysisAddress and
 * analysisOrderForm all delegate to it, so every response shape reads the full key set. The image
 * lists arrive as one comma-separated string and are split into arrays; other values are copied as
 * read, with missing keys giving 0 or "".
 */
public class IntegralGood implements Serializable {
	private static final long serialVersionUID = 1L;
	private int price;
	private String name;
	private String des;
	/**
	 * imgSmallList and imgList are only filled by splitting strings in analysisList. Their getters
	 * return the stored arrays themselves, so edits to a returned array show through this object.
	 */
	private String[] imgSmallList;
	private int goodCode;
	private String consignee;
	private String telephone;
	private String firstAddress;
	private String detailAdress;
	private String zipCode;
	private String time;
	private String imgUrl;
	private String[] imgList;
	private String id;
	private int isModou;
	private int exchangeNum;
	/**
	 * status and statusString are read separately; nothing here derives one from the other.
	 */
	private int status;
	private int evaluationAlready;
	private String statusString;
	private String uid;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String[] getImgSmallList() {
		return imgSmallList;
	}

	public void setImgSmallList(String[] imgSmallList) {
		this.imgSmallList = imgSmallList;
	}

	public int getGoodCode() {
		return goodCode;
	}

	public void setGoodCode(int goodCode) {
		this.goodCode = goodCode;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFirstAddress() {
		return firstAddress;
	}

	public void setFirstAddress(String firstAddress) {
		this.firstAddress = firstAddress;
	}

	public String getDetailAdress() {
		return detailAdress;
	}

	public void setDetailAdress(String detailAdress) {
		this.detailAdress = detailAdress;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String[] getImgList() {
		return imgList;
	}

	public void setImgList(String[] imgList) {
		this.imgList = imgList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsModou() {
		return isModou;
	}

	public void setIsModou(int isModou) {
		this.isModou = isModou;
	}

	public int getExchangeNum() {
		return exchangeNum;
	}

	public void setExchangeNum(int exchangeNum) {
		this.exchangeNum = exchangeNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEvaluationAlready() {
		return evaluationAlready;
	}

	public void setEvaluationAlready(int evaluationAlready) {
		this.evaluationAlready = evaluationAlready;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * A null json leaves every field unchanged. Any other input overwrites all fields, so a sparse
	 * response resets the fields it omits to 0 or "".
	 */
	public void analysisList(JSONObject json) {
		if (json == null)
			return;
		price = json.optInt("price");
		name = json.optString("name");
		des = json.optString("des");
		goodCode = json.optInt("goodCode");
		consignee = json.optString("consignee");
		telephone = json.optString("telephone");
		firstAddress = json.optString("firstAddress");
		detailAdress = json.optString("detailAdress");
		zipCode = json.optString("zipCode");
		time = json.optString("time");
		imgUrl = json.optString("imgUrl");
		id = json.optString("id");
		isModou = json.optInt("isModou");
		exchangeNum = json.optInt("exchangeNum");
		status = json.optInt("status");
		evaluationAlready = json.optInt("evaluationAlready");
		statusString = json.optString("statusString");
		uid = json.optString("uid");
		// String.split drops trailing empty strings, so "a.jpg,b.jpg," gives 2 entries, while
		// ",a.jpg" keeps a leading "". A missing key yields "", which splits into a one-element
		// array holding "", so after a non-null parse neither array is null or empty.
		imgList = json.optString("imgList").split(",");
		imgSmallList = json.optString("imgSmallList").split(",");
	}

	/**
	 * This method and the three below are pure aliases for analysisList, so each reads every key
	 * regardless of which screen calls it.
	 */
	public void analysisDetail(JSONObject json) {
		analysisList(json);
	}

	public void analysisEvaluation(JSONObject json) {
		analysisList(json);
	}

	public void analysisAddress(JSONObject json) {
		analysisList(json);
	}

	public void analysisOrderForm(JSONObject json) {
		analysisList(json);
	}

}
