/*
 * Holds the state of one chat message, with sender, target, room, text, voice, gift and price
 * values, as plain fields with accessors, and extends SeatInfo so the same object can be passed
 * where a seat is expected. It has no JSON decoder: every field starts at its Java default and is
 * filled only through the setters, so callers must set whatever they later read. The only logic is
 * the getSign override, which links the seat sign to hostFlag.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class ChatMessage extends SeatInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * No constructor or decoder sets these fields, so an unset String reads back as null, not as
	 * an empty string the way the optString-based models in this package give.
	 */
	private String uid;
	private int type;
	private String voiceUrl;
	/**
	 * playState, sendState and uploadState are plain ints whose setters accept any value; no range
	 * is checked here.
	 */
	private int playState;
	private String content;
	private String nickname;
	private int sendState;
	private int roleType;
	private String mobileId;
	private int uploadState;
	private int serverId;
	private String targetUid;
	/**
	 * Also returned by getSign, so changing it changes how this object reports its sign when used
	 * as a SeatInfo.
	 */
	private int hostFlag;
	private String avatar;
	private String vipInfo;
	private String giftIcon;
	private int giftNum;
	private int direction;
	private String head;
	private String roomId;
	private String time;
	private int vipLevel;
	private String diceResult;
	private int unreadFlag;
	/**
	 * voiceSeconds, glamour and backBeans are Strings, unlike giftNum, price and marryValue, so
	 * any code doing arithmetic with them must parse them first.
	 */
	private String voiceSeconds;
	private String voicePath;
	private String extra;
	private String giftName;
	private String glamour;
	private int marryValue;
	private int price;
	private int costType;
	private String backBeans;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
	}

	public int getHostFlag() {
		return hostFlag;
	}

	public void setHostFlag(int hostFlag) {
		this.hostFlag = hostFlag;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getVipInfo() {
		return vipInfo;
	}

	public void setVipInfo(String vipInfo) {
		this.vipInfo = vipInfo;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getDiceResult() {
		return diceResult;
	}

	public void setDiceResult(String diceResult) {
		this.diceResult = diceResult;
	}

	public int getUnreadFlag() {
		return unreadFlag;
	}

	public void setUnreadFlag(int unreadFlag) {
		this.unreadFlag = unreadFlag;
	}

	public String getVoiceSeconds() {
		return voiceSeconds;
	}

	public void setVoiceSeconds(String voiceSeconds) {
		this.voiceSeconds = voiceSeconds;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGlamour() {
		return glamour;
	}

	public void setGlamour(String glamour) {
		this.glamour = glamour;
	}

	public int getMarryValue() {
		return marryValue;
	}

	public void setMarryValue(int marryValue) {
		this.marryValue = marryValue;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public String getBackBeans() {
		return backBeans;
	}

	public void setBackBeans(String backBeans) {
		this.backBeans = backBeans;
	}


	/** 作为麦上座位（SeatInfo）时：主持人标记即 hostFlag */
	@Override
	public int getSign() {
		// Returns hostFlag directly, so setHostFlag is the way to change the sign seen through a
		// SeatInfo reference, and a new ChatMessage reports 0 until it is set.
		return hostFlag;
	}
}
