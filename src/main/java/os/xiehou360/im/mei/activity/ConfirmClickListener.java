/*
 * Send button of the game share prompt. It reads the note from the dialog's etmsg_game_share field
 * and keeps it on the activity as pendingText. It then dismisses the dialog and passes the text to
 * sendGameMessage.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.EditText;

import os.xiehou360.im.mei.R;

/**
 * 游戏分享询问框的“发送”：取框里附言，发 game.gameMsg（成功后 handler 存发两条消息）
 */
public class ConfirmClickListener implements View.OnClickListener {
	private GameShareActivity activity;

	public ConfirmClickListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The field is read before the dismiss below, so the typed note is captured first.
		activity.messageInput = (EditText) activity.shareDialog.getmViewGroup().findViewById(R.id.etmsg_game_share);
		activity.pendingText = activity.messageInput.getText().toString();
		activity.shareDialog.dismiss();
		activity.sendGameMessage(activity.pendingText);
	}
}
