/*
 * Holds one award entry: a user (uid, name, head, VIP level), an update date, and a gift name with
 * a gift code count. The fields are filled one by one through the setters, or all at once by
 * decodeAwardInfo from a JSON object.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkAwardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String head;
	private String updateDate;
	private int vipLevel;
	private String giftName;
	private int giftCodeNum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public int getGiftCodeNum() {
		return giftCodeNum;
	}

	public void setGiftCodeNum(int giftCodeNum) {
		this.giftCodeNum = giftCodeNum;
	}

	/**
	 * A null argument returns at once and keeps the earlier values. Otherwise all seven fields are
	 * overwritten from keys of the same name: absent strings become empty strings and absent
	 * numbers become 0. For example, decoding {"uid":"7"} sets vipLevel and giftCodeNum to 0 even
	 * if they were set before.
	 */
	public void decodeAwardInfo(JSONObject json) {
		if (json == null)
			return;
		uid = json.optString("uid");
		name = json.optString("name");
		head = json.optString("head");
		updateDate = json.optString("updateDate");
		vipLevel = json.optInt("vipLevel");
		giftName = json.optString("giftName");
		giftCodeNum = json.optInt("giftCodeNum");
	}

}
