/*
 * A serializable profile of one channel member: uid, name, head and small head URLs, VIP level,
 * age, city, idType and abox. It is filled by decodeChannelMember from one flat JSON object, or
 * through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelMember implements Serializable {
	private static final long serialVersionUID = 1L;
	private int idType;
	/**
	 * uid is kept as a string, so a numeric JSON uid such as 77 is stored as "77".
	 */
	private String uid;
	private int vipLevel;
	private String head;
	private String name;
	private int abox;
	private int age;
	private String city;
	private String headSmall;

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeadSmall() {
		return headSmall;
	}

	public void setHeadSmall(String headSmall) {
		this.headSmall = headSmall;
	}

	/**
	 * On null input the member stays unchanged. Otherwise all nine fields are overwritten: absent
	 * strings become "", and absent or non-numeric ints such as age become 0.
	 */
	public void decodeChannelMember(JSONObject json) {
		if (json == null)
			return;
		idType = json.optInt("idType");
		uid = json.optString("uid");
		vipLevel = json.optInt("vipLevel");
		head = json.optString("head");
		name = json.optString("name");
		abox = json.optInt("abox");
		age = json.optInt("age");
		city = json.optString("city");
		headSmall = json.optString("headSmall");
	}

}
