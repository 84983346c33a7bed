/*
 * Dismisses the share prompt and then finishes GameShareActivity, so cancelling a share also
 * leaves the share screen.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

/**
 * 游戏分享询问框的“取消”：关框并离开分享页
 */
public class CancelClickListener implements View.OnClickListener {
	private GameShareActivity activity;

	public CancelClickListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareDialog.dismiss();
		activity.finish();
	}
}
