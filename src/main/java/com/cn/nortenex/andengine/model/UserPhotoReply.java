/*
 * Holds one reply record with user fields for both sides (fromUid, fromUsername, toUid,
 * toUsername), text, image, ids and times. A single parser, parseBlessInfo, reads every field from
 * a JSON object. The four other decode methods only forward to it, so each of them uses the same
 * key set and the same defaults.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserPhotoReply implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String content;
	private String head;
	private String time;
	private String fromUid;
	private String tname;
	private int id;
	private String replyContent;
	private String tid;
	private String fromUsername;
	/**
	 * uids and uid are separate fields read from separate keys. uids is kept as one string,
	 * without splitting.
	 */
	private String uids;
	private int imageID;
	/**
	 * head and headUrl are both stored, and nothing here picks one over the other.
	 */
	private String headUrl;
	private String toUsername;
	private String image;
	private String toUid;
	private int type;
	/**
	 * time and replyTime are separate strings stored exactly as received, with no date parsing.
	 */
	private String replyTime;
	private int albumId;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getToUsername() {
		return toUsername;
	}

	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	/**
	 * Returns on null without touching any field. Otherwise all twenty fields are overwritten from
	 * keys of the same name, with strings defaulting to "" and ints to 0. For example,
	 * {"id":5,"content":"hi"} gives id 5, content "hi", albumId 0 and toUid "", even if those
	 * fields held other values before.
	 */
	public void parseBlessInfo(JSONObject json) {
		if (json == null)
			return;
		uid = json.optString("uid");
		name = json.optString("name");
		content = json.optString("content");
		head = json.optString("head");
		time = json.optString("time");
		fromUid = json.optString("fromUid");
		tname = json.optString("tname");
		// id, imageID, type and albumId are read with optInt, so a non-numeric value falls back to
		// 0.
		id = json.optInt("id");
		replyContent = json.optString("replyContent");
		tid = json.optString("tid");
		fromUsername = json.optString("fromUsername");
		uids = json.optString("uids");
		imageID = json.optInt("imageID");
		headUrl = json.optString("headUrl");
		toUsername = json.optString("toUsername");
		image = json.optString("image");
		toUid = json.optString("toUid");
		type = json.optInt("type");
		replyTime = json.optString("replyTime");
		albumId = json.optInt("albumId");
	}

	/**
	 * Delegates unchanged to parseBlessInfo. A change to the key set there therefore changes this
	 * method and the three below as well.
	 */
	public void unmashalUserPhotoReply(JSONObject json) {
		parseBlessInfo(json);
	}

	public void parseDiaryComment(JSONObject json) {
		parseBlessInfo(json);
	}

	public void unmashalGoodsComment(JSONObject json) {
		parseBlessInfo(json);
	}

	public void parseUserphotoReplyInfo(JSONObject json) {
		parseBlessInfo(json);
	}

}
