/*
 * A serializable record of one bribery-money entry: user name and head, counts, diamond amounts,
 * ids, state, and time strings, filled from a JSON object. paresingRecord reads every field from
 * one flat object, and parsingInfo only forwards to it, so both entry points give the same result.
 * Each setter changes only its own field and keeps no relation between the count fields and the
 * diamond fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BriberyMoneyInfo implements Serializable {
	/**
	 * This is a fixed version id for Java serialization. Changing it makes instances that were
	 * serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String userName;
	private int totalCount;
	private String content;
	private int totalDiamond;
	private String head;
	private int diamond;
	private int reciveCount;
	private int briberyMoneyId;
	/**
	 * uid and groupId are kept as strings even though briberyMoneyId is an int. optString turns a
	 * JSON number such as 42 into the text "42".
	 */
	private String uid;
	private String groupId;
	private int remindDiamond;
	private int vipLevel;
	private int state;
	private String timeStart;
	private String timeEnd;
	private int jewelMost;
	private int abox;
	private String time;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTotalDiamond() {
		return totalDiamond;
	}

	public void setTotalDiamond(int totalDiamond) {
		this.totalDiamond = totalDiamond;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public int getReciveCount() {
		return reciveCount;
	}

	public void setReciveCount(int reciveCount) {
		this.reciveCount = reciveCount;
	}

	public int getBriberyMoneyId() {
		return briberyMoneyId;
	}

	public void setBriberyMoneyId(int briberyMoneyId) {
		this.briberyMoneyId = briberyMoneyId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getRemindDiamond() {
		return remindDiamond;
	}

	public void setRemindDiamond(int remindDiamond) {
		this.remindDiamond = remindDiamond;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public int getJewelMost() {
		return jewelMost;
	}

	public void setJewelMost(int jewelMost) {
		this.jewelMost = jewelMost;
	}

	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * On null input the object stays unchanged. Otherwise every field is overwritten: a missing or
	 * non-numeric int key becomes 0 and a missing string key becomes "". Calling this a second
	 * time with a smaller object therefore clears earlier values instead of keeping them.
	 */
	public void paresingRecord(JSONObject json) {
		if (json == null)
			return;
		userName = json.optString("userName");
		totalCount = json.optInt("totalCount");
		content = json.optString("content");
		totalDiamond = json.optInt("totalDiamond");
		head = json.optString("head");
		diamond = json.optInt("diamond");
		reciveCount = json.optInt("reciveCount");
		briberyMoneyId = json.optInt("briberyMoneyId");
		uid = json.optString("uid");
		groupId = json.optString("groupId");
		remindDiamond = json.optInt("remindDiamond");
		vipLevel = json.optInt("vipLevel");
		state = json.optInt("state");
		timeStart = json.optString("timeStart");
		timeEnd = json.optString("timeEnd");
		jewelMost = json.optInt("jewelMost");
		abox = json.optInt("abox");
		time = json.optString("time");
	}

	/**
	 * This is an alias for paresingRecord, with the same null handling. Changes to the parsing go
	 * in paresingRecord, so both names keep giving identical results.
	 */
	public void parsingInfo(JSONObject json) {
		paresingRecord(json);
	}

}
