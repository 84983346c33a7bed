package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu PILI RTC's RTCUserEventListener (other users joining or leaving; the
 * stand-in reports none).
 */
public interface RTCUserEventListener {
	void onUserJoinConference(String remoteUserId);

	void onUserLeaveConference(String remoteUserId);
}
