/*
 * One history row holding two user ids, a head string, a name, a VIP level, an age, a gender, a
 * time string and a ball name. It is filled from JSON by decodeBallRecord or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MobileBallRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String tid;
	private String head;
	private String name;
	private int vipLevel;
	private int age;
	private int gender;
	private String time;
	private String ballName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBallName() {
		return ballName;
	}

	public void setBallName(String ballName) {
		this.ballName = ballName;
	}

	/**
	 * Null input leaves the record untouched. Otherwise every field is reassigned, so absent keys
	 * reset strings to empty and ints to 0. The time is kept as the sent string, with no date
	 * parsing.
	 */
	public void decodeBallRecord(JSONObject json) {
		if (json == null)
			return;
		uid = json.optString("uid");
		tid = json.optString("tid");
		head = json.optString("head");
		name = json.optString("name");
		vipLevel = json.optInt("vipLevel");
		age = json.optInt("age");
		gender = json.optInt("gender");
		time = json.optString("time");
		ballName = json.optString("ballName");
	}

}
