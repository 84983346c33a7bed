/*
 * Any touch on the input hides scrollFaceView. Returning false lets the input still handle the
 * touch and take focus.
 */
package os.xiehou360.im.mei.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点输入框时收起表情（键盘弹出）
 */
class MessageTouchListener implements View.OnTouchListener {
	private NearSquaresActivity activity;

	MessageTouchListener(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.scrollFaceView.setVisibility(View.GONE);
		return false;
	}
}
