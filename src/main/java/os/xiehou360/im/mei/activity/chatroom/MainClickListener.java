/*
 * Forwards every click on the chat room page's controls to the page's own onClick, so all click
 * handling stays in one place.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.View;

/**
 * 聊吧页上控件的点击，交给页面的 onClick
 */
public class MainClickListener implements View.OnClickListener {

	private ChatRoomMainActivity activity;

	public MainClickListener(ChatRoomMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onClick(v);
	}
}
