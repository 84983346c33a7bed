/*
 * Pull-to-refresh callback shared by two screens, chosen by which constructor ran. For
 * TalkDetailActivity it resets page to 0 and reloads. Otherwise it starts a LoadDataThread with
 * argument 3 on the contacts screen.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 联系人列表的下拉刷新：重新读出好友和关注。说说详情里从第一页重新载入说说和评论。
 */
class RefreshListener implements PullToRefreshListViewHead.OnRefreshListener {
	private final SettingStealthDectionAddContactsActivity activity;
	private final TalkDetailActivity talkHost;

	RefreshListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
		this.talkHost = null;
	}

	RefreshListener(TalkDetailActivity talkHost) {
		this.activity = null;
		this.talkHost = talkHost;
	}

	@Override
	public void onRefresh() {
		if (talkHost != null) {
			talkHost.page = 0;
			talkHost.onRefresh();
			return;
		}
		new LoadDataThread(activity, 3).start();
	}
}
