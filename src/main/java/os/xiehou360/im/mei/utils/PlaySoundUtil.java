/*
 * Plays one sound resource on demand, but only while the "voice" setting is on (default true). The
 * MediaPlayer is created on the first PlaySound call and reused after that. Once stopPlaySound
 * releases it, the next PlaySound creates a fresh one.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import os.xiehou360.im.mei.db.SettingShareprefence;

public class PlaySoundUtil {

	private Context context;
	private MediaPlayer mp;
	private SharedPreferences settingPrefs;
	private int resourse;

	public PlaySoundUtil(Context context, int resourse) {
		this.context = context;
		this.resourse = resourse;
		settingPrefs = SettingShareprefence.getSettingSharedpre(context);
	}

	private void initSound() {
		mp = MediaPlayer.create(context, resourse);
	}

	public void PlaySound() {
		try {
			// The setting is read on every call, so a change takes effect without creating a new
			// instance.
			if (settingPrefs.getBoolean("voice", true)) {
				if (mp == null) {
					initSound();
				}
				if (mp.isPlaying()) {
					// A stopped MediaPlayer needs prepare before start, so it is prepared again
					// here; any exception is swallowed.
					mp.stop();
					mp.prepare();
				}
				mp.start();
			}
		} catch (Exception e) {
		}
	}

	public void stopPlaySound() {
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
				// Clearing the field makes the next PlaySound build a new player instead of
				// touching the released one.
				mp = null;
			}
		} catch (Exception e) {
		}
	}

}
