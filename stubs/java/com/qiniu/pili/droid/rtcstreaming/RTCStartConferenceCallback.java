package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu PILI RTC's RTCStartConferenceCallback.
 */
public interface RTCStartConferenceCallback {
	void onStartConferenceSuccess();

	void onStartConferenceFailed(int errorCode);
}
