/*
 * Holds the data for one car showcase display: a large image URL, a user avatar URL, and the
 * sender's user, label and message records.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * Its user, label and message fields mirror those of the broadcast message item, but the two
 * classes share no supertype, so code handling both must read each one separately.
 */
public class ChannelCarEntity implements Serializable{

	//imageBig	String	豪车剧场大图
	private String imageBig;
	//autoUserHead	String	豪车剧场用户头像
	private String autoUserHead;
	//user	{CommonUserEntity}	用户数据模型
	private CommonUserEntity user;
	//userLabel	{ChannelLabelEntity}	用户标签数据模型
	private ChannelLabelEntity userLabel;
	//msg	{ChannelBroadcastMsgEntity}	广播文本数据模型
	private ChannelBroadcastMsgEntity msg;
	
	public String getImageBig() {
		return imageBig;
	}
	public void setImageBig(String imageBig) {
		this.imageBig = imageBig;
	}
	public String getAutoUserHead() {
		return autoUserHead;
	}
	public void setAutoUserHead(String autoUserHead) {
		this.autoUserHead = autoUserHead;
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
