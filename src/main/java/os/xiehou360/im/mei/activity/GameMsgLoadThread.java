/*
 * Runs the DAO query off the UI thread and hands the result to mHandler under code 1052. Each
 * NotificationIQ is copied into a PushMessage that keeps only its id, body as content, and send
 * time, which is exactly what GameMsgAdapter reads.
 */
package os.xiehou360.im.mei.activity;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.PushMessage;

/**
 * 消息中心：在后台线程读出本游戏的消息（MessageDao），转成 PushMessage 后以 1052 交给界面的 handler。
 */
public class GameMsgLoadThread extends Thread {
	private GameMsgCenterActivity activity;

	public GameMsgLoadThread(GameMsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<PushMessage> list = new ArrayList<PushMessage>();
		for (NotificationIQ iq : activity.gameDao.getGameMessageByCode(activity.gameId)) {
			PushMessage message = new PushMessage();
			message.setId(iq.getId());
			message.setContent(iq.getBody());
			message.setTime(iq.getSendTime());
			list.add(message);
		}
		// An empty query still sends a message, with an empty list.
		Message msg = activity.mHandler.obtainMessage(1052, list);
		activity.mHandler.sendMessage(msg);
	}
}
