package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class FundRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String shownName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShownName() {
		return shownName;
	}

	public void setShownName(String shownName) {
		this.shownName = shownName;
	}

}
