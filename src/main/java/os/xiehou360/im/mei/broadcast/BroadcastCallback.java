/*
 * Callback for BaseReceiver; onBroadcast falls through to onBroadcastReceived, so a page overrides
 * either one.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.Intent;

/**
 * BaseReceiver 收到广播时回调
 */
public interface BroadcastCallback {

	/** 默认转给 onBroadcastReceived：页面实现其一即可（附近广播页用后一个名字） */
	public default void onBroadcast(Intent intent) {
		onBroadcastReceived(intent);
	}

	public default void onBroadcastReceived(Intent intent) {
	}
}
