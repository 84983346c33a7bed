/*
 * Hands each broadcast it receives to the single listener given at construction, passing the
 * Intent unchanged and dropping the Context.
 */
package cn.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 该类是用于接收同级广播发送过来的消息内容，然后调用监听该类的OnReceive方法
public class NotificationSender extends BroadcastReceiver {

	private NotificationSenderListener listener;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            the NotificationSenderListener
	 */
	public NotificationSender(NotificationSenderListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener would throw here on every broadcast.
		listener.receiveNotificationSenderResult(intent);
	}
}
