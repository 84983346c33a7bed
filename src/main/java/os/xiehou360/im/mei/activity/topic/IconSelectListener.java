/*
 * Icon row click: reads the row's position from its tag, then broadcasts the chosen icon's
 * position, URL and name. After that it closes the picker.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.view.View;

import com.cn.nortenex.andengine.model.TopicInfo;

/**
 * 选中一个图标（行的 tag 为它在列表中的位置）：广播 com.xiehou.select_topic_icon（id 为位置，info 为图标地址，
 * other_msg 为图标名），创建话题的界面据此显示，然后关闭选择界面。
 */
class IconSelectListener implements View.OnClickListener {

	private final TopicSelectIconActivity host;

	IconSelectListener(TopicSelectIconActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without an Integer tag, or with a position outside iconList, are ignored. No
		// broadcast is sent, and the picker stays open.
		if (!(tag instanceof Integer)) {
			return;
		}
		int position = (Integer) tag;
		if (position < 0 || position >= host.iconList.size()) {
			return;
		}
		TopicInfo icon = (TopicInfo) host.iconList.get(position);
		Intent intent = new Intent("com.xiehou.select_topic_icon");
		intent.putExtra("id", position);
		intent.putExtra("info", icon.getIconUrl());
		intent.putExtra("other_msg", icon.getName());
		host.sendBroadcast(intent);
		host.finish();
	}
}
