/*
 * The default onReceive calls onBroadcastAction and then onMessageReceived; both are empty unless
 * the page overrides one.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.Intent;

/**
 * 页面收 BaseReceiver 转来的广播（同 IBroadcastReceiveListener）；
 * 广场标签页（SquareFragment）在 onBroadcastAction 里收
 */
public interface ReceiverListener extends IBroadcastReceiveListener {

	public default void onReceive(Intent intent) {
		onBroadcastAction(intent);
		onMessageReceived(intent);
	}

	public default void onBroadcastAction(Intent intent) {
	}

	/** 又一名字（旧版游戏详情页用） */
	public default void onMessageReceived(Intent intent) {
	}
}
