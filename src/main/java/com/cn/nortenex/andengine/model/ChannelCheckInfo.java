/*
 * A serializable check-in summary holding an int value, an int hotNo and a list of head strings.
 * It is filled from JSON by decodeCheckInfo or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelCheckInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> head;
	private int value;
	private int hotNo;

	public List<String> getHead() {
		return head;
	}

	/**
	 * The caller's list object is stored as is, so later changes to that list show through
	 * getHead.
	 */
	public void setHead(List<String> head) {
		this.head = head;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getHotNo() {
		return hotNo;
	}

	public void setHotNo(int hotNo) {
		this.hotNo = hotNo;
	}

	public void decodeCheckInfo(JSONObject json) {
		if (json == null)
			return;
		value = json.optInt("value");
		hotNo = json.optInt("hotNo");
		// A new list is built on every call. After a non-null decode, head is never null, and a
		// missing or non-array "head" leaves it empty. For example, ["a","b"] gives two entries.
		head = new ArrayList<String>();
		JSONArray headArray = json.optJSONArray("head");
		for (int i = 0; headArray != null && i < headArray.length(); i++)
			head.add(headArray.optString(i));
	}

}
