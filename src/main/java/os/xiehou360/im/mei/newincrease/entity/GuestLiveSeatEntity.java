package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * Serializable seat; seq is the seat number and forbid is 1 for muted, 0 otherwise.
 */
public class GuestLiveSeatEntity implements Serializable{
	//key	seq	int	座位序号
	private int seq;


	//key	forbid	int	是否禁言, 0为否, 1为是
	private int forbid;


	//key	userGuestLive	{UserGuestLiveEntity}	连麦主播数据
	private UserGuestLiveEntity userGuestLive;

	public int getForbid() {
		return forbid;
	}

	public void setForbid(int forbid) {
		this.forbid = forbid;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * Null when no guest streamer occupies the seat.
	 */
	public UserGuestLiveEntity getUserGuestLive() {
		return userGuestLive;
	}

	public void setUserGuestLive(UserGuestLiveEntity userGuestLive) {
		this.userGuestLive = userGuestLive;
	}
}
