/*
 * Holds the integer type codes compared against notifications. The TYPE_MESSAGE_ codes match the
 * type field of an incoming notification in NotificationIQProviderLive and NotifierLive. The
 * LIVE_ROOM_ codes describe kinds of message inside a room.
 */
package cn.elderen.client.live;

/**
 * NotifierLive tests the enter and leave codes 6, 7 and 8 as literal numbers, so changing those
 * constants here does not change that check.
 */
public interface IQTypeLive{
	// 直播相关 消息类型
	
	// 房间消息
	public final static int TYPE_MESSAGE_ROOM = 30;
	// 注册消息
	public final static int TYPE_MESSAGE_REGIST = 53;
	// 心跳消息
	public final static int TYPE_MESSAGE_HEART = 54;
	// service接收通知消息 警戒消息
	public final static int TYPE_MESSAGE_NOTICE_WARNING = 58;

	// 文本聊天
	public final static int LIVE_ROOM_MESSAGE_TYPE_TEXT = 1;
	//系统通知
	public final static int LIVE_ROOM_MESSAGE_TYPE_NOTICE = 5;
	//弹幕
	public final static int LIVE_ROOM_MESSAGE_TYPE_DANMAKU = 4;
	// 有用户进入
	public final static int LIVE_ROOM_MESSAGE_TYPE_ENTER = 7;
	

	
	// 有用户进入,单独发送的内容
	public final static int LIVE_ROOM_MESSAGE_TYPE_ENTER_FIRST = 6;
	
	// 有用户退出
	public final static int LIVE_ROOM_MESSAGE_TYPE_LEAVE = 8;
	
	// 主播 结束直播
	public final static int LIVE_ROOM_MESSAGE_TYPE_FINISH = 9;
	
	// 送礼物
	public final static int LIVE_ROOM_MESSAGE_TYPE_GIFT = 10;
	
	// 点赞
	public final static int LIVE_ROOM_MESSAGE_TYPE_PRISE = 11;
	
	
	// 房间关注
	public final static int LIVE_ROOM_MESSAGE_TYPE_CONCERN = 12;
	// 被限制房间权限
	public final static int LIVE_ROOM_MESSAGE_TYPE_LIMIT = 14;
	// 加为管理员
	public final static int LIVE_ROOM_MESSAGE_TYPE_MANAGER_ADD = 31;
	// 取消管理员
	public final static int LIVE_ROOM_MESSAGE_TYPE_MANAGER_CANCEL = 32;

	// 禁止成员
	public final static int LIVE_ROOM_MESSAGE_TYPE_FORBID = 33;
	

}
