/*
 * Holds the viewing user's own data in a channel entry: the user record, a follow type and a label
 * record, each stored and returned by reference.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * label is the same label type that other records hold under the name userLabel.
 */
public class ChannelSelfEntity implements Serializable {

	//user	{CommonUserEntity}	用户数据模型
	private CommonUserEntity user;
	//followType	int	关注类型
	private int followType;
	//label	{ChannelLabelEntity}	用户标签数据模型
	private ChannelLabelEntity label;
	public int getFollowType() {
		return followType;
	}
	public void setFollowType(int followType) {
		this.followType = followType;
	}
	public ChannelLabelEntity getLabel() {
		return label;
	}
	public void setLabel(ChannelLabelEntity label) {
		this.label = label;
	}
	public CommonUserEntity getUser() {
		return user;
	}
	public void setUser(CommonUserEntity user) {
		this.user = user;
	}
	
}
