package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer: there are no native libraries to load or profile, the
 * static calls do nothing.
 */
public class IjkMediaPlayer implements IMediaPlayer {

	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}
}
