/*
 * Handles a tap on the list footer. If no load is running and more pages remain, it shows the
 * footer spinner and then asks for page + 1.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

/**
 * 点“我的话题”列表底部：还有下一页且不在加载时加载下一页。
 */
class TopicFootClickListener implements View.OnClickListener {

	private final TopicMyFragment host;

	TopicFootClickListener(TopicMyFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// Both flags must hold, so taps during a load are ignored.
		if (!host.loading && host.hasMore) {
			host.listView.showFootLoading();
			host.loadPage(host.page + 1);
		}
	}
}
