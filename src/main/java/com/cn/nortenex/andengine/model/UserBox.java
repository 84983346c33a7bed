/*
 * Pairs one BoxHold with one Box so both can be passed around as a single serializable value
 * through plain getters and setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class UserBox implements Serializable{
	private BoxHold hold;
	private Box box;
	public BoxHold getHold() {
		return hold;
	}
	public void setHold(BoxHold hold) {
		this.hold = hold;
	}
	public Box getBox() {
		return box;
	}
	public void setBox(Box box) {
		this.box = box;
	}

}
