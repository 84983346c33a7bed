/*
 * Stores the base display data for the hand game: win, tie and lose strings, a hand image and a
 * title, all filled by decodeBaseData.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MorraInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String win;
	private String tie;
	private String lose;
	private String handImage;
	private String title;

	public String getWin() {
		return win;
	}

	public void setWin(String win) {
		this.win = win;
	}

	public String getTie() {
		return tie;
	}

	public void setTie(String tie) {
		this.tie = tie;
	}

	public String getLose() {
		return lose;
	}

	public void setLose(String lose) {
		this.lose = lose;
	}

	public String getHandImage() {
		return handImage;
	}

	public void setHandImage(String handImage) {
		this.handImage = handImage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Null input returns early. After a decode, each missing key reads as an empty string, so
	 * callers see "" rather than null.
	 */
	public void decodeBaseData(JSONObject json) {
		if (json == null)
			return;
		win = json.optString("win");
		tie = json.optString("tie");
		lose = json.optString("lose");
		handImage = json.optString("handImage");
		title = json.optString("title");
	}

}
