/*
 * Touch handler that closes the notice page when a finger is lifted anywhere on it.
 */
package os.xiehou360.im.mei.activity.pk;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点一下提示页就关掉。
 */
public class NoticeTouchListener implements View.OnTouchListener {
	private PKShowNoticeActivily activity;

	public NoticeTouchListener(PKShowNoticeActivily activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.finish();
		}
		// Every event, ACTION_DOWN included, is consumed; without consuming the down event the
		// view would not receive the later ACTION_UP.
		return true;
	}
}
