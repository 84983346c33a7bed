/*
 * On a long press, offers to quit a topic through the fragment's openTopic and consumes the press
 * for real rows.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TopicInfo;

/**
 * 长按“我的话题”中的一项：不是自己创建的话题可以退出（确认对话框）。
 */
class TopicItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final TopicMyFragment host;

	TopicItemLongClickListener(TopicMyFragment host) {
		this.host = host;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - host.listView.getHeaderViewsCount();
		if (index < 0 || index >= host.topicList.size()) {
			// Returning false leaves the long press unconsumed on header and footer rows.
			return false;
		}
		TopicInfo topic = (TopicInfo) host.topicList.get(index);
		// The quit flag is true only when userId is known and differs from the topic's master id,
		// so a null userId gives false. The last argument, true, marks the long-press path.
		host.openTopic(index, host.userId != null && !host.userId.equals(topic.getMasterId()), true);
		return true;
	}
}
