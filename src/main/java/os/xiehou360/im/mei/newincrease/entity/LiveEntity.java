package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * Serializable live record; mute is 1 for muted and 0 otherwise, defaulting to 0.
 */
public class LiveEntity implements Serializable{
	//liveId	long	直播ID
	private long liveId;
	//uid	long	主播ID
	private long uid;
	//channelId	long	频道ID
	private long channelId;
	//cdnId	int	推流ID
	private int cdnId;
	//startTime	long	开播时间
	private long startTime;
    //mute	int	是否禁言, 0为否, 1为是
	private int mute;

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public long getLiveId() {
		return liveId;
	}
	public void setLiveId(long liveId) {
		this.liveId = liveId;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getChannelId() {
		return channelId;
	}
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	public int getCdnId() {
		return cdnId;
	}
	public void setCdnId(int cdnId) {
		this.cdnId = cdnId;
	}
	/**
	 * startTime is a long holding when streaming began; zero until set.
	 */
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
}
