package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class AnonymousInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgurl;
	private String name;
	private String id;
	private boolean self;
	private String status;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
