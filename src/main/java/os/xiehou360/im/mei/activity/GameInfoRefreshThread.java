package os.xiehou360.im.mei.activity;

import android.os.Message;

/**
 * 游戏详情：在后台线程读出本游戏最近一条消息（含未读数），以 1078 交给界面的 handler；首次之后 handler 再取详情。
 */
public class GameInfoRefreshThread extends Thread {
	private GameInfoActivity activity;

	public GameInfoRefreshThread(GameInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1078;
		// gameId is kept as text and parsed here, so a non-numeric id throws NumberFormatException
		// on this thread and nothing is posted.
		msg.obj = activity.gameDao.getLastOneGameMessageByCode(Integer.parseInt(activity.gameId));
		// Whatever the DAO returns is posted to the UI handler as msg.obj.
		activity.handler.sendMessage(msg);
	}
}
