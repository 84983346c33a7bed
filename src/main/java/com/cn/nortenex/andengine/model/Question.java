/*
 * A minimal pair of a string id and a title, with no parsing logic. Values arrive only through the
 * setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class Question implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
