/*
 * Describes a version record: a download URL, update notes and time, a version name and an int
 * version type. It is filled by unmashalVersionInfo from JSON or by the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String downloadURL;
	private String updateInfo;
	private String updateTime;
	private String versionName;
	private int versionType;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionType() {
		return versionType;
	}

	public void setVersionType(int versionType) {
		this.versionType = versionType;
	}

	/**
	 * Null input is ignored. Otherwise all five fields are replaced, so a response without
	 * versionType sets it to 0, and one without downloadURL sets it to an empty string, not null.
	 */
	public void unmashalVersionInfo(JSONObject json) {
		if (json == null)
			return;
		downloadURL = json.optString("downloadURL");
		updateInfo = json.optString("updateInfo");
		updateTime = json.optString("updateTime");
		versionName = json.optString("versionName");
		versionType = json.optInt("versionType");
	}

}
