/*
 * Handles the message sent by the image scan: any message closes the progress dialog and shows the
 * grid.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 扫描完本地图片：关掉进度框，显示图格。
 */
public class SelectImageHandler extends Handler {
	private PKSelectImageActivity activity;

	public SelectImageHandler(Activity activity) {
		this.activity = (PKSelectImageActivity) activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog can be null if it was never shown.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.showImageGrid();
	}
}
