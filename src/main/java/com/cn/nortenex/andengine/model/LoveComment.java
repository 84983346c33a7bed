/*
 * Plain Serializable bean for one comment, with setters only and no parsing or validation. id and
 * uid are strings, so compare them with equals. vipLevel starts at 0 and each string stays null
 * until it is set.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class LoveComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String id;
	private String head;
	/**
	 * replyAtMsg and atMsg are independent fields; setting one leaves the other null.
	 */
	private String replyAtMsg;
	private String content;
	/**
	 * Kept as the string given; nothing here parses it or orders comments by it.
	 */
	private String time;
	private String atMsg;
	private int vipLevel;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getReplyAtMsg() {
		return replyAtMsg;
	}

	public void setReplyAtMsg(String replyAtMsg) {
		this.replyAtMsg = replyAtMsg;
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

	public String getAtMsg() {
		return atMsg;
	}

	public void setAtMsg(String atMsg) {
		this.atMsg = atMsg;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

}
