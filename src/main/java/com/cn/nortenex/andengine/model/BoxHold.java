/*
 * A plain serializable holder that pairs a box id with an int named selected and a long expiry
 * time. All values are set only through the setters, and nothing checks them.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class BoxHold implements Serializable {
	private static final long serialVersionUID = 1L;
	private int selected;
	private long expireTime;
	private int boxId;

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getBoxId() {
		return boxId;
	}

	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}

}
