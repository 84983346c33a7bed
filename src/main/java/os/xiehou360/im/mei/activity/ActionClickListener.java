/*
 * Each instance binds one TalkAction and two arguments when it is built, so one listener class
 * serves every header control. Each click forwards that fixed triple to
 * TalkDetailActivity.onAction.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import os.xiehou360.im.mei.enums.TalkAction;

/**
 * 说说详情顶部各控件的点击：交给 onAction（动作与它的两个参数）。
 */
class ActionClickListener implements View.OnClickListener {

	private final TalkDetailActivity host;
	private final TalkAction action;
	/**
	 * These are passed through unchanged; what they mean depends on the action.
	 */
	private final Object first, second;

	ActionClickListener(TalkDetailActivity host, TalkAction action, Object first, Object second) {
		this.host = host;
		this.action = action;
		this.first = first;
		this.second = second;
	}

	@Override
	public void onClick(View v) {
		host.onAction(action, first, second);
	}
}
