/*
 * Handles a tap on the footer: when no load is running and more pages remain, it shows loading and
 * asks for page + 1.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

/**
 * 优秀专区列表底部“加载更多”：加载下一页。
 */
class awardFootClickListener implements View.OnClickListener {

	private final TopicAwardListActivity host;

	awardFootClickListener(TopicAwardListActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (!host.isLoading && host.hasMore) {
			host.listView.showLoading();
			host.loadPage(host.page + 1);
		}
	}
}
