/*
 * Bundles a channel label, a common user and a GuestLiveInfo into one serializable bean; each
 * field is null until its setter runs, and getters return the stored references without copying.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;

public class UserGuestLiveEntity implements Serializable {

	private ChannelLabelEntity label;
	private CommonUserEntity user;
	private GuestLiveInfo guestLive;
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
	public GuestLiveInfo getGuestLive() {
		return guestLive;
	}
	public void setGuestLive(GuestLiveInfo guestLive) {
		this.guestLive = guestLive;
	}
	

}
