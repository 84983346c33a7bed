/*
 * Holds one entry of a game's gameWeal list: a link, boonName, boonDetail and icon. GameDetailInfo
 * creates one instance per array element and fills it through decode.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameWeal implements Serializable {
	private static final long serialVersionUID = 1L;
	private String link;
	private String boonName;
	private String boonDetail;
	private String icon;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getBoonName() {
		return boonName;
	}

	public void setBoonName(String boonName) {
		this.boonName = boonName;
	}

	public String getBoonDetail() {
		return boonDetail;
	}

	public void setBoonDetail(String boonDetail) {
		this.boonDetail = boonDetail;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Fills all four strings from same-named keys. On a null argument it returns early, leaving
	 * the fields null rather than empty.
	 */
	public void decode(JSONObject json) {
		if (json == null)
			return;
		link = json.optString("link");
		boonName = json.optString("boonName");
		boonDetail = json.optString("boonDetail");
		icon = json.optString("icon");
	}
}
