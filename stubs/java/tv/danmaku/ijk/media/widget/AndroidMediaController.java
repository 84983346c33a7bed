/*
 * Keeps the IjkVideoView it is given but draws no playback controls.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ijkplayer's AndroidMediaController (playback controls): an empty view bound to its
 * IjkVideoView.
 */
public class AndroidMediaController extends FrameLayout {

	private final boolean useFastForward;
	private IjkVideoView player;

	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context);
		this.useFastForward = useFastForward;
	}

	public AndroidMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.useFastForward = true;
	}

	public void setMediaPlayer(IjkVideoView player) {
		this.player = player;
	}
}
