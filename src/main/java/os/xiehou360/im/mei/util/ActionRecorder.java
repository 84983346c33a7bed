/*
 * Reports a game action by passing the user id, as text, with the game code and action to the
 * inherited Analysis call.
 */
package os.xiehou360.im.mei.util;

import os.xiehou360.im.mei.utils.GameAnalysis;

/**
 * 游戏详情里的操作统计（下载、开始、消息）：即 utils.GameAnalysis 的上报
 */
public class ActionRecorder extends GameAnalysis {

	public void record(long uid, int gameCode, String action) {
		Analysis(String.valueOf(uid), gameCode, action);
	}
}
