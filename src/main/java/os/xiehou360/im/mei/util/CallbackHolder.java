/*
 * Plays one raw sound resource: the id goes to the PlaySoundUtil parent, and play calls its
 * PlaySound.
 */
package os.xiehou360.im.mei.util;

import android.content.Context;

import os.xiehou360.im.mei.utils.PlaySoundUtil;

/**
 * 提示音：播放一段 res/raw 的声音（PlaySoundUtil）
 */
public class CallbackHolder extends PlaySoundUtil {

	public CallbackHolder(Context context, int rawId) {
		super(context, rawId);
	}

	public void play() {
		PlaySound();
	}
}
