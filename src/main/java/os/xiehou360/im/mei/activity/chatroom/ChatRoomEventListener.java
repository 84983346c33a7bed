/*
 * Adds two message-row callbacks, each given the tapped message, to the gift callbacks inherited
 * from GiftOperationListener.
 */
package os.xiehou360.im.mei.activity.chatroom;

import com.cn.nortenex.andengine.model.ChatMessage;

/**
 * 聊吧消息列表和麦序的操作回调：点头像、长按头像 @ 他，以及麦序操作（GiftOperationListener）
 */
public interface ChatRoomEventListener extends GiftOperationListener {

	public void onHeadClick(ChatMessage message, int position);

	public void onAtUser(ChatMessage message);
}
