package os.xiehou360.im.mei.activity;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.g;

/**
 * 消息中心：在后台线程读出本游戏的消息（MessageDao），转成 g 后以 1052 交给界面的 handler。
 */
public class GameMsgLoadThread extends Thread {
	private GameMsgCenterActivity activity;

	public GameMsgLoadThread(GameMsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<g> list = new ArrayList<g>();
		for (NotificationIQ iq : activity.gameDao.getGameMessageByCode(activity.gameId)) {
			g message = new g();
			message.e(iq.getId());
			message.o(iq.getBody());
			message.p(iq.getSendTime());
			list.add(message);
		}
		Message msg = activity.mHandler.obtainMessage(1052, list);
		activity.mHandler.sendMessage(msg);
	}
}
