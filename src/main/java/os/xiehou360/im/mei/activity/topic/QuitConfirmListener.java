/*
 * Keeps the topic chosen in the list and, when the confirm button is clicked, passes it unchanged
 * to the fragment's quitTopic.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

import com.cn.nortenex.andengine.model.TopicInfo;

/**
 * 退出话题的确认：确定后退出该话题。
 */
class QuitConfirmListener implements View.OnClickListener {

	private final TopicMyFragment host;
	private final TopicInfo topic;

	QuitConfirmListener(TopicMyFragment host, TopicInfo topic) {
		this.host = host;
		this.topic = topic;
	}

	@Override
	public void onClick(View v) {
		host.quitTopic(topic);
	}
}
