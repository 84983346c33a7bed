/*
 * Holds one entry with a title, sortName, rate, name and head, decoded from JSON by decode.
 * GameDetailInfo uses it both for its single selfBroad and for each element of its gameBroad list.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameBroad implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String sortName;
	private int rate;
	private String name;
	private String head;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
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

	/**
	 * A null argument returns early. When GameDetailInfo passes a non-object array element, the
	 * new instance is left with null strings and rate 0.
	 */
	public void decode(JSONObject json) {
		if (json == null)
			return;
		title = json.optString("title");
		sortName = json.optString("sortName");
		rate = json.optInt("rate");
		name = json.optString("name");
		head = json.optString("head");
	}
}
