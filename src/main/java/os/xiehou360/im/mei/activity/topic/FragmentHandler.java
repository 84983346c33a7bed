/*
 * Main-thread handler that takes message 1, the list read by LoadThread, and swaps it into the
 * message fragment.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 话题消息页的消息：1 为 LoadThread 读出的消息列表，换掉列表内容并结束下拉刷新。
 */
class FragmentHandler extends Handler {

	private final TopicMessageFragment host;

	FragmentHandler(TopicMessageFragment host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		// Skipped once the fragment is detached, when getActivity is null.
		if (msg.what == 1 && host.getActivity() != null) {
			host.messages.clear();
			// A null list just leaves the messages empty, and the refresh still ends.
			if (msg.obj != null) {
				host.messages.addAll((List) msg.obj);
			}
			host.messageAdapter.notifyDataSetChanged();
			host.listView.onRefreshComplete();
		}
	}
}
