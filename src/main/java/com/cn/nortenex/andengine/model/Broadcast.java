/*
 * A plain serializable holder for one broadcast line: the sender name, the content, a head image
 * URL and a time, all strings. It has no JSON parser, so callers fill it through the setters, and
 * each getter returns null for any field that was not set.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class Broadcast implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String content;
	private String headUrl;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
