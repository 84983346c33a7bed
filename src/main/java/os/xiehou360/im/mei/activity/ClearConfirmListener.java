/*
 * Confirm button for clearing the game message center. It deletes the stored messages for
 * activity.gameId, empties the in-memory list and redraws the adapter. It then sends a broadcast
 * so that other screens recount their unread messages.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 消息中心“清空提醒”确认：删掉本游戏的消息，清空列表，通知其它界面刷新未读数，关掉对话框。
 */
public class ClearConfirmListener implements View.OnClickListener {
	private GameMsgCenterActivity activity;
	private CommDialog dialog;

	public ClearConfirmListener(GameMsgCenterActivity activity, CommDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.gameDao.deleteGameMsgByGameCode(activity.gameId);
		activity.games.clear();
		activity.adapter.notifyDataSetChanged();
		// With the list now empty, the title's right action is disabled so the clear cannot be
		// started again.
		activity.titleRightText.setEnabled(false);
		activity.sendBroadcast(new Intent("com.xiehou.game_system_message"));
		dialog.dismiss();
	}
}
