/*
 * Carries one broadcast message item: an expiry time, a channel id string, a follow-type code, and
 * nested records for the sender, the sender's label and the message text. Each field is set and
 * read directly, and nothing here checks expiry or ties the fields together.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * channelId is a String here while the expression broadcast keeps it as a long, so moving an id
 * between them needs explicit parsing or formatting.
 */
public class BroadcastMsgItemEntity implements Serializable{
	//expireTime	long	信息过期时间
    private long expireTime;
    //channelId	String	主播rid
    private String channelId;
    //followType	int	跟随类型
    private int followType;
    //user	{CommonUserEntity}	用户数据模型
    private CommonUserEntity user;
    //userLabel	{ChannelLabelEntity}	用户标签数据模型
    private ChannelLabelEntity userLabel;
    //msg	{ChannelBroadcastMsgEntity}	广播文本数据模型
    private ChannelBroadcastMsgEntity msg;
    
	public long getExpireTime() {
		return expireTime;
	}
	/**
	 * No range check is made, so a time already in the past is stored as is.
	 */
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public int getFollowType() {
		return followType;
	}
	public void setFollowType(int followType) {
		this.followType = followType;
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
	public ChannelBroadcastMsgEntity getMsg() {
		return msg;
	}
	public void setMsg(ChannelBroadcastMsgEntity msg) {
		this.msg = msg;
	}
}
