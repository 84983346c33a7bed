/*
 * Closes the share-success dialog, then hands result code 300002 back to the screen that opened
 * the share screen and finishes it.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

/**
 * 分享成功框的“回到游戏”：以 300002 交回游戏页并关闭分享页
 */
public class GroupItemClickListener implements View.OnClickListener {
	private GameShareActivity activity;

	public GroupItemClickListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareSuccessDialog.dismiss();
		// The result is set before finish so that it goes back with the closing screen.
		activity.setResult(300002);
		activity.finish();
	}
}
