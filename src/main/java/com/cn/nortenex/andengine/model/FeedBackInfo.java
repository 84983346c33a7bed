/*
 * Holds one feedback entry or reply decoded from a JSONObject, together with plain getters and
 * setters. parsingFeedbackInfo copies eleven keys straight into the eleven fields.
 * pasingFeedreplyInfo runs the same decoding, so feedback and replies share one key set. The
 * isSatisfied value can be reached through two getter/setter pairs.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedBackInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private String content;
	private int type;
	private int id;
	private int feedbackId;
	private String time;
	private String image_large;
	/**
	 * Backs both getIsSatisfied/setIsSatisfied and getSatisfied/setSatisfied, so a write through
	 * either pair is seen by both getters.
	 */
	private int isSatisfied;
	private int status;
	private String uid;
	private int replyType;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(int feedbackId) {
		this.feedbackId = feedbackId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImage_large() {
		return image_large;
	}

	public void setImage_large(String image_large) {
		this.image_large = image_large;
	}

	public int getIsSatisfied() {
		return isSatisfied;
	}

	public void setIsSatisfied(int isSatisfied) {
		this.isSatisfied = isSatisfied;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Second accessor pair over isSatisfied; it stores no separate state.
	 */
	public int getSatisfied() {
		return isSatisfied;
	}

	public void setSatisfied(int satisfied) {
		this.isSatisfied = satisfied;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	/**
	 * Overwrites every field from the matching key. A null argument returns before anything
	 * changes, so earlier values survive.
	 */
	public void parsingFeedbackInfo(JSONObject json) {
		if (json == null)
			return;
		// optString and optInt do not throw on a missing key: a string field becomes empty and an
		// int field becomes 0, replacing any value set before.
		image = json.optString("image");
		content = json.optString("content");
		type = json.optInt("type");
		id = json.optInt("id");
		feedbackId = json.optInt("feedbackId");
		time = json.optString("time");
		image_large = json.optString("image_large");
		isSatisfied = json.optInt("isSatisfied");
		status = json.optInt("status");
		uid = json.optString("uid");
		replyType = json.optInt("replyType");
	}

	/**
	 * Pure delegation, so reply JSON must use exactly the same key names as feedback JSON.
	 */
	public void pasingFeedreplyInfo(JSONObject json) {
		parsingFeedbackInfo(json);
	}

}
