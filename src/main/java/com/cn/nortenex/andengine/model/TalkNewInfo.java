/*
 * Represents one talk entry read from a JSON object by unmashalTalkInfo. It covers user fields
 * (uid, name, head, vipLevel, age, gender), text fields (title, context, atMsg), label, channel
 * and live ids, an image string, counts, liked and hashNew flags, and an update time. The setters
 * let callers adjust single fields later; decoding again replaces all of them.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkNewInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int commenNum;
	private String city;
	private int labelId;
	private String context;
	private String uid;
	private String head;
	private String channelId;
	private String labelName;
	private String atMsg;
	/**
	 * imgurls is kept as the single raw string from the JSON, with no splitting.
	 */
	private String imgurls;
	private int likedNum;
	private int liveId;
	private String name;
	private int vipLevel;
	private String title;
	private int age;
	private boolean liked;
	private boolean hashNew;
	private int gender;
	private String lastUpdateTime;
	private int prior;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCommenNum() {
		return commenNum;
	}

	public void setCommenNum(int commenNum) {
		this.commenNum = commenNum;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getAtMsg() {
		return atMsg;
	}

	public void setAtMsg(String atMsg) {
		this.atMsg = atMsg;
	}

	public String getImgurls() {
		return imgurls;
	}

	public void setImgurls(String imgurls) {
		this.imgurls = imgurls;
	}

	public int getLikedNum() {
		return likedNum;
	}

	public void setLikedNum(int likedNum) {
		this.likedNum = likedNum;
	}

	public int getLiveId() {
		return liveId;
	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean getHashNew() {
		return hashNew;
	}

	public void setHashNew(boolean hashNew) {
		this.hashNew = hashNew;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getPrior() {
		return prior;
	}

	public void setPrior(int prior) {
		this.prior = prior;
	}

	/**
	 * Returns without change on null. Otherwise each field is overwritten from the key of the same
	 * name, with missing strings becoming "" and missing numbers or flags becoming 0 or false. For
	 * example, {"id":3} gives id 3, channelId "0", city "" and likedNum 0.
	 */
	public void unmashalTalkInfo(JSONObject json) {
		if (json == null)
			return;
		id = json.optInt("id");
		commenNum = json.optInt("commenNum");
		city = json.optString("city");
		labelId = json.optInt("labelId");
		context = json.optString("context");
		uid = json.optString("uid");
		head = json.optString("head");
		// Unlike the other strings, a missing channelId becomes "0" rather than "", so an
		// Integer.parseInt on it still succeeds when the key is absent.
		channelId = json.optString("channelId", "0");
		labelName = json.optString("labelName");
		atMsg = json.optString("atMsg");
		imgurls = json.optString("imgurls");
		likedNum = json.optInt("likedNum");
		liveId = json.optInt("liveId");
		name = json.optString("name");
		vipLevel = json.optInt("vipLevel");
		title = json.optString("title");
		// age is read as an int here, so a non-numeric value makes optInt fall back to 0.
		age = json.optInt("age");
		// liked and likedNum are decoded independently, so any mismatch between them in the JSON
		// carries over unchanged.
		liked = json.optBoolean("liked");
		hashNew = json.optBoolean("hashNew");
		gender = json.optInt("gender");
		lastUpdateTime = json.optString("lastUpdateTime");
		prior = json.optInt("prior");
	}

}
