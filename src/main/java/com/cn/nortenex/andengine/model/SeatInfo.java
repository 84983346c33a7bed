/*
 * Serializable bean for one seat: a uid, an int sign, an avatar and a head decoration. All of them
 * are set only through setters, with no parsing.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class SeatInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	/**
	 * Defaults to 0 until set, and no range is enforced.
	 */
	private int sign;
	private String avatar;
	private String headDecoration;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeadDecoration() {
		return headDecoration;
	}

	public void setHeadDecoration(String headDecoration) {
		this.headDecoration = headDecoration;
	}

}
