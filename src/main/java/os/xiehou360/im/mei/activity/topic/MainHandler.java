/*
 * Handler for the topic main screen. Message 1 resets the stored topic message unread count to 0
 * and broadcasts the change, unless the activity is finishing.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 话题主界面的消息：1（从评论进来、消息页显示之后）把话题消息的未读数清零，并广播未读数的变化。
 */
class MainHandler extends Handler {

	private final TopicMainActivity host;

	MainHandler(TopicMainActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && !host.isFinishing()) {
			host.preferences.putInt("topic_message_unread_count", 0);
			host.sendBroadcast(new Intent("com.xiehou.action.me.change_data.topic_diamic"));
		}
	}
}
