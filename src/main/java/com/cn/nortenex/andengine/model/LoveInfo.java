/*
 * Carries one love-list entry: the two users' ids, names and head images, plus a marriage level
 * and ring. unshallLoveList fills it from JSON, and the accessors read it. Only parsing adds the
 * image address prefix; values passed to the setters are stored as given.
 */
package com.cn.nortenex.andengine.model;

import org.json.JSONObject;

public class LoveInfo {

	private String marryRing;
	private String name;
	private String tid;
	private String tHead;
	private String tName;
	private String uid;
	private String head;
	private int marryLevel;
	/**
	 * Prefix joined before the head and tHead values during parsing, so an absent key still leaves
	 * the bare prefix rather than an empty string.
	 */
	private String url = "http://static.app.example/pic/head/";

	public String getMarryRing() {
		return marryRing;
	}

	public void setMarryRing(String marryRing) {
		this.marryRing = marryRing;
	}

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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = tName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String gettHead() {
		return tHead;
	}

	public void settHead(String tHead) {
		this.tHead = tHead;
	}

	public int getMarryLevel() {
		return marryLevel;
	}

	public void setMarryLevel(int marryLevel) {
		this.marryLevel = marryLevel;
	}

	/**
	 * 解包爱情列表
	 * */
	public void unshallLoveList(JSONObject subObject) {
		try {
			head = url + subObject.optString("head", "");
			// Falls back to 1 when the key is missing or not numeric.
			marryLevel = subObject.optInt("marryLevel", 1);
			name = subObject.optString("name", "");
			tHead = url + subObject.optString("tHead", "");
			// With no fallback given, org.json returns an empty string for a missing key.
			tid = subObject.optString("tid");
			tName = subObject.optString("tName", "");
			uid = subObject.optString("uid");
			marryRing = subObject.optString("marryRing","");
			
		} catch (Exception e) {
		}
	}

}
