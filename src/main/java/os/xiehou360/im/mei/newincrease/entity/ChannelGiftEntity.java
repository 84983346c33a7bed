/*
 * Carries one gift event in a channel: sender and receiver, each with a user and a label record,
 * the gift details, a message record, text content, a display duration, a super flag, an expiry
 * time and a follow type. Fields are stored and returned as given, with no checks on time values
 * or on whether sender and receiver differ.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

public class ChannelGiftEntity implements Serializable{
	//duration	int	礼物效果展示时长
	private int duration;
	//isSuper	{boolean}	是否是超级消息
	private boolean isSuper;
	//expireTime	long	信息过期时间
    private long expireTime;
    //followType	int	跟随类型
    private int followType;
    //content	String	内容
    private String content;
    //user	{CommonUserEntity}	用户数据模型
    private CommonUserEntity user;
    //userLabel	{ChannelLabelEntity}	用户标签数据模型
    private ChannelLabelEntity userLabel;
    //toUser	{CommonUserEntity}	被赠送用户数据模型
    private CommonUserEntity toUser;
    //toUserLabel	{ChannelLabelEntity}	被赠送用户标签数据模型
    private ChannelLabelEntity toUserLabel;
    //giftInfo	{GiftInfoEntity}	礼物数据模型
    private GiftInfoEntity giftInfo;
    //msg	{ChannelBroadcastMsgEntity}	消息数据
    private ChannelBroadcastMsgEntity msg;
    
	/**
	 * No unit is recorded in this class, and no range check is made, so zero or negative values
	 * pass through.
	 */
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public ChannelBroadcastMsgEntity getMsg() {
		return msg;
	}
	public void setMsg(ChannelBroadcastMsgEntity msg) {
		this.msg = msg;
	}
	/**
	 * With a boolean field named isSuper, the accessor pair is isSuper and setSuper, so JavaBean
	 * introspection reports the property as super.
	 */
	public boolean isSuper() {
		return isSuper;
	}
	public void setSuper(boolean isSuper) {
		this.isSuper = isSuper;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public int getFollowType() {
		return followType;
	}
	public void setFollowType(int followType) {
		this.followType = followType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public CommonUserEntity getUser() {
		return user;
	}
	public void setUser(CommonUserEntity user) {
		this.user = user;
	}
	public ChannelLabelEntity getUserLabel() {
		return userLabel;
	}
	public void setUserLabel(ChannelLabelEntity userLabel) {
		this.userLabel = userLabel;
	}
	public CommonUserEntity getToUser() {
		return toUser;
	}
	public void setToUser(CommonUserEntity toUser) {
		this.toUser = toUser;
	}
	public ChannelLabelEntity getToUserLabel() {
		return toUserLabel;
	}
	public void setToUserLabel(ChannelLabelEntity toUserLabel) {
		this.toUserLabel = toUserLabel;
	}
	public GiftInfoEntity getGiftInfo() {
		return giftInfo;
	}
	public void setGiftInfo(GiftInfoEntity giftInfo) {
		this.giftInfo = giftInfo;
	}
}
