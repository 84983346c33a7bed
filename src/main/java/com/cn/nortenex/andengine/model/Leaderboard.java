/*
 * Holds one leaderboard row read by resolveData. A null json leaves the row unchanged; otherwise
 * each field is replaced from its key.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Leaderboard implements Serializable {
	private static final long serialVersionUID = 1L;
	private String head;
	private String name;
	private String uid;
	private int gender;
	private int age;
	private int value;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void resolveData(JSONObject json) {
		if (json == null)
			return;
		head = json.optString("head");
		name = json.optString("name");
		uid = json.optString("uid");
		gender = json.optInt("gender");
		// age, gender and value go through optInt, so a numeric string such as "23" becomes 23,
		// while a missing or non-numeric key becomes 0.
		age = json.optInt("age");
		value = json.optInt("value");
	}

}
