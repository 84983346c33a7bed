/*
 * A serializable description of one channel as read from JSON. It covers ids, name, status, image
 * and play URLs, hot values, follow counts, label data, live id, live user head and location.
 * decodeChannelInfo fills all twenty-two fields from one flat object, and the getters and setters
 * let callers read or adjust single values afterwards. Each setter changes only its own field, and
 * nothing keeps followed and followedNum, or labelId and labelName, consistent with each other.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelInfo implements Serializable {
	/**
	 * This stays at 1L so that instances serialized earlier still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * channelId is a string, while liveId and labelId are ints. optString turns a JSON number such
	 * as 1001 into "1001", so any comparison on channelId must be a string comparison.
	 */
	private String channelId;
	private String name;
	private int status;
	private String imgUrl;
	private int hotValue;
	private int idType;
	private String playUrl;
	/**
	 * followed and master are read with optBoolean. It gives false for a missing key, or for any
	 * value that is neither a boolean nor the text true or false.
	 */
	private boolean followed;
	private int followedNum;
	private int followedNumToday;
	private int hotValueTodayMax;
	private boolean master;
	private int labelId;
	private String labelName;
	private String eventIcon;
	private int liveId;
	private int labelType;
	private int parentLabelId;
	private int prior;
	private String liveUserHead;
	private String location;
	private String pullId;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getHotValue() {
		return hotValue;
	}

	public void setHotValue(int hotValue) {
		this.hotValue = hotValue;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public int getFollowedNum() {
		return followedNum;
	}

	public void setFollowedNum(int followedNum) {
		this.followedNum = followedNum;
	}

	public int getFollowedNumToday() {
		return followedNumToday;
	}

	public void setFollowedNumToday(int followedNumToday) {
		this.followedNumToday = followedNumToday;
	}

	public int getHotValueTodayMax() {
		return hotValueTodayMax;
	}

	public void setHotValueTodayMax(int hotValueTodayMax) {
		this.hotValueTodayMax = hotValueTodayMax;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getEventIcon() {
		return eventIcon;
	}

	public void setEventIcon(String eventIcon) {
		this.eventIcon = eventIcon;
	}

	public int getLiveId() {
		return liveId;
	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public int getParentLabelId() {
		return parentLabelId;
	}

	public void setParentLabelId(int parentLabelId) {
		this.parentLabelId = parentLabelId;
	}

	public int getPrior() {
		return prior;
	}

	public void setPrior(int prior) {
		this.prior = prior;
	}

	public String getLiveUserHead() {
		return liveUserHead;
	}

	public void setLiveUserHead(String liveUserHead) {
		this.liveUserHead = liveUserHead;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPullId() {
		return pullId;
	}

	public void setPullId(String pullId) {
		this.pullId = pullId;
	}

	/**
	 * On null input it returns without touching any field. Otherwise every field is overwritten on
	 * each call, so reusing an instance for another channel leaves no stale values. Absent strings
	 * become "", absent ints become 0 and absent booleans become false.
	 */
	public void decodeChannelInfo(JSONObject json) {
		if (json == null)
			return;
		channelId = json.optString("channelId");
		name = json.optString("name");
		status = json.optInt("status");
		imgUrl = json.optString("imgUrl");
		hotValue = json.optInt("hotValue");
		idType = json.optInt("idType");
		playUrl = json.optString("playUrl");
		followed = json.optBoolean("followed");
		followedNum = json.optInt("followedNum");
		followedNumToday = json.optInt("followedNumToday");
		hotValueTodayMax = json.optInt("hotValueTodayMax");
		master = json.optBoolean("master");
		labelId = json.optInt("labelId");
		labelName = json.optString("labelName");
		eventIcon = json.optString("eventIcon");
		liveId = json.optInt("liveId");
		labelType = json.optInt("labelType");
		parentLabelId = json.optInt("parentLabelId");
		prior = json.optInt("prior");
		liveUserHead = json.optString("liveUserHead");
		location = json.optString("location");
		pullId = json.optString("pullId");
	}

}
