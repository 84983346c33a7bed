package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for Qiniu PILI streaming's MicrophoneStreamingSetting (kept, not used).
 */
public class MicrophoneStreamingSetting {

	private int audioSource;
	private boolean bluetoothSCOEnabled;

	public MicrophoneStreamingSetting setAudioSource(int source) {
		audioSource = source;
		return this;
	}

	public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
		bluetoothSCOEnabled = enabled;
		return this;
	}
}
