/*
 * Closes the notice on finger lift and consumes every touch by returning true, so the event goes
 * no further.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.MotionEvent;
import android.view.View;

/** 点一下提示层就关掉 */
class NoticeTouchListener implements View.OnTouchListener {
	private final LoveLoveShowNoticeActivily activity;

	NoticeTouchListener(LoveLoveShowNoticeActivily activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.finish();
		}
		return true;
	}
}
