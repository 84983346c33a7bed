package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for Qiniu PILI streaming's StreamingState (states reported to a
 * StreamingStateChangedListener).
 */
public enum StreamingState {
	PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, UNKNOWN, SENDING_BUFFER_EMPTY, SENDING_BUFFER_FULL,
	AUDIO_RECORDING_FAIL, IOERROR, DISCONNECTED
}
