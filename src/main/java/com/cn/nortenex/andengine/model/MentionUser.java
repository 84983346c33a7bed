/*
 * Pairs a display name with a uid. It has no JSON parser, so values arrive only through its
 * setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class MentionUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String uid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
