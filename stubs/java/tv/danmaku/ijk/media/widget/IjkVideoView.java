/*
 * Plays nothing; setVideoPath posts a prepared callback that fires only if a listener and the path
 * are still set when it runs.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for ijkplayer's IjkVideoView (its player is native code, Android's): an empty view that
 * plays nothing. A path that is set is reported prepared (OnPreparedListener, on the main thread);
 * start, pause and seekTo only change the state; duration and position stay 0.
 */
public class IjkVideoView extends FrameLayout {

	private final IMediaPlayer player = new IjkMediaPlayer();
	private String path;
	private boolean playing;
	private int aspectRatio;
	private AndroidMediaController controller;
	private IMediaPlayer.OnPreparedListener onPrepared;
	private IMediaPlayer.OnCompletionListener onCompletion;
	private IMediaPlayer.OnErrorListener onError;
	private IMediaPlayer.OnInfoListener onInfo;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path, int type) {
		this.path = path;
		post(new Runnable() {
			@Override
			public void run() {
				if (onPrepared != null && IjkVideoView.this.path != null) {
					onPrepared.onPrepared(player);
				}
			}
		});
	}

	public void setMediaController(AndroidMediaController controller) {
		this.controller = controller;
	}

	public void SetAspectRatio(int aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		onInfo = l;
	}

	public void start() {
		playing = path != null;
	}

	public void pause() {
		playing = false;
	}

	public void seekTo(int msec) {
	}

	/**
	 * Always 0, whereas ijkplayer's view reports the length of prepared media.
	 */
	public int getDuration() {
		return 0;
	}

	public int getCurrentPosition() {
		return 0;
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
