/*
 * Turns request results into UI updates on RechargeEventsActivity by reading and writing that
 * activity's fields directly.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * RechargeEventsActivity 的消息：1914 充值奖励到达后刷新界面，1915 领取后提示，100000 提示错误。
 */
class EventsHandler extends Handler {
	private final RechargeEventsActivity activity;

	EventsHandler(RechargeEventsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// These steps run for every message, known code or not, so the loading dialog and the
		// refresh header end even on codes the switch ignores.
		activity.isRequesting = false;
		activity.dismissLoadingDialog();
		activity.scrollView.onRefreshComplete();
		switch (msg.what) {
		case 1914:
			activity.updateViews();
			break;
		case 1915:
		case 100000:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
