/*
 * Dispatches the crop page's messages on its handler. Code 10782 switches the crop frame to 3:4.
 * Every other code is treated as the end of an upload: the progress dialog is dismissed and the
 * uploading flag cleared so another upload can start. Then 6048 broadcasts pk_publish_success and
 * finishes with RESULT_OK, and 100000 shows msg.obj as a toast.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import os.xiehou360.im.mei.util.DialogUtils;

/**
 * 裁剪页的消息：10782 把裁剪框定为 3:4；6048 照片已参加 PK：广播 pk_publish_success（我的 PK 列表重取），
 * 关掉页面并回 RESULT_OK；100000 为失败，提示并可再传。
 */
public class CropHandler extends Handler {
	private PKCropImageActivity activity;

	public CropHandler(Activity activity) {
		this.activity = (PKCropImageActivity) activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Returns early so that a frame change does not dismiss a running upload's dialog or clear
		// its uploading flag.
		if (msg.what == 10782) {
			activity.cropView.setBorderWeight(3, 4);
			return;
		}
		// Any code other than 10782, including unknown ones, reaches this point, so each one ends
		// the upload state.
		DialogUtils.dismiss();
		activity.uploading = false;
		if (msg.what == 6048) {
			activity.sendBroadcast(new Intent("pk_publish_success"));
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if (msg.what == 100000) {
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
