/*
 * Represents one round record of the hand game with two sides: the user's own hand and body, and
 * the opponent-side tHand and tBody. It also carries cost data, a state, streak values and profile
 * fields. decodeResult fills one instance from a JSON object. decodeRecordList builds a list by
 * creating a new instance for each entry of the "result" array and calling decodeResult on it. The
 * accessors for the t-prefixed fields are named gettBody and gettHand and sit after the list
 * decoder.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorraMobile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tBody; // 对手出拳的内容
	private int tHand; // 对手出的拳
	private String uid;
	private int id;
	private int costType;
	private int cost;
	private String tid;
	private int continuousWin;
	private int state;
	private String time;
	private String head;
	private String name;
	private int vipLevel;
	private String body;
	private int hand;
	private int abox;
	private int age;
	private int gender;
	private int type;
	private int winValue;
	private int continuousWinValue;
	private int view;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getContinuousWin() {
		return continuousWin;
	}

	public void setContinuousWin(int continuousWin) {
		this.continuousWin = continuousWin;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getHand() {
		return hand;
	}

	public void setHand(int hand) {
		this.hand = hand;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWinValue() {
		return winValue;
	}

	public void setWinValue(int winValue) {
		this.winValue = winValue;
	}

	public int getContinuousWinValue() {
		return continuousWinValue;
	}

	public void setContinuousWinValue(int continuousWinValue) {
		this.continuousWinValue = continuousWinValue;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	/**
	 * Reassigns all twenty-two fields from keys of the same names, and absent keys yield 0 or an
	 * empty string. A null object returns early, leaving a freshly created instance at its
	 * defaults.
	 */
	public void decodeResult(JSONObject json) {
		if (json == null)
			return;
		// The keys keep the lowercase t prefix, so the JSON must use exactly the casing tBody and
		// tHand.
		tBody = json.optString("tBody");
		tHand = json.optInt("tHand");
		uid = json.optString("uid");
		id = json.optInt("id");
		costType = json.optInt("costType");
		cost = json.optInt("cost");
		tid = json.optString("tid");
		continuousWin = json.optInt("continuousWin");
		state = json.optInt("state");
		time = json.optString("time");
		head = json.optString("head");
		name = json.optString("name");
		vipLevel = json.optInt("vipLevel");
		body = json.optString("body");
		hand = json.optInt("hand");
		abox = json.optInt("abox");
		age = json.optInt("age");
		gender = json.optInt("gender");
		type = json.optInt("type");
		winValue = json.optInt("winValue");
		continuousWinValue = json.optInt("continuousWinValue");
		view = json.optInt("view");
	}

	/**
	 * 解析"result"中的列表
	 */
	public List<MorraMobile> decodeRecordList(JSONObject json) {
		// Each row is a separate MorraMobile, and the receiver itself is neither read nor
		// modified.
		List<MorraMobile> list = new ArrayList<MorraMobile>();
		// A null object or a missing "result" array makes the loop run zero times, and the empty
		// list is returned.
		JSONArray array = json == null ? null : json.optJSONArray("result");
		for (int i = 0; array != null && i < array.length(); i++) {
			MorraMobile item = new MorraMobile();
			// A non-object entry gives null here, and decodeResult returns at once. The list still
			// gets a row with default values, so 4 entries give 4 rows even if one entry is a
			// number.
			item.decodeResult(array.optJSONObject(i));
			list.add(item);
		}
		return list;
	}

	/**
	 * Named with a lowercase t after "get" and "set", so a lookup for getTBody or setTBody does
	 * not find these.
	 */
	public String gettBody() {
		return tBody;
	}

	public void settBody(String tBody) {
		this.tBody = tBody;
	}

	public int gettHand() {
		return tHand;
	}

	public void settHand(int tHand) {
		this.tHand = tHand;
	}

}
