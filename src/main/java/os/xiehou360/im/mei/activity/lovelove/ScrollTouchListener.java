/*
 * Detects the end of a ScrollView by comparing its content height with the scroll offset plus the
 * view height. For example, content 2000, scrollY 1200 and height 800 starts a load.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.MotionEvent;
import android.view.View;

/** 详情（旧版）滚到底松手时，从 pageEndId 载入下一页回答 */
class ScrollTouchListener implements View.OnTouchListener {
	private final LoveLoveAllInfoActivity activity;

	ScrollTouchListener(LoveLoveAllInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacts only to finger lift, and only when no request is flagged and pageEndId is not
		// "0".
		if (event.getAction() == MotionEvent.ACTION_UP && !activity.isRequesting && !"0".equals(activity.pageEndId)) {
			View content = activity.scrollView.getChildAt(0);
			if (content != null && content.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
				activity.isRequesting = true;
				activity.loadAnswers(activity.answerId);
			}
		}
		// Returning false leaves the touch to the ScrollView, so scrolling still works.
		return false;
	}
}
