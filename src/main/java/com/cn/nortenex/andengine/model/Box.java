/*
 * A plain serializable holder for a box id, an image URL and a description. It has no JSON parser,
 * so callers fill it through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class Box implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgUrl;
	private int boxId;
	private String desc;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getBoxId() {
		return boxId;
	}

	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
