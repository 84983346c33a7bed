/*
 * Serializable holder of four strings (name, shownName, content, time) that are set only through
 * setters. It has no parsing method, so the code that builds a record must fill each field.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class FundRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Kept separate from name; the class never derives one from the other.
	 */
	private String shownName;
	/** 这笔记录的内容（如 "捐献了100钻石"）与时间 */
	private String content;
	private String time;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
