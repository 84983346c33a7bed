/*
 * Serializable pair of an int id and an imgUrl string, with plain accessors and no JSON decoding.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class FslModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
