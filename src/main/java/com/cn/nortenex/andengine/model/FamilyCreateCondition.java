/*
 * Holds a price string and four integer state values, set only through setters. It has no JSON
 * decoder, so all fields start as null or 0 until assigned.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class FamilyCreateCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * price is a String, unlike the int state values, so callers get it back as text and must
	 * parse it for any arithmetic.
	 */
	private String price;
	private int mobileState;
	private int levelState;
	private int payState;
	private int ownState;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getMobileState() {
		return mobileState;
	}

	public void setMobileState(int mobileState) {
		this.mobileState = mobileState;
	}

	public int getLevelState() {
		return levelState;
	}

	public void setLevelState(int levelState) {
		this.levelState = levelState;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public int getOwnState() {
		return ownState;
	}

	public void setOwnState(int ownState) {
		this.ownState = ownState;
	}

}
