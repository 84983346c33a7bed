/*
 * Handles the long-press menu built for one message. A failed text message is resent after a
 * network check; otherwise the message content is copied to the clipboard. A new listener is made
 * per long press, holding that message and its position.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.ChatMessage;

import cn.elderen.client.NotificationService;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 长按消息的菜单：发送失败的文字消息“重发”，其余“复制”内容
 */
public class MenuItemListener implements AdapterView.OnItemClickListener {

	private ChatRoomMainActivity activity;
	/**
	 * Chosen by the caller: true gives the resend action, false gives copy.
	 */
	private boolean isResend;
	private int position;
	private ChatMessage message;

	public MenuItemListener(ChatRoomMainActivity activity, boolean isResend, int position, ChatMessage message) {
		this.activity = activity;
		this.isResend = isResend;
		this.position = position;
		this.message = message;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// The menu dialog is closed whatever was chosen.
		if (activity.listDialog != null) {
			activity.listDialog.dismiss();
		}
		if (isResend) {
			// Without network only a toast is shown, and the message keeps its state.
			if (!activity.isNetworkReady()) {
				XiehouApplication.getInstance().showToast("网络未连接");
				return;
			}
			// Voice messages (type 3) are skipped here, so for them only the dialog closes.
			if (message.getType() != 3) {
				// Marks the message as sending and redraws before it is queued and sent, so the
				// list shows progress at once.
				message.setSendState(1);
				activity.chatAdapter.notifyDataSetChanged();
				XiehouApplication.getInstance().addSendingMessage(message);
				NotificationService.getInstance().sendChatRoomMessage(message);
			}
		} else {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// A null content is copied as an empty string under the label "chatroom".
			clipboard.setPrimaryClip(ClipData.newPlainText("chatroom", message.getContent() == null ? "" : message.getContent()));
		}
	}
}
