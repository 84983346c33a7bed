/*
 * Worker thread that reads the topic messages from the DAO and posts them as message 1 to the
 * fragment's handler.
 */
package os.xiehou360.im.mei.activity.topic;

import java.util.List;

/**
 * 在后台线程读出本地的动态（话题）消息，读完交给界面的 handler（消息 1）。
 */
class LoadThread extends Thread {

	private final TopicMessageFragment host;

	LoadThread(TopicMessageFragment host) {
		this.host = host;
	}

	@Override
	public void run() {
		List list = host.messageDao.getDynamicMessage();
		host.uiHandler.obtainMessage(1, list).sendToTarget();
	}
}
