package com.lcodecore.tkrefreshlayout;

/**
 * Replacement for TwinklingRefreshLayout's RefreshListenerAdapter (com.lcodecore.tkrefreshlayout):
 * the refresh callbacks, each empty by default.
 */
public abstract class RefreshListenerAdapter {

	/** The header reached its refresh position: load the data, then call finishRefreshing(). */
	public void onRefresh(TwinklingRefreshLayout refreshLayout) {
	}

	/** finishRefreshing() was called. */
	public void onFinishRefresh() {
	}

	/** The user pushed the open header away while it was refreshing. */
	public void onRefreshCanceled() {
	}
}
