/*
 * Stay button of the share success dialog. It starts MainActivity with the GameShareSuccessDialog
 * and order extras, then dismisses the dialog and finishes the share screen.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;

/**
 * 分享成功框的“留下”：回主页（消息列表）并关闭分享页
 */
public class FriendItemClickListener implements View.OnClickListener {
	private GameShareActivity activity;

	public FriendItemClickListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("GameShareSuccessDialog", "gameShare");
		intent.putExtra("order", "skip");
		// MainActivity is started before the dismiss and finish, so the share page closes only
		// after the launch call.
		activity.startActivity(intent);
		activity.shareSuccessDialog.dismiss();
		activity.finish();
	}
}
