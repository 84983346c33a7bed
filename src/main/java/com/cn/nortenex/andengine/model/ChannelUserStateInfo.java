/*
 * A serializable aggregate of a user's state in a channel. It holds the live, check-in, marriage,
 * god, banner, channel and label sub-objects, a UserInfo and a FriendDinamicInfo, plus flags and
 * ints such as forbid, color and idType. It has no parser of its own; each part is set through its
 * setter, and the ChannelLiveInfo, ChannelCheckInfo and ChannelInfo parts carry their own decode
 * methods. The getters return the stored references directly, so changing a returned sub-object
 * also changes this state.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class ChannelUserStateInfo implements Serializable {
	/**
	 * Java serialization also writes every non-null referenced sub-object. Each of their classes
	 * must therefore be Serializable for writing this object to succeed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as null, 0 or false and changes only through its setter.
	 */
	private ChannelLiveInfo liveInfo;
	private ChannelCheckInfo checkInfo;
	private ChannelMarrayInfo marryInfo;
	private ChannelGodInfo godInfo;
	private ChannelBannerInfo bannerInfo;
	private int forbid;
	private UserInfo musicer;
	private FriendDinamicInfo giftMsg;
	private boolean micMater;
	private boolean followed;
	private boolean liked;
	private int color;
	private int idType;
	private int musicIdType;
	private boolean hasBeginnerGift;
	private String closedMsg;
	private ChannelInfo channelInfo;
	private ChannelUsrLabelInfo labelInfo;

	public ChannelLiveInfo getLiveInfo() {
		return liveInfo;
	}

	public void setLiveInfo(ChannelLiveInfo liveInfo) {
		this.liveInfo = liveInfo;
	}

	public ChannelCheckInfo getCheckInfo() {
		return checkInfo;
	}

	public void setCheckInfo(ChannelCheckInfo checkInfo) {
		this.checkInfo = checkInfo;
	}

	public ChannelMarrayInfo getMarryInfo() {
		return marryInfo;
	}

	public void setMarryInfo(ChannelMarrayInfo marryInfo) {
		this.marryInfo = marryInfo;
	}

	public ChannelGodInfo getGodInfo() {
		return godInfo;
	}

	public void setGodInfo(ChannelGodInfo godInfo) {
		this.godInfo = godInfo;
	}

	public ChannelBannerInfo getBannerInfo() {
		return bannerInfo;
	}

	public void setBannerInfo(ChannelBannerInfo bannerInfo) {
		this.bannerInfo = bannerInfo;
	}

	public int getForbid() {
		return forbid;
	}

	public void setForbid(int forbid) {
		this.forbid = forbid;
	}

	public UserInfo getMusicer() {
		return musicer;
	}

	public void setMusicer(UserInfo musicer) {
		this.musicer = musicer;
	}

	public FriendDinamicInfo getGiftMsg() {
		return giftMsg;
	}

	public void setGiftMsg(FriendDinamicInfo giftMsg) {
		this.giftMsg = giftMsg;
	}

	public boolean getMicMater() {
		return micMater;
	}

	public void setMicMater(boolean micMater) {
		this.micMater = micMater;
	}

	public boolean getFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean getLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getMusicIdType() {
		return musicIdType;
	}

	public void setMusicIdType(int musicIdType) {
		this.musicIdType = musicIdType;
	}

	public boolean isHasBeginnerGift() {
		return hasBeginnerGift;
	}

	public void setHasBeginnerGift(boolean hasBeginnerGift) {
		this.hasBeginnerGift = hasBeginnerGift;
	}

	public String getClosedMsg() {
		return closedMsg;
	}

	public void setClosedMsg(String closedMsg) {
		this.closedMsg = closedMsg;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public ChannelUsrLabelInfo getLabelInfo() {
		return labelInfo;
	}

	public void setLabelInfo(ChannelUsrLabelInfo labelInfo) {
		this.labelInfo = labelInfo;
	}

	/**
	 * Returns the same int as getForbid. Despite the is prefix, the result is not a boolean.
	 */
	public int isForbid() {
		return forbid;
	}
}
