/*
 * Handles a tap on the footer: when no load is running and more pages remain, it shows the footer
 * spinner and asks for page + 1.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

/**
 * 活动话题列表底部“加载更多”：加载下一页。
 */
class actDetailFootClickListener implements View.OnClickListener {

	private final TopicActDetailActivity host;

	actDetailFootClickListener(TopicActDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (!host.isLoading && host.hasMore) {
			host.listView.showFootLoading();
			// Passes the activity's current otherMsg with the next page, as the scroll listener
			// does.
			host.loadData(host.page + 1, host.otherMsg);
		}
	}
}
