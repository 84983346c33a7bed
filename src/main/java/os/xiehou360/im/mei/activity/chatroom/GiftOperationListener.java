package os.xiehou360.im.mei.activity.chatroom;

/**
 * 聊吧麦序/礼物面板的操作回调：flag 1 下麦，2 转让主持，3 送礼，4 锁座，5 解锁座位
 */
public interface GiftOperationListener {

	public void onSeatAction(int flag, String message);
}
