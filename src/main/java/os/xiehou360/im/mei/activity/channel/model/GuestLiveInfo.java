/*
 * Holds one guest live session parsed from a JSON object: the channel and session ids, owner uid,
 * sequence, start and stop times, mute flag, CDN id and preparation expiry. GuestLiveApplyInfo
 * calls parseJSON for its nested guestLive object.
 */
package os.xiehou360.im.mei.activity.channel.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GuestLiveInfo implements Serializable {
	private int cdnId;
	private long channelId;// channel id
	private long id;// Guest Live id
	private int mute;
	private int seq;
	private long startTime;
	private long stopTime;
	private long uid;
	/**
	 * Filled from the prepareExpireTime key and stored as received, with no unit conversion.
	 */
	private long prepareExpireTime;
	
	public int getCdnId() {
		return cdnId;
	}
	public void setCdnId(int cdnId) {
		this.cdnId = cdnId;
	}
	public int getMute() {
		return mute;
	}
	public void setMute(int mute) {
		this.mute = mute;
	}
	public long getChannelId() {
		return channelId;
	}
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStopTime() {
		return stopTime;
	}
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getPrepareExpireTime() {
		return prepareExpireTime;
	}

	public void setPrepareExpireTime(long prepareExpireTime) {
		this.prepareExpireTime = prepareExpireTime;
	}

	/**
	 * Returns null for a null object; otherwise every field is read with opt getters, so a missing
	 * key leaves 0 instead of throwing.
	 */
	public static GuestLiveInfo parseJSON(JSONObject object) {

		GuestLiveInfo ret = null;

		if (object == null)
			return ret;

		ret = new GuestLiveInfo();

		// Fields are read independently, so a partial object still produces an instance with only
		// the present values set.
		ret.setChannelId(object.optLong("channelId"));
		ret.setId(object.optLong("id"));
		ret.setSeq(object.optInt("seq"));
		ret.setStartTime(object.optLong("startTime"));
		ret.setStopTime(object.optLong("stopTime"));
		ret.setUid(object.optLong("uid"));

		// cdnId is read here; when absent, it keeps its default 0 after parsing.
		ret.setCdnId(object.optInt("cdnId"));
		ret.setPrepareExpireTime(object.optLong("prepareExpireTime"));
		ret.setMute(object.optInt("mute"));
		return ret;
	}

}
