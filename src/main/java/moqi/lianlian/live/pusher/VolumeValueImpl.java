/*
 * Callback that receives each volume level computed from captured audio.
 */
package moqi.lianlian.live.pusher;

public interface VolumeValueImpl {
	void getVolume(double volume);
}
