/*
 * Pairs a uid with a nickname in a serializable bean. Both are null until set, and nothing checks
 * their values.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nickname;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
