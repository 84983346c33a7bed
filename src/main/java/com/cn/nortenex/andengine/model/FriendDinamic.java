package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class FriendDinamic implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private int playState;
	private String msgId;
	private String voiceUrl;
	private int unread;
	private String extra;
	private String targetName;
	private int topId;
	private String uid;
	private int topTime;
	private int unreadState;
	private int sendState;
	private String giftUrl;
	private int giftType;
	private String atUsers;
	private int animationType;
	private String birthdayInfo;
	private String progressText;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public int getTopId() {
		return topId;
	}

	public void setTopId(int topId) {
		this.topId = topId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getTopTime() {
		return topTime;
	}

	public void setTopTime(int topTime) {
		this.topTime = topTime;
	}

	public int getUnreadState() {
		return unreadState;
	}

	public void setUnreadState(int unreadState) {
		this.unreadState = unreadState;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}

	public int getGiftType() {
		return giftType;
	}

	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public String getAtUsers() {
		return atUsers;
	}

	public void setAtUsers(String atUsers) {
		this.atUsers = atUsers;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public String getBirthdayInfo() {
		return birthdayInfo;
	}

	public void setBirthdayInfo(String birthdayInfo) {
		this.birthdayInfo = birthdayInfo;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

}
