/*
 * Pull-to-refresh handler for the broadcast list; it reloads the current squareMode for the
 * signed-in user's Uid.
 */
package os.xiehou360.im.mei.fragement;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉广播列表：重新请求当前模式的列表；"@我的"没有更多时只收起头部
 */
class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final SquareFragment fragment;

	RefreshListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		// In mode 4 with hasMore false, no request is sent, so the header is closed directly here.
		if (fragment.squareMode == 4 && !fragment.hasMore) {
			fragment.chatListView.onRefreshComplete();
			return;
		}
		SquareFragment.loadBroadcasts(fragment, fragment.squareMode,
				SharedPreEditor.getUserInfo(fragment.getActivity(), "Uid"));
	}
}
