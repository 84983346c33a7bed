/*
 * Represents one user row with a temp string, a title, an int value, and a uid, head and name.
 * decodeListData turns the "result" array of a JSON object into such rows, decoding each one
 * through the private decodeItem. Code outside the class has no way to decode a single row.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorraUserCommon implements Serializable {
	private static final long serialVersionUID = 1L;
	private String temp;
	private String title;
	private int value;
	private String uid;
	private String head;
	private String name;

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	/**
	 * Private, so it runs only from decodeListData. Null input leaves the row at its defaults.
	 */
	private void decodeItem(JSONObject json) {
		if (json == null)
			return;
		temp = json.optString("temp");
		title = json.optString("title");
		value = json.optInt("value");
		uid = json.optString("uid");
		head = json.optString("head");
		name = json.optString("name");
	}

	/**
	 * 解析"result"中的列表
	 */
	public List<MorraUserCommon> decodeListData(JSONObject json) {
		// Never returns null: absent input gives an empty list, and the receiver's own fields stay
		// untouched.
		List<MorraUserCommon> list = new ArrayList<MorraUserCommon>();
		JSONArray array = json == null ? null : json.optJSONArray("result");
		for (int i = 0; array != null && i < array.length(); i++) {
			MorraUserCommon item = new MorraUserCommon();
			// Non-object entries still produce a default row, keeping the list size equal to the
			// array size.
			item.decodeItem(array.optJSONObject(i));
			list.add(item);
		}
		return list;
	}
}
