package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/** The photo comment screen's request answers on the main thread: 100000 a failure is shown. */
class MessageHandler extends Handler {
	private final MessagePhotoActivity activity;

	MessageHandler(MessagePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100000) {
			activity.setUnloading();
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
