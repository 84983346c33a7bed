/*
 * Starts a background reload of answered questions on pull, unless one is already running.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** 下拉刷新：重新载入我答过的题 */
class AnswerRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final LoveLoveAnswerFragment fragment;

	AnswerRefreshListener(LoveLoveAnswerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		// loading is set here and cleared by AnswerHandler2 when the result arrives, so repeated
		// pulls start only one thread.
		if (!fragment.loading) {
			fragment.loading = true;
			new LoadAnswersTask(fragment).start();
		}
	}
}
