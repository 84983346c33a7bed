/*
 * Holds two counters read by decodeFreeInfo. A null object leaves both counters unchanged, and an
 * absent or non-numeric key sets its counter to 0.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HydrangeaFreeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int giftCodeNum;
	private int giftCodeFree;

	public int getGiftCodeNum() {
		return giftCodeNum;
	}

	public void setGiftCodeNum(int giftCodeNum) {
		this.giftCodeNum = giftCodeNum;
	}

	public int getGiftCodeFree() {
		return giftCodeFree;
	}

	public void setGiftCodeFree(int giftCodeFree) {
		this.giftCodeFree = giftCodeFree;
	}

	public void decodeFreeInfo(JSONObject json) {
		if (json == null)
			return;
		giftCodeNum = json.optInt("giftCodeNum");
		giftCodeFree = json.optInt("giftCodeFree");
	}

}
