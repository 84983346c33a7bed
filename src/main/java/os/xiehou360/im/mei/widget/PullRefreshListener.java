/*
 * Two no-argument callbacks, onRefresh and onLoadMore, with the loading left to the implementer.
 */
package os.xiehou360.im.mei.widget;

/**
 * PullListViewLianlianTalk的监听：下拉松开后onRefresh，底部加载更多时onLoadMore。
 */
public interface PullRefreshListener {

	void onRefresh();

	void onLoadMore();
}
