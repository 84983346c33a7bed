/*
 * Opens a tapped talk of the activity topic in TopicDetailInfoActivity with request code 1111.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 点活动话题中的一条：打开它的详情（活动模式），返回时可能要刷新（1111）。
 */
class itemClickListener implements AdapterView.OnItemClickListener {

	private final TopicActDetailActivity host;

	itemClickListener(TopicActDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id counts only data rows, so ids outside items are ignored; for example, -1 for a
		// header row.
		if (id < 0 || id >= host.items.size()) {
			return;
		}
		TalkItem item = (TalkItem) host.items.get((int) id);
		Intent intent = new Intent(host, TopicDetailInfoActivity.class);
		// type true selects the activity mode, and info carries only the talk id.
		intent.putExtra("type", true);
		intent.putExtra("info", item.getId());
		host.startActivityForResult(intent, 1111);
	}
}
