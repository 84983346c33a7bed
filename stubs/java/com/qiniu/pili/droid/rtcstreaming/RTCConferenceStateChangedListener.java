package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu PILI RTC's RTCConferenceStateChangedListener.
 */
public interface RTCConferenceStateChangedListener {
	void onConferenceStateChanged(RTCConferenceState state, int extra);
}
