/*
 * Click listener bound to one action and two arguments, captured at creation; every click forwards
 * them to the host activity's onTalkAction.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

import os.xiehou360.im.mei.enums.TalkAction;

/**
 * 话题动态详情顶部各控件的点击：交给 onTalkAction（动作与它的两个参数）。
 */
class ActionClickListener implements View.OnClickListener {

	private final TopicDetailInfoActivity host;
	private final TalkAction action;
	private final Object first, second;

	ActionClickListener(TopicDetailInfoActivity host, TalkAction action, Object first, Object second) {
		this.host = host;
		this.action = action;
		this.first = first;
		this.second = second;
	}

	@Override
	public void onClick(View v) {
		host.onTalkAction(action, first, second);
	}
}
