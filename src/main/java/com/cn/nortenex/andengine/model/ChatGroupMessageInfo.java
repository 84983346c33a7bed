/*
 * Holds one group-chat message with its sender, group, text, media URLs, location and state
 * values, copied from a JSON object by parsingInfo. Every scalar field is read by key on each
 * parse. The nested gift object is decoded only when the JSON carries one, by handing it to a new
 * GiftInfo through unmashalGift. The setters let any field be changed after decoding.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatGroupMessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each field's JSON key is the literal string used in parsingInfo, so renaming a field does
	 * not change what is read, but changing a key string does.
	 */
	private int type;
	private String content;
	private int dection;
	private String imageBig;
	private int playing;
	private String name;
	private String gifUrl;
	private int state;
	private String uid;
	private String voiceUrl;
	private String messageId;
	/**
	 * lat and lon keep the raw strings from the JSON; optString turns a numeric value into its
	 * text form, so callers must parse them before using them as numbers.
	 */
	private String lat;
	private String lon;
	/**
	 * voiceTime is read with optInt, so a fractional JSON value such as 3.7 is truncated to 3.
	 */
	private int voiceTime;
	private String mobileId;
	private String time;
	private String chatGroupId;
	private String head;
	private int hasPlay;
	/**
	 * Null until a parse sees a giftInfo object, and not cleared by later parses that lack one.
	 */
	private GiftInfo giftInfo;
	private int briberyMoneyId;
	private int isNotice;
	private String chatGroupName;
	private String imageSmall;
	private int uploading;
	private int newTag;
	private int vipLevel;
	private int sign;
	private String chatGroupHead;
	private int isSuper;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDection() {
		return dection;
	}

	public void setDection(int dection) {
		this.dection = dection;
	}

	public String getImageBig() {
		return imageBig;
	}

	public void setImageBig(String imageBig) {
		this.imageBig = imageBig;
	}

	public int getPlaying() {
		return playing;
	}

	public void setPlaying(int playing) {
		this.playing = playing;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getHasPlay() {
		return hasPlay;
	}

	public void setHasPlay(int hasPlay) {
		this.hasPlay = hasPlay;
	}

	public GiftInfo getGiftInfo() {
		return giftInfo;
	}

	public void setGiftInfo(GiftInfo giftInfo) {
		this.giftInfo = giftInfo;
	}

	public int getBriberyMoneyId() {
		return briberyMoneyId;
	}

	public void setBriberyMoneyId(int briberyMoneyId) {
		this.briberyMoneyId = briberyMoneyId;
	}

	public int getIsNotice() {
		return isNotice;
	}

	public void setIsNotice(int isNotice) {
		this.isNotice = isNotice;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public void setImageSmall(String imageSmall) {
		this.imageSmall = imageSmall;
	}

	public int getUploading() {
		return uploading;
	}

	public void setUploading(int uploading) {
		this.uploading = uploading;
	}

	public int getNewTag() {
		return newTag;
	}

	public void setNewTag(int newTag) {
		this.newTag = newTag;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getChatGroupHead() {
		return chatGroupHead;
	}

	public void setChatGroupHead(String chatGroupHead) {
		this.chatGroupHead = chatGroupHead;
	}

	public int getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(int isSuper) {
		this.isSuper = isSuper;
	}

	/**
	 * Overwrites all scalar fields on each call: a missing int key becomes 0 and a missing string
	 * key an empty string, so fields absent from this JSON lose any value they held. A null
	 * argument returns before anything is touched, leaving giftInfo and every other field as
	 * before.
	 */
	public void parsingInfo(JSONObject json) {
		if (json == null)
			return;
		type = json.optInt("type");
		content = json.optString("content");
		dection = json.optInt("dection");
		imageBig = json.optString("imageBig");
		playing = json.optInt("playing");
		name = json.optString("name");
		gifUrl = json.optString("gifUrl");
		state = json.optInt("state");
		uid = json.optString("uid");
		voiceUrl = json.optString("voiceUrl");
		messageId = json.optString("messageId");
		lat = json.optString("lat");
		lon = json.optString("lon");
		voiceTime = json.optInt("voiceTime");
		mobileId = json.optString("mobileId");
		time = json.optString("time");
		chatGroupId = json.optString("chatGroupId");
		head = json.optString("head");
		hasPlay = json.optInt("hasPlay");
		briberyMoneyId = json.optInt("briberyMoneyId");
		isNotice = json.optInt("isNotice");
		chatGroupName = json.optString("chatGroupName");
		imageSmall = json.optString("imageSmall");
		uploading = json.optInt("uploading");
		newTag = json.optInt("newTag");
		vipLevel = json.optInt("vipLevel");
		sign = json.optInt("sign");
		chatGroupHead = json.optString("chatGroupHead");
		isSuper = json.optInt("isSuper");
		// optJSONObject returns null when the key is missing or holds a non-object, so only a real
		// nested object builds a GiftInfo; otherwise the previous giftInfo stays in place. The
		// lookup runs twice, once for the test and once for the decode, and both see the same
		// object.
		if (json.optJSONObject("giftInfo") != null) {
			// A fresh GiftInfo is made on each such parse instead of reusing the old one, so a
			// prior gift's values cannot carry over into the new one.
			giftInfo = new GiftInfo();
			giftInfo.unmashalGift(json.optJSONObject("giftInfo"));
		}
	}

}
