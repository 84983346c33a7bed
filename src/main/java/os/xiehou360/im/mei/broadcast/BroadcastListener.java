/*
 * Broadcast target for BaseReceiver whose default onReceive calls four empty hooks in order, so a
 * page overrides whichever hook name it uses.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.Intent;

/**
 * 页面收 BaseReceiver 转来的广播（同 IBroadcastReceiveListener）
 */
public interface BroadcastListener extends IBroadcastReceiveListener {

	/** 页面按自己的命名接收广播：默认的 onReceive 转给下面各个方法，页面覆盖其一即可 */
	public default void onReceive(Intent intent) {
		// If a page overrides several hooks, each runs for the same Intent.
		onBroadcast(intent);
		onBroadcastReceived(intent);
		onIntroduceUpdated(intent);
		onGiftSent(intent);
	}

	public default void onBroadcast(Intent intent) {
	}

	public default void onBroadcastReceived(Intent intent) {
	}

	public default void onIntroduceUpdated(Intent intent) {
	}

	public default void onGiftSent(Intent intent) {
	}
}
