package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for Qiniu PILI streaming's AVCodecType (encoder choice).
 */
public enum AVCodecType {
	SW_AUDIO_CODEC, HW_AUDIO_CODEC
}
