/*
 * Holds one recommended app entry: three ints and seven strings. decodeRecommend fills each field
 * from the same-named JSON key, and the setters let the values be changed afterwards.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameRecommendInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appid;
	/**
	 * Kept as a plain int exactly as decoded; this class attaches no meaning to particular values.
	 */
	private int activationOnly;
	private String packName;
	private int remainSecond;
	private String downloadUrl;
	private int packageSize;
	private String icon;
	private String appSlogan;
	private String appName;
	private String rewardString;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getActivationOnly() {
		return activationOnly;
	}

	public void setActivationOnly(int activationOnly) {
		this.activationOnly = activationOnly;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getRemainSecond() {
		return remainSecond;
	}

	public void setRemainSecond(int remainSecond) {
		this.remainSecond = remainSecond;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAppSlogan() {
		return appSlogan;
	}

	public void setAppSlogan(String appSlogan) {
		this.appSlogan = appSlogan;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getRewardString() {
		return rewardString;
	}

	public void setRewardString(String rewardString) {
		this.rewardString = rewardString;
	}

	/**
	 * Replaces every field. A null argument returns before any change, leaving earlier values in
	 * place.
	 */
	public void decodeRecommend(JSONObject json) {
		if (json == null)
			return;
		appid = json.optString("appid");
		activationOnly = json.optInt("activationOnly");
		packName = json.optString("packName");
		// Stored once at decode time; nothing in this class counts it down, so it stays at the
		// decoded value until setRemainSecond is called.
		remainSecond = json.optInt("remainSecond");
		downloadUrl = json.optString("downloadUrl");
		// Read with optInt, so a missing or non-numeric size becomes 0.
		packageSize = json.optInt("packageSize");
		icon = json.optString("icon");
		appSlogan = json.optString("appSlogan");
		appName = json.optString("appName");
		rewardString = json.optString("rewardString");
	}

}
