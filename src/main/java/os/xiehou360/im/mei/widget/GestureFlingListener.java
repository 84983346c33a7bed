/*
 * Starts load-more on an upward fling, where velocityY is negative, when the adapter's last item
 * is the last visible row; returning true marks the fling as consumed, and any other fling returns
 * false.
 */
package os.xiehou360.im.mei.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * PullListViewLianlianTalk的滑动检测：最后一行已显示时向上快速滑动，开始加载更多。
 */
class GestureFlingListener extends GestureDetector.SimpleOnGestureListener {

	private final PullListViewLianlianTalk listView;

	GestureFlingListener(PullListViewLianlianTalk listView) {
		this.listView = listView;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (velocityY < 0 && listView.getAdapter() != null
				&& listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
			listView.startLoadMore();
			return true;
		}
		return false;
	}
}
