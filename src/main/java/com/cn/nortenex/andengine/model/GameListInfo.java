/*
 * Holds one row of a game list: a numeric gameCode, a player count and five strings.
 * unmashalGameInfo fills every field from the key of the same name, and the setters allow building
 * a row by hand.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int gameCode;
	private String gameName;
	private String label;
	private String smallIcon;
	private int playerNum;
	private String gameShortDetail;
	private String downloadUrl;

	public int getGameCode() {
		return gameCode;
	}

	public void setGameCode(int gameCode) {
		this.gameCode = gameCode;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public int getPlayerNum() {
		return playerNum;
	}

	public void setPlayerNum(int playerNum) {
		this.playerNum = playerNum;
	}

	public String getGameShortDetail() {
		return gameShortDetail;
	}

	public void setGameShortDetail(String gameShortDetail) {
		this.gameShortDetail = gameShortDetail;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Overwrites all seven fields. A null argument returns without changes.
	 */
	public void unmashalGameInfo(JSONObject json) {
		if (json == null)
			return;
		// optInt gives 0 when gameCode or playerNum is missing or not a number, so 0 cannot be
		// told apart from an absent value.
		gameCode = json.optInt("gameCode");
		gameName = json.optString("gameName");
		label = json.optString("label");
		smallIcon = json.optString("smallIcon");
		playerNum = json.optInt("playerNum");
		gameShortDetail = json.optString("gameShortDetail");
		downloadUrl = json.optString("downloadUrl");
	}

}
