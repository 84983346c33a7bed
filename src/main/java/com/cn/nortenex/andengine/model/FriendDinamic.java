/*
 * Extends FriendDinamicInfo with extra per-item state that is reached only through getters and
 * setters. It has no JSON decoding of its own. The inherited unmashalBroadcast fills only
 * superclass fields, so the fields declared here keep their previous values (null or 0 on a new
 * object) until a setter is called. getSendState and setSendState have no field behind them and
 * pass through to the inherited broadcastState.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

/**
 * 广场标签页（SquareFragment）的一条广播：一条 FriendDinamicInfo（列表、置顶和动画都按它显示），加上标签页自己的
 * 播放、未读状态等。类型、uid、礼物类型和发送状态（broadcastState，行上显示的那个）用 FriendDinamicInfo 的。
 */
public class FriendDinamic extends FriendDinamicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int playState;
	private String msgId;
	private String voiceUrl;
	private int unread;
	private String extra;
	private String targetName;
	private int topId;
	private int topTime;
	private int unreadState;
	private String giftUrl;
	private String atUsers;
	private int animationType;
	private String birthdayInfo;
	private String progressText;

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

	/**
	 * Returns the superclass broadcastState, so a value decoded from the "broadcastState" key is
	 * what this getter reports.
	 */
	public int getSendState() {
		return getBroadcastState();
	}

	/**
	 * Writes the inherited broadcastState. A later unmashalBroadcast call replaces it with the
	 * JSON value, or with 0 when the key is absent.
	 */
	public void setSendState(int sendState) {
		setBroadcastState(sendState);
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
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
