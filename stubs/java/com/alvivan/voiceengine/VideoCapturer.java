package com.alvivan.voiceengine;

/**
 * Stand-in for the outside video engine's VideoCapturer (native, not rebuilt here): camera frames
 * handed to it are dropped, no engine encodes or sends them.
 */
public final class VideoCapturer {

	private VideoCapturer() {
	}

	public static void VideoCaptuered(byte[] data, int length, int frameRate, int rotation,
			boolean front, int width, int height, int format) {
	}
}
