/*
 * Callback contract for broadcast results: NotificationSenderLive forwards each intent it receives
 * to receiveNotificationSenderResult, and the ACTION_ strings here name actions a receiver can
 * register for.
 */
package cn.elderen.client.live;

import android.content.Intent;

public interface NotificationSenderListener {

	/**
	 * A different prefix from ConstantsLive.ACTION_PRE with no trailing dot, so these actions read
	 * "...lianliancn.elderen...". Receivers must register these exact constants.
	 */
	public static final String ACTION_PRE="os.imlianai.live.lianlian";
	

	public static final String ACTION_NOTIFICATION_MSG=ACTION_PRE
			+ "cn.elderen.client.NOTIFICATION_MSG";
	
	public static final String ACTION_NOTIFICATION_MSG_STATE=ACTION_PRE
			+ "cn.elderen.client.NOTIFICATION_MSG_STATE";
	
	public static final String ACTION_NOTIFICATION_STATE=ACTION_PRE
			+ "cn.elderen.client.NOTIFICATION_STATE";
	
	public static final String ACTION_NOTIFICATION_CHAT=ACTION_PRE
			+ "cn.elderen.client.NOTIFICATION_CHAT";
	
	public static final String ACTION_NOTIFICATION_ONCLICK=ACTION_PRE
			+ "cn.elderen.client.NOTIFICATION_ONCLICK";
	
	public static final String ACTION_NOTIFICATION_CHATSYSTEM=ACTION_PRE
			+ "cn.elderen.client.NOTIFICATION_CHATSYSTEM";
	
	/**
	 * Gets the intent exactly as NotificationSenderLive received it, so implementations must check
	 * getAction themselves when several of these actions are registered.
	 */
	public abstract void receiveNotificationSenderResult(Intent intent);

}
