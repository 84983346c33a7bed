package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * The answer of saving the label: on 1302 the choice goes back to the caller (result 1302, key
 * "label") and the screen closes; on 100000 the error is shown.
 */
class LabelHandler extends Handler {

	private SetLableActivity activity;

	LabelHandler(SetLableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
		switch (msg.what) {
		case 1302:
			Intent intent = new Intent();
			intent.putExtra("key", "label");
			intent.putExtra("value", activity.selectedLabel);
			intent.putExtra("type", 11);
			activity.setResult(1302, intent);
			activity.finish();
			break;
		case 100000:
			if (msg.obj != null)
				XiehouApplication.getInstance().showToast(msg.obj.toString());
			break;
		default:
			break;
		}
	}
}
