/*
 * Serializable pair of a game name and a gamePackage string, with plain accessors and no JSON
 * decoding.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class GameInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gameName;
	private String gamePackage;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGamePackage() {
		return gamePackage;
	}

	public void setGamePackage(String gamePackage) {
		this.gamePackage = gamePackage;
	}

}
