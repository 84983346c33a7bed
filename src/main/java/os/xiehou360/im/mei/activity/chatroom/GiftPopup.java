/*
 * Popup shown when a person in the chat room is tapped: it shows the person and has a gift button.
 * That button closes the popup and passes the page's own giftButton to activity.onClick, so it
 * acts exactly like pressing the gift button.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserProfile;

import os.xiehou360.im.mei.R;

/**
 * 点聊吧里的人弹出的框：显示他，可给他送礼（打开礼物面板，如点礼物）
 */
public class GiftPopup extends PopupWindow {

	private ChatRoomMainActivity activity;
	private ChatRoomPopupListener listener;
	private UserProfile user;
	/**
	 * Holds the shown person's uid, set by setData.
	 */
	private TextView nameText;

	public GiftPopup(ChatRoomMainActivity activity) {
		super(activity);
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_chatroom_user, null);
		nameText = (TextView) view.findViewById(R.id.chatroom_user_tv);
		view.findViewById(R.id.chatroom_user_gift_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the gift panel is not covered by this popup.
				dismiss();
				activity.onClick(activity.giftButton);
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and touchable outside, so a tap outside the popup closes it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setData(UserProfile user, boolean isOwner, String voicePath, String roomId, String voiceLength) {
		this.user = user;
		// The name line shows the uid, not a nickname.
		nameText.setText(user.getUid());
	}

	public void setListener(ChatRoomPopupListener listener) {
		this.listener = listener;
	}
}
