/*
 * Groups a live session with its streamer's user and label records. It is the live field of the
 * channel entry, where it links session data to display data.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

public class LiveMapEntity implements Serializable{
	//user	{CommonUserEntity}	用户数据模型
	private CommonUserEntity user;
	//live	{LiveEntity}	直播数据模型
	private LiveEntity live;
	//label	{ChannelLabelEntity}	用户标签数据模型
	private ChannelLabelEntity label;
	public CommonUserEntity getUser() {
		return user;
	}
	public void setUser(CommonUserEntity user) {
		this.user = user;
	}
	public ChannelLabelEntity getLabel() {
		return label;
	}
	public void setLabel(ChannelLabelEntity label) {
		this.label = label;
	}
	public LiveEntity getLive() {
		return live;
	}
	public void setLive(LiveEntity live) {
		this.live = live;
	}
}
