/*
 * Holds one expression broadcast: a follow type, a channel id as a long, and the sender's user and
 * label records with an animated-expression message.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * Unlike the text broadcast records, msg here is an expression-animation record rather than a
 * broadcast text record.
 */
public class ChannelHemotionBroadcastEntity implements Serializable {
	//followType	int	跟随类型
	private int followType;
	//user	{CommonUserEntity}	用户数据模型
	private CommonUserEntity user;
	//userLabel	{ChannelLabelEntity}	用户标签数据模型
	private ChannelLabelEntity userLabel;
	//msg	{HemotionAnimEntity}	表情文本数据模型
	private HemotionAnimEntity msg;
	
	public int getFollowType() {
		return followType;
	}

	public void setFollowType(int followType) {
		this.followType = followType;
	}

	//channelId	long	主播rid
	private long channelId;

	/**
	 * channelId is a long here but a String in the broadcast message item, so matching the two
	 * needs conversion.
	 */
	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public ChannelLabelEntity getUserLabel() {
		return userLabel;
	}

	public void setUserLabel(ChannelLabelEntity userLabel) {
		this.userLabel = userLabel;
	}

	public CommonUserEntity getUser() {
		return user;
	}

	public void setUser(CommonUserEntity user) {
		this.user = user;
	}

	public HemotionAnimEntity getMsg() {
		return msg;
	}

	public void setMsg(HemotionAnimEntity msg) {
		this.msg = msg;
	}
}
