/*
 * Serializable pair of big and small picture strings with accessors. parseBackgroundList fills
 * both from JSON keys of the same names and leaves the object unchanged on null.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BackgroundInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bigPicture;
	private String smallPicture;

	public String getBigPicture() {
		return bigPicture;
	}

	public void setBigPicture(String bigPicture) {
		this.bigPicture = bigPicture;
	}

	public String getSmallPicture() {
		return smallPicture;
	}

	public void setSmallPicture(String smallPicture) {
		this.smallPicture = smallPicture;
	}

	public void parseBackgroundList(JSONObject json) {
		if (json == null)
			return;
		// optString gives an empty string, not null, for a missing key.
		bigPicture = json.optString("bigPicture");
		smallPicture = json.optString("smallPicture");
	}

}
