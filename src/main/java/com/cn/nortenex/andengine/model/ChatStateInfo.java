/*
 * Holds a chat's state values (an image flag, limit and detail codes, relation, marry value and
 * days, and a hobby string) decoded from JSON by parsingChatState. parsingChatMarryValue runs the
 * same full decode.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatStateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The only boolean here; its getter is named getImage rather than isImage.
	 */
	private boolean image;
	private int chatLimitCode;
	private int teacherHandler;
	private int chatDetailCode;
	private int relation;
	private int marryValue;
	private int marryDays;
	private String hobby;

	public boolean getImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	public int getChatLimitCode() {
		return chatLimitCode;
	}

	public void setChatLimitCode(int chatLimitCode) {
		this.chatLimitCode = chatLimitCode;
	}

	public int getTeacherHandler() {
		return teacherHandler;
	}

	public void setTeacherHandler(int teacherHandler) {
		this.teacherHandler = teacherHandler;
	}

	public int getChatDetailCode() {
		return chatDetailCode;
	}

	public void setChatDetailCode(int chatDetailCode) {
		this.chatDetailCode = chatDetailCode;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getMarryValue() {
		return marryValue;
	}

	public void setMarryValue(int marryValue) {
		this.marryValue = marryValue;
	}

	public int getMarryDays() {
		return marryDays;
	}

	public void setMarryDays(int marryDays) {
		this.marryDays = marryDays;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	/**
	 * Overwrites all eight fields on each call, so keys absent from this JSON reset their fields;
	 * a null object returns before any change.
	 */
	public void parsingChatState(JSONObject json) {
		if (json == null)
			return;
		// optBoolean gives false for a missing or unreadable value, so a response without the key
		// always clears the flag.
		image = json.optBoolean("image");
		chatLimitCode = json.optInt("chatLimitCode");
		teacherHandler = json.optInt("teacherHandler");
		chatDetailCode = json.optInt("chatDetailCode");
		relation = json.optInt("relation");
		marryValue = json.optInt("marryValue");
		marryDays = json.optInt("marryDays");
		hobby = json.optString("hobby");
	}

	/**
	 * Runs the full parsingChatState, so a response carrying only the marry values still resets
	 * image to false, the other ints to 0 and hobby to an empty string.
	 */
	public void parsingChatMarryValue(JSONObject json) {
		parsingChatState(json);
	}

}
