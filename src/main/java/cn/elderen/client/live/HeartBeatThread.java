/*
 * Runs a heartbeat loop for the live connection. Each cycle sleeps, then either restarts the
 * service when no connection object exists, or sends a heartbeat and waits for NotifierLive to
 * flag the reply through setReceive. The outcome sets the next sleep: 2 s after a missing
 * connection, 12 s after an unanswered heartbeat, otherwise 30 s.
 */
package cn.elderen.client.live;

import android.content.Context;
import android.content.Intent;

import os.xiehou360.im.mei.app.XiehouApplication;

public class HeartBeatThread extends Thread {
	private final int WAIT_TIME = 6000;
	// 心跳间隔时间
	private int SLEEP_TIME = 30000;

	public boolean isReceive = false;
	public boolean run = true;

	private Context context;

	public HeartBeatThread(Context context) {
		this.context = context;
	}

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	@Override
	public void run() {
		try {
			while (run) {
				// An interrupt here leaves the loop through the outer catch and ends the thread,
				// while setting run to false ends it only after the current sleep.
				Thread.sleep(SLEEP_TIME);
				heartbeat();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void heartbeat() {
		SLEEP_TIME = 30000;
		if (run) {
			// Cleared before sending, so only a reply that arrives during the 6 s wait below
			// counts as received.
			isReceive = false;

			if (NotificationServiceLive.getXmpp() == null) {
				XiehouApplication.serviceManager_live.stopService();
				XiehouApplication.serviceManager_live.startService();

				isReceive = false;
				// 断网重连
				Intent itIntent = new Intent(
						ConstantsLive.ACTION_RECONNECTION);
				context.sendBroadcast(itIntent);
				SLEEP_TIME = 2000;
			} else {
				// 发送心跳
				NotificationServiceLive.getXmpp().xintiao();
				System.out.println("发送心跳_live");
				try {
					sleep(WAIT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 等待期间未收到心跳回复则重启服务
				if (!isReceive) {
					System.out.println("心跳重连live...........");
					XiehouApplication.serviceManager_live.stopService();
					XiehouApplication.serviceManager_live.startService();
					isReceive = false;
					SLEEP_TIME = 12000;
				} else {
					Intent itIntent = new Intent(
							ConstantsLive.ACTION_CONNECT_SUCCESS);
					context.sendBroadcast(itIntent);
				}
			}

		}

	}

}
