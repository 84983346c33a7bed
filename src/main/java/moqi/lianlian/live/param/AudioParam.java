/*
 * Mutable holder of the audio sample rate and channel count, defaulting to 44100 Hz and one
 * channel.
 */
package moqi.lianlian.live.param;

/**
 * 音频推流参数：采样率与声道数（AudioPusher 按单声道 16 位 PCM 采集）
 */
public class AudioParam {
	private int sampleRate = 44100;
	private int channel = 1;

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
