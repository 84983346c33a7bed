/*
 * Holds a sender's uid, name and image URL plus four integer values, copied from a JSON object by
 * decodeCharmPoint and exposed through the accessors.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CharmPointInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int vipLevel;
	private String fromUid;
	private String imgurl;
	private String fromName;
	private int age;
	private int gender;
	private int totalCoin;

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getTotalCoin() {
		return totalCoin;
	}

	public void setTotalCoin(int totalCoin) {
		this.totalCoin = totalCoin;
	}

	/**
	 * Replaces every field on each call: integer keys that are absent or non-numeric become 0 and
	 * absent string keys become empty strings, so nothing from an earlier decode survives. A null
	 * object returns before any field changes.
	 */
	public void decodeCharmPoint(JSONObject json) {
		if (json == null)
			return;
		vipLevel = json.optInt("vipLevel");
		fromUid = json.optString("fromUid");
		imgurl = json.optString("imgurl");
		fromName = json.optString("fromName");
		age = json.optInt("age");
		gender = json.optInt("gender");
		totalCoin = json.optInt("totalCoin");
	}

}
