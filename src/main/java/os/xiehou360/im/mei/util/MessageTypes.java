package os.xiehou360.im.mei.util;

/**
 * 聊吧消息的类型：1 文字，2 表情，3 语音，4 带@的文字，5 上下麦，6 系统，7 被吧主请出，8 进入，9 被踢，10 离开，
 * 11 骰子，12 座位变化，13 礼物
 */
public class MessageTypes {

	public static boolean isSupported(int type) {
		return type >= 1 && type <= 13;
	}
}
