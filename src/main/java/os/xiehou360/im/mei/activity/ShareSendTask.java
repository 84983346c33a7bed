/*
 * Although it is a Thread, it posts one Runnable to the UI thread. For each friend in order, that
 * Runnable sets the activity's current user and target uid, then sends pendingText as a game
 * message.
 */
package os.xiehou360.im.mei.activity;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

/**
 * 把游戏分享依次发给选中的每个好友（每人一条 game.gameMsg，附言为框里的文字）
 */
public class ShareSendTask extends Thread {
	private GameShareActivity activity;
	private List friends;

	public ShareSendTask(GameShareActivity activity, List friends) {
		this.activity = activity;
		this.friends = friends;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Object friend : friends) {
					activity.currentUser = (UserInfo) friend;
					activity.toUid = activity.currentUser.getUid();
					activity.sendGameMessage(activity.pendingText);
				}
			}
		});
	}
}
