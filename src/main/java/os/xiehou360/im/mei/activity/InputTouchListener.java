/*
 * Any touch on the comment input hides the face panel. Returning false leaves the touch to the
 * input, so it still takes focus.
 */
package os.xiehou360.im.mei.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点评论输入框：收起表情面板，输入框照常获得焦点。
 */
class InputTouchListener implements View.OnTouchListener {

	private final TalkDetailActivity host;

	InputTouchListener(TalkDetailActivity host) {
		this.host = host;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		host.faceOperation.setVisibility(View.GONE);
		return false;
	}
}
