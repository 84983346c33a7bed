package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

/**
 * Stand-in for Qiniu PILI RTC's RTCMediaStreamingManager (voice chat rooms and RTMP publishing;
 * native code and Qiniu's service, neither here). It carries no audio: it keeps the state the code
 * asks for. startConference succeeds when user id, room and token are given (the callback is
 * called on the calling thread), startStreaming succeeds when a publish URL is set; mute, capture
 * and the listeners only change or keep state; no state change is reported.
 */
public class RTCMediaStreamingManager {

	private static boolean initialized;

	private final Context context;
	private final AVCodecType codecType;
	private RTCConferenceOptions conferenceOptions;
	private RTCConferenceStateChangedListener conferenceStateListener;
	private StreamingStateChangedListener streamingStateListener;
	private StreamingSessionListener streamingSessionListener;
	private RTCUserEventListener userEventListener;
	private MicrophoneStreamingSetting microphoneSetting;
	private StreamingProfile profile;
	private boolean capturing;
	private boolean conferenceStarted;
	private boolean streamingStarted;
	private boolean micMuted;

	public RTCMediaStreamingManager(Context context, AVCodecType codecType) {
		this.context = context;
		this.codecType = codecType;
	}

	public static void init(Context context, int serverRegion) {
		initialized = true;
	}

	public static void deinit() {
		initialized = false;
	}

	public void setConferenceOptions(RTCConferenceOptions options) {
		conferenceOptions = options;
	}

	public void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
		conferenceStateListener = listener;
	}

	public void setStreamingStateListener(StreamingStateChangedListener listener) {
		streamingStateListener = listener;
	}

	public void setStreamingSessionListener(StreamingSessionListener listener) {
		streamingSessionListener = listener;
	}

	public void setUserEventListener(RTCUserEventListener listener) {
		userEventListener = listener;
	}

	public boolean prepare(MicrophoneStreamingSetting setting) {
		return prepare(setting, null);
	}

	public boolean prepare(MicrophoneStreamingSetting setting, StreamingProfile profile) {
		microphoneSetting = setting;
		this.profile = profile;
		return true;
	}

	public void setStreamingProfile(StreamingProfile profile) {
		this.profile = profile;
	}

	public boolean startCapture() {
		capturing = true;
		return true;
	}

	public void stopCapture() {
		capturing = false;
	}

	public void startConference(String userId, String roomName, String roomToken, RTCStartConferenceCallback callback) {
		if (userId == null || userId.length() == 0 || roomName == null || roomName.length() == 0 || roomToken == null
				|| roomToken.length() == 0) {
			callback.onStartConferenceFailed(-1);
			return;
		}
		conferenceStarted = true;
		callback.onStartConferenceSuccess();
	}

	public void stopConference() {
		conferenceStarted = false;
	}

	public boolean isConferenceStarted() {
		return conferenceStarted;
	}

	public boolean startStreaming() {
		streamingStarted = profile != null && profile.getPublishUrl() != null;
		return streamingStarted;
	}

	public boolean stopStreaming() {
		streamingStarted = false;
		return true;
	}

	public boolean isStreamingStarted() {
		return streamingStarted;
	}

	public boolean mute(RTCAudioSource source) {
		micMuted = true;
		return true;
	}

	public boolean unMute(RTCAudioSource source) {
		micMuted = false;
		return true;
	}

	public void destroy() {
		conferenceStarted = false;
		streamingStarted = false;
		capturing = false;
	}
}
