package os.xiehou360.im.mei.activity.master;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** Pulling the master rank down loads its first page again. */
public class RankRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private MasterRankListActivity activity;

	public RankRefreshListener(MasterRankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.isLoading = false;
		activity.loadRank(1, false);
	}
}
