package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 联系人列表的下拉刷新：重新读出好友和关注。
 */
class RefreshListener implements PullToRefreshListViewHead.OnRefreshListener {
	private final SettingStealthDectionAddContactsActivity activity;

	RefreshListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		new LoadDataThread(activity, 3).start();
	}
}
