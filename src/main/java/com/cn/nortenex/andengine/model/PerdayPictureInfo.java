/*
 * Holds one picture entry (a user name, a photo url and a link url) filled by unmalPerdaypic. Only
 * the user name has a setter.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PerdayPictureInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String photoUrl;
	private String linkUrl;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Null input returns early, and absent keys become empty strings.
	 */
	public void unmalPerdaypic(JSONObject json) {
		if (json == null)
			return;
		userName = json.optString("userName");
		photoUrl = json.optString("photoUrl");
		linkUrl = json.optString("linkUrl");
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
