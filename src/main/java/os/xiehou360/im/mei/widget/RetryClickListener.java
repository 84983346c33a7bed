/*
 * Each tap calls startLoadMore on the list it was built with; the listener keeps no state of its
 * own.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * PullListViewLianlianTalk底部提示文字的点击：重新加载更多。
 */
class RetryClickListener implements View.OnClickListener {

	private final PullListViewLianlianTalk listView;

	RetryClickListener(PullListViewLianlianTalk listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		listView.startLoadMore();
	}
}
