/*
 * onScroll returns true while the finger stays within 100 px horizontally of touchDownX; a drift
 * of 150 px makes it return false.
 */
package os.xiehou360.im.mei.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * PullToRefreshListViewHead的手势检测：横向滑出按下点100像素以上的手势留给子控件，其余的（上下拖动、下拉头部）由列表处理。
 */
class HeadGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final PullToRefreshListViewHead listView;

	HeadGestureListener(PullToRefreshListViewHead listView) {
		this.listView = listView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return Math.abs(e2.getX() - listView.touchDownX) <= 100;
	}
}
