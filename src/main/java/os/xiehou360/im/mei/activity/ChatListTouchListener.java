/*
 * Reacts only to ACTION_DOWN: it hides the soft keyboard for messageEditText and removes the emoji
 * panel from the layout.
 */
package os.xiehou360.im.mei.activity;

import android.view.MotionEvent;
import android.view.View;

import os.xiehou360.im.mei.util.StringUtils;

/**
 * 点广播列表时收起键盘和表情
 */
class ChatListTouchListener implements View.OnTouchListener {
	private NearSquaresActivity activity;

	ChatListTouchListener(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			StringUtils.hideKeyboard(activity, activity.messageEditText);
			activity.scrollFaceView.setVisibility(View.GONE);
		}
		// Returning false leaves the event unconsumed, so the list still scrolls and handles item
		// clicks.
		return false;
	}
}
