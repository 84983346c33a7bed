/*
 * Shared state for a channel that keeps playing after it is minimized. The host's name and avatar
 * are fixed at construction. Status changes and elapsed time are pushed synchronously to
 * registered callbacks in the order they were added.
 */
package os.xiehou360.im.mei.activity.channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 最小化后仍在播放的频道：主播的名字、头像与播放状态，状态变化和计时通知给各Callback
 */
public class MinimizeChannelData {

	/**
	 * 播放状态：1为播放中，2为连接中，其他为未播放
	 */
	public static class PlayStatus {
		public int status;

		public PlayStatus(int status) {
			this.status = status;
		}
	}

	public interface Callback {
		void onTick(int upTime);

		void onStatusChanged(PlayStatus playStatus);
	}

	private String mcName;
	private String mcAvatar;
	/**
	 * Starts at 0, which means not playing. setPlayStatus replaces this object rather than
	 * changing it, so a PlayStatus obtained earlier keeps its old value.
	 */
	private PlayStatus playStatus = new PlayStatus(0);
	private List<Callback> callbacks = new ArrayList<Callback>();

	public MinimizeChannelData(String mcName, String mcAvatar) {
		this.mcName = mcName;
		this.mcAvatar = mcAvatar;
	}

	public String getMcName() {
		return mcName;
	}

	public String getMcAvatar() {
		return mcAvatar;
	}

	public PlayStatus getPlayStatus() {
		return playStatus;
	}

	public void addCallback(Callback callback) {
		// contains uses equals, so adding the same callback twice registers it once.
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public void setPlayStatus(int status) {
		playStatus = new PlayStatus(status);
		// Notification iterates over a copy, so a callback can add or remove callbacks during the
		// loop without a ConcurrentModificationException. Such changes apply from the next
		// notification.
		for (Callback callback : new ArrayList<Callback>(callbacks))
			callback.onStatusChanged(playStatus);
	}

	/**
	 * 播放计时，upTime为已播放的秒数
	 */
	public void tick(int upTime) {
		for (Callback callback : new ArrayList<Callback>(callbacks))
			callback.onTick(upTime);
	}
}
