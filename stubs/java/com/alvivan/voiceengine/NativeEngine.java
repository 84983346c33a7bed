package com.alvivan.voiceengine;

/**
 * Stand-in for the outside video engine's NativeEngine (native, not rebuilt here): there is no
 * engine to restart the camera in, resetCamera does nothing.
 */
public final class NativeEngine {

	private NativeEngine() {
	}

	public static void resetCamera() {
	}
}
