/*
 * Hides the face panel when the input box is pressed.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.MotionEvent;
import android.view.View;

/** 点输入框：收起表情面板（软键盘照常弹出） */
class EditTouchListener implements View.OnTouchListener {
	private final LoveLoveDetailInfoNewModeActivity activity;

	EditTouchListener(LoveLoveDetailInfoNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.facePanel.setVisibility(View.GONE);
		}
		// Returning false lets the touch reach the text box, so it still takes focus and opens the
		// keyboard.
		return false;
	}
}
