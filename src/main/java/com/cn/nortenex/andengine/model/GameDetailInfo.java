/*
 * Holds a game's detail page, decoded by decodeGameDetail from one JSONObject. decodeGameDetail
 * first copies the scalar keys. It then decodes an optional nested selfBroad object, and finally
 * three arrays into lists of GameBroad, GameSecret and GameWeal, handing each element to that
 * type's own decode method. The lists are null on a new object and are rebuilt on every decode, so
 * the getters return whatever the most recent decode produced.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gameName;
	private String gameScreenshot;
	private String start;
	private String icon;
	private GameBroad selfBroad;
	/**
	 * Null until decodeGameDetail runs or a setter supplies a list; afterwards it is non-null,
	 * though possibly empty.
	 */
	private List<GameSecret> gameSecret;
	private List<GameWeal> gameWeal;
	private String downUrl;
	private String gameCover;
	private String gameDetail;
	private int accountNum;
	private List<GameBroad> gameBroad;
	private String toplink;
	private String articlelink;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameScreenshot() {
		return gameScreenshot;
	}

	public void setGameScreenshot(String gameScreenshot) {
		this.gameScreenshot = gameScreenshot;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public GameBroad getSelfBroad() {
		return selfBroad;
	}

	public void setSelfBroad(GameBroad selfBroad) {
		this.selfBroad = selfBroad;
	}

	public List<GameSecret> getGameSecret() {
		return gameSecret;
	}

	public void setGameSecret(List<GameSecret> gameSecret) {
		this.gameSecret = gameSecret;
	}

	public List<GameWeal> getGameWeal() {
		return gameWeal;
	}

	public void setGameWeal(List<GameWeal> gameWeal) {
		this.gameWeal = gameWeal;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getGameCover() {
		return gameCover;
	}

	public void setGameCover(String gameCover) {
		this.gameCover = gameCover;
	}

	public String getGameDetail() {
		return gameDetail;
	}

	public void setGameDetail(String gameDetail) {
		this.gameDetail = gameDetail;
	}

	public int getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(int accountNum) {
		this.accountNum = accountNum;
	}

	public List<GameBroad> getGameBroad() {
		return gameBroad;
	}

	public void setGameBroad(List<GameBroad> gameBroad) {
		this.gameBroad = gameBroad;
	}

	public String getToplink() {
		return toplink;
	}

	public void setToplink(String toplink) {
		this.toplink = toplink;
	}

	public String getArticlelink() {
		return articlelink;
	}

	public void setArticlelink(String articlelink) {
		this.articlelink = articlelink;
	}

	/**
	 * Runs in three stages: scalar fields, the optional selfBroad, then the three lists. A null
	 * argument returns before any field changes.
	 */
	public void decodeGameDetail(JSONObject json) {
		if (json == null)
			return;
		gameName = json.optString("gameName");
		gameScreenshot = json.optString("gameScreenshot");
		start = json.optString("start");
		icon = json.optString("icon");
		downUrl = json.optString("downUrl");
		gameCover = json.optString("gameCover");
		gameDetail = json.optString("gameDetail");
		accountNum = json.optInt("accountNum");
		toplink = json.optString("toplink");
		articlelink = json.optString("articlelink");
		// selfBroad is replaced only when the key holds an object. Otherwise the previous value is
		// kept: null on a fresh instance, or the old entry on a reused one.
		if (json.optJSONObject("selfBroad") != null) {
			selfBroad = new GameBroad();
			selfBroad.decode(json.optJSONObject("selfBroad"));
		}
		// A fresh list is built on each call instead of appending, so decoding twice does not
		// duplicate entries. A missing or non-array key leaves the list empty.
		gameBroad = new ArrayList<GameBroad>();
		JSONArray gameBroadArray = json.optJSONArray("gameBroad");
		// The null check in the loop condition lets a missing array fall through with zero
		// iterations.
		for (int i = 0; gameBroadArray != null && i < gameBroadArray.length(); i++) {
			GameBroad item = new GameBroad();
			// optJSONObject returns null for a non-object element, and decode then does nothing.
			// The blank item is still added, so the list length equals the array length. For
			// example, [{"name":"a"}, 5] gives two entries, and the second has null fields.
			item.decode(gameBroadArray.optJSONObject(i));
			gameBroad.add(item);
		}
		gameSecret = new ArrayList<GameSecret>();
		JSONArray gameSecretArray = json.optJSONArray("gameSecret");
		// Same rules as the gameBroad loop: empty when absent, one item per array slot.
		for (int i = 0; gameSecretArray != null && i < gameSecretArray.length(); i++) {
			GameSecret item = new GameSecret();
			item.decode(gameSecretArray.optJSONObject(i));
			gameSecret.add(item);
		}
		gameWeal = new ArrayList<GameWeal>();
		JSONArray gameWealArray = json.optJSONArray("gameWeal");
		// Same rules again, using GameWeal.decode for each slot.
		for (int i = 0; gameWealArray != null && i < gameWealArray.length(); i++) {
			GameWeal item = new GameWeal();
			item.decode(gameWealArray.optJSONObject(i));
			gameWeal.add(item);
		}
	}

}
