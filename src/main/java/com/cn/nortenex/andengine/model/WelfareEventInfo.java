/*
 * Carries one welfare event record, filled from a JSON object by unmashalEventInfo and read back
 * through plain getters and setters. Only the parse method applies defaults; the setters store
 * values as given.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WelfareEventInfo implements Serializable {

	private int oid;
	private String uid;
	private String head_img;
	private int remainBeans;
	private int visitors;
	private int beans;
	private String nickName;
	private String nextClockTime;
	private String remainTime;
	private String time;
	/**
	 * Read with a default of 10 rather than 0, so it is 10 whenever the key is absent or not
	 * numeric.
	 */
	private int base;
	private String word;
	
	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public int getRemainBeans() {
		return remainBeans;
	}

	public void setRemainBeans(int remainBeans) {
		this.remainBeans = remainBeans;
	}

	public int getVisitors() {
		return visitors;
	}

	public void setVisitors(int visitors) {
		this.visitors = visitors;
	}

	public int getBeans() {
		return beans;
	}

	public void setBeans(int beans) {
		this.beans = beans;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNextClockTime() {
		return nextClockTime;
	}

	public void setNextClockTime(String nextClockTime) {
		this.nextClockTime = nextClockTime;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Every value is read with an opt accessor, so missing keys yield defaults instead of
	 * exceptions: 0 for ints, an empty string for strings, 10 for base. For example, {"oid":5}
	 * gives oid 5, visitors 0, base 10 and an empty word. The JSON key img fills head_img.
	 */
	public void unmashalEventInfo(JSONObject json){
		// The catch is reached by failures outside the opt defaults, such as a null json, which
		// throws on the first read and leaves every field unchanged.
		try {
			this.oid = json.optInt("oid");
			this.uid = json.optString("uid");
			this.head_img = json.optString("img");
			this.remainBeans = json.optInt("remainBeans");
			this.visitors = json.optInt("visitors");
			this.beans = json.optInt("beans");
			this.head_img = json.optString("img");
			this.nickName = json.optString("nickName");
			this.nextClockTime = json.optString("nextClockTime");
			this.remainTime = json.optString("remainTime");
			this.time = json.optString("time");
			this.base = json.optInt("base",10);
			this.word = json.optString("word","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}
}
