package tv.danmaku.ijk.media.widget;

/**
 * Stand-in for the playback-error callback of the code's IjkAudioPlayer: called when the stream
 * fails (the stand-in player never fails).
 */
public interface PlayErrorImpl {
	void playError();
}
