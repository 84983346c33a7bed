/*
 * A plain holder for a pk result row with no JSON parser. beatPercent and score are kept as
 * strings, so no numeric formatting or range check happens here.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class PkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String beatPercent;
	private int id;
	private String uid;
	private String score;

	public String getBeatPercent() {
		return beatPercent;
	}

	public void setBeatPercent(String beatPercent) {
		this.beatPercent = beatPercent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
