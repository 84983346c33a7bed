package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu PILI RTC's RTCAudioSource.
 */
public enum RTCAudioSource {
	MIC
}
