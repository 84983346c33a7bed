/*
 * Shows the result of a save on TalkTagImageViewActivity as a toast.
 */
package os.xiehou360.im.mei.activity.talk;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import os.xiehou360.im.mei.util.DialogUtils;

/**
 * 看图页下载的结果：关掉进度框，提示保存好了（52101）或失败的原因（52102）。
 */
public class ImageHandler extends Handler {
	private TalkTagImageViewActivity activity;

	public ImageHandler(TalkTagImageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Closes the shared progress dialog for every message, including codes that show no toast.
		DialogUtils.dismissProgressDialog();
		if (msg.what == 52101) {
			Toast.makeText(activity, "图片已保存", Toast.LENGTH_SHORT).show();
		} else if (msg.what == 52102) {
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
