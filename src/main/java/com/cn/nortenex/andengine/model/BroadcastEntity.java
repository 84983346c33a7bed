/*
 * A serializable holder for a broadcast message. It carries sender details (user id, username,
 * head, sex, VIP level, distance), the content, mentions, type, send state and id. It has no JSON
 * parser; callers fill it through the setters, which include a string overload for the user id.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class BroadcastEntity implements Serializable {
	/**
	 * This stays at 1L so that instances serialized earlier still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int sendState;
	private String mentions;
	private int userId;
	private int type;
	private String distance;
	private int sex;
	private String head;
	private String username;
	private String time;
	private String content;
	private int vipLevel;
	private int id;

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getMentions() {
		return mentions;
	}

	public void setMentions(String mentions) {
		this.mentions = mentions;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Parses the text with Integer.parseInt, so "1024" stores 1024. Null, an empty string, a
	 * decimal, or a value beyond the int range throws NumberFormatException and leaves userId
	 * unchanged.
	 */
	public void setUserId(String userId) {
		this.userId = Integer.parseInt(userId);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
