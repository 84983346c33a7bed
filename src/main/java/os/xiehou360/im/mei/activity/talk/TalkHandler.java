package os.xiehou360.im.mei.activity.talk;

import android.os.Handler;
import android.os.Message;

/**
 * 动态主界面的回复处理：52101（成功）与 52102（失败，msg.obj 为错误文字）都先关闭加载框，失败时提示错误。
 */
class TalkHandler extends Handler {

	private final TalkMainActivity activity;

	TalkHandler(TalkMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 52101:
			activity.dismissLoading();
			break;
		case 52102:
			activity.dismissLoading();
			activity.showError((String) msg.obj);
			break;
		default:
			break;
		}
	}
}
