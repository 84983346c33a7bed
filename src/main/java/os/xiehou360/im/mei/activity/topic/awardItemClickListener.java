/*
 * Opens the activity topic for a tapped award row by sending only its id to
 * TopicActDetailActivity, with no result code.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TopicInfo;

/**
 * 点优秀专区中的一项：打开该活动话题（id 为列表中的位置，头尾行为负）。
 */
class awardItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicAwardListActivity host;

	awardItemClickListener(TopicAwardListActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the adapter id, so header rows need no subtraction. An id of -1, or one equal to
		// items.size(), returns.
		if (id < 0 || id >= host.items.size()) {
			return;
		}
		TopicInfo topic = (TopicInfo) host.items.get((int) id);
		Intent it = new Intent(host, TopicActDetailActivity.class);
		it.putExtra("info", topic.getId());
		host.startActivity(it);
	}
}
