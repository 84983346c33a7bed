/*
 * Touching the comment input hides the face panel.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点输入框：收起表情面板，输入框照常获得焦点。
 */
class EditTouchListener implements View.OnTouchListener {

	private final TopicDetailInfoActivity host;

	EditTouchListener(TopicDetailInfoActivity host) {
		this.host = host;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		host.faceOperation.setVisibility(View.GONE);
		// Returning false leaves the event unconsumed, so the edit still takes focus as usual.
		return false;
	}
}
