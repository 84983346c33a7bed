/*
 * Wraps a single content string in a serializable bean; content stays null until setContent is
 * called.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
