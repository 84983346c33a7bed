package tv.danmaku.ijk.media.widget;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the code's ijkplayer-based stream audio player (the player is native code,
 * Android's): it plays nothing; start, stop and release only change whether isPlaying() is true.
 */
public class IjkAudioPlayer {

	private final Context context;
	private String path;
	private String channelId;
	private boolean playing;
	private int mute;
	private IMediaPlayer.OnErrorListener onError;
	private PlayErrorImpl playError;

	public IjkAudioPlayer(Context context) {
		this.context = context;
	}

	public void setAudioPath(String path, int type) {
		this.path = path;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setPlayErrorCallBack(PlayErrorImpl callback) {
		playError = callback;
	}

	public void setAudioMute(int mute) {
		this.mute = mute;
	}

	public void start() {
		playing = path != null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void stopPlayback() {
		playing = false;
	}

	public void release(boolean clearTargetState) {
		playing = false;
		path = null;
	}

	public void stopBackgroundPlay() {
	}
}
