/*
 * Applies the replies to RechargeModeUnicomActivity's requests to that activity, and ends the
 * loading dialog and the refresh header first for every message.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * RechargeModeUnicomActivity 的消息：1906 价格列表到达后显示选项，1907 下单后（联通支付未完成）提示，100000 提示错误。
 */
class UnicomHandler extends Handler {
	private final RechargeModeUnicomActivity activity;

	UnicomHandler(RechargeModeUnicomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		activity.scrollView.onRefreshComplete();
		switch (msg.what) {
		case 1906:
			// A null or empty reply leaves the previous payInfos and options in place, so the
			// screen is not blanked.
			if (msg.obj != null && !((List) msg.obj).isEmpty()) {
				activity.payInfos = (List) msg.obj;
				activity.updateOptions();
			}
			break;
		case 1907:
			// The message object is ignored here, and the toast text is fixed.
			XiehouApplication.getInstance().showToast("支付未完成");
			break;
		case 100000:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
