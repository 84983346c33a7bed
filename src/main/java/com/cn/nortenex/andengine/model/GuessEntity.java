package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class GuessEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
