/*
 * Holds the action strings for this client's notification broadcasts and the single callback that
 * NotificationSender calls with each Intent it receives.
 */
package cn.elderen.client;

import android.content.Intent;

public interface NotificationSenderListener {// 该接口定义了要传递的消息，以及抽象方法

	// 将context转交给其他context发送数据的时候，接收者能够接收到Intent对象中包含的数据信息。
	public static final String ACTION_NOTIFICATION_MSG = "cn.elderen.client.NOTIFICATION_MSG";
	public static final String ACTION_NOTIFICATION_MSG_STATE = "cn.elderen.client.NOTIFICATION_MSG_STATE";
	
	/**
	 * Sent once for each mobile id in a type 36 state list, with the updated entity under the
	 * extra "state".
	 */
	public static final String ACTION_NOTIFICATION_STATE = "cn.elderen.client.NOTIFICATION_STATE";
	
	
	/**
	 * Sent for chat-type offline messages only while the application's chat flag is set.
	 */
	public static final String ACTION_NOTIFICATION_CHAT = "cn.elderen.client.NOTIFICATION_CHAT";
	public static final String ACTION_NOTIFICATION_ONCLICK = "cn.elderen.client.NOTIFICATION_ONCLICK";
	public static final String ACTION_NOTIFICATION_TO_HOME = "cn.elderen.client.NOTIFICATION_TO_HOME";
	public static final String ACTION_NOTIFICATION_HOME_STATE = "cn.elderen.client.NOTIFICATION_HOME_STATE";
	
	
	public void receiveNotificationSenderResult(Intent intent);// 该抽象方法表示在在监听该类接口的类里面必须要实现这个方法
	
}
