package com.alvivan.voiceengine;

/**
 * Stand-in for the outside video engine's VideoMgr (a native voice/video engine, not rebuilt here):
 * only the capture settings CameraMgr reads, fixed at 640x480, 15 fps, front camera.
 */
public final class VideoMgr {

	private VideoMgr() {
	}

	public static int getWidth() {
		return 640;
	}

	public static int getHeight() {
		return 480;
	}

	public static int getFps() {
		return 15;
	}

	public static boolean isFrontCamera() {
		return true;
	}
}
