package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu PILI RTC's RTCConferenceOptions (kept, not used).
 */
public class RTCConferenceOptions {

	private boolean hwCodecEnabled;

	public void setHWCodecEnabled(boolean enabled) {
		hwCodecEnabled = enabled;
	}
}
