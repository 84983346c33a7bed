package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu PILI RTC's RTCConferenceState (states reported to an
 * RTCConferenceStateChangedListener).
 */
public enum RTCConferenceState {
	READY, RECONNECTING, RECONNECTED, RECONNECT_FAIL, AUDIO_PUBLISH_FAILED, AUDIO_PUBLISH_SUCCESS, USER_JOINED_AGAIN,
	USER_KICKOUT_BY_HOST, AUDIO_RECORDING_FAIL
}
