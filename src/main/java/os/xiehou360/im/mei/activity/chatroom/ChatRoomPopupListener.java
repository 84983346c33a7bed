/*
 * Adds gift-sending and cost-change callbacks to the seat action callback; UserListPopup calls
 * onGiftSend with a count of 1.
 */
package os.xiehou360.im.mei.activity.chatroom;

import com.cn.nortenex.andengine.model.GiftInfo;

/**
 * 聊吧弹出框的回调：给某人送礼、送礼费用变了，以及麦序操作（GiftOperationListener）
 */
public interface ChatRoomPopupListener extends GiftOperationListener {

	public void onGiftSend(String targetUid, GiftInfo gift, int wantCount);

	public void onCostChanged(int cost);
}
