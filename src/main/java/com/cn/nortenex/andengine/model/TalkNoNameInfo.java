/*
 * Holds an id, an image URL and a name as strings. AnonymousInfo extends it, inheriting these
 * accessors and adding a self flag and a status.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class TalkNoNameInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String imgurl;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
