package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for Qiniu PILI streaming's StreamingProfile: the audio quality, rate-control mode and
 * publish URL of a stream (the URL is checked as a URI).
 */
public class StreamingProfile {

	public enum EncoderRCModes {
		QUALITY_PRIORITY, BITRATE_PRIORITY
	}

	private int audioQuality;
	private EncoderRCModes encoderRCMode = EncoderRCModes.QUALITY_PRIORITY;
	private URI publishUrl;

	public StreamingProfile setAudioQuality(int quality) {
		audioQuality = quality;
		return this;
	}

	public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
		encoderRCMode = mode;
		return this;
	}

	public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
		publishUrl = new URI(url);
		return this;
	}

	public URI getPublishUrl() {
		return publishUrl;
	}
}
