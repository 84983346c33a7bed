/*
 * Assigns an integer code to each call of the newer API so that the calls can be told apart. It
 * extends the RequestTypeCode imported by its full name from another package, not the same-named
 * interface in this package, so implementers get those inherited codes as well as these. Codes sit
 * in blocks: 6088 to 6105 for channel v2, 6106 to 6129 for channel v3, 7000 to 7009 for home,
 * rankings, channel list and app-socket, 8000 to 8004 for user data, and 9001 for the server
 * check.
 */
package os.xiehou360.im.mei.http.request.factory;

/**
 * 备注：这里把自定义的请求code定义到RequestTypeCode接口的第二个继承接口上。
 */
public interface ExtendRequestTypeCode extends com.cn.nortenex.andengine.factory.RequestTypeCode {

	/**
	 * 9001 sits apart from every other block in this file, so the server check code cannot clash
	 * with any code declared here.
	 */
	public static final int LIVE_CHECK_SERVER = 9001;
	/**
	 * 首页
	 */
	public static final int HOME_INDEX_V2_MAIN_CODE = 7000;
	/**
	 * All ten values from 7000 to 7009 are taken, partly by codes declared further down, so a new
	 * code in this area needs a number above 7009 that is not yet used.
	 */
	public static final int MOBILE_USER_PHONE_NEW_CODE = 7002;
	public static final int TOP_V2_GET_24_TOP_CODE = 7003;// 得到Top 24小时排名
	public static final int TOP_V2_GET_MARRY_TOP_CODE = 7004;
	public static final int TOP_V2_GET_FAMOUS_TOP_CODE = 7005;// 明星排行

	public static final int CHANNEL_V2_SUBSCRIBE_CODE = 7001;// 订阅聊天频道
	public static final int CHANNEL_V3_ALL_CHANNEL_CODE = 7006;// 获取频道列表
	public static final int INDEX_V3_DYNAMICCONFIG_CODE = 7008; // 首页获得banner等信息
	public static final int INDEX_V3_SHARE_CODE = 7009; // 首页获得分享链接信息

	/**
	 * The channel v2 codes fill 6088 to 6105 without gaps but are not declared in numeric order
	 * (6094 appears before 6092, for example), so check the whole block before picking a number.
	 */
	public static final int CHANNEL_V2_PUBLISH = 6088;// 发送消息 (聊天)(putMSG) [顾客]
	public static final int CHANNEL_V2_INVITE_PUBLISH = 6089;// 邀请开麦(主动) [v主]invitePublishMsg
	public static final int CHANNEL_V2_REPLY_INVITE_AND_START_PUBLISH = 6090;// 开始开麦回复(replyInviteAndStartPublishMsg)
	// [顾客]
	public static final int CHANNEL_V2_APPLY_PUBLISH_GUEST = 6091;// 申请嘉宾开麦
	public static final int CHANNEL_V2_INVITE_PUBLISH_GUEST = 6094;// 嘉宾邀请 [v主]inviteGuestPublishMsg
	public static final int CHANNEL_V2_REPLY_INVITE_AND_START_PUBLISH_GUEST = 6095;// 开始嘉宾开麦回复(replyInviteAndStartPublishGuestMsg)
	// [顾客]
	public static final int CHANNEL_V2_REPLY_APPLY_PUBLISH_GUEST = 6092;// 回复嘉宾开麦申请
	// [v主]replyApplyPublishGuestMsg
	public static final int CHANNEL_V2_START_PUBLISH_GUEST = 6093;// 嘉宾开麦
	public static final int CHANNEL_V2_CANCEL_APPLY_PUBLISH_GUEST = 6098;// 取消申请嘉宾开麦(取消连麦)

	public static final int CHANNEL_V2_CLEAR_APPLY_PUBLISH_GUEST = 6099;// 移除请求嘉宾开麦
	public static final int CHANNEL_V2_DROP_PUBLISH_GUEST = 6096;// 关闭嘉宾开麦 [v主](dropGuestPublishMsg)
	public static final int CHANNEL_V2_LIST_APPLY_PUBLISH_GUEST = 6097;// [v主]
	public static final int CHANNEL_V2_DROP_PUBLISH = 6100;// 关闭开麦(dropPublishMsg)
	public static final int CHANNEL_V2_LIST_HEMOTION = 6101;// 取热度表情

	public static final int CHANNEL_V2_SEND_HEMOTION_CODE = 6102;// 发送热度表情
	public static final int CHANNEL_V2_NOTIFY_CODE = 6105;// 通知服务器改变状态

	public static final int CHANNEL_V2_MUTE_PUBLISH_GUEST_CODE = 6104;// 嘉宾禁麦

	public static final int CHANNEL_V2_TOUCH_CODE = 6103;// touch注册客户

	/* -------------------- 以下是使用app-socket -------------------- */
	public static final int APP_SOCKET_CODE = 7007;// 取app-socket地址
	// 取等待队列列表
	public static final int CHANNEL_V3_QUEUE_LIST_CODE = 6115;
	/**
	 * The channel v3 codes fill 6106 to 6129 without gaps, again out of declaration order: 6123
	 * (prepare entry), for example, is declared before 6106 (entry).
	 */
	public static final int CHANNEL_V3_QUEUE_ADD_CODE = 6113;// 申请加入队列
	public static final int CHANNEL_V3_QUEUE_DEL_CODE = 6114;// 拒绝入麦邀请,主动断线放弃上麦,删除队列(需管理员权限)
	public static final int CHANNEL_V3_GUEST_PUB_PREPARE_CODE = 6109;// 嘉宾开麦排他
	public static final int CHANNEL_V3_GUEST_PUB_DROP_CODE = 6110;// 关闭嘉宾开麦(由申请者进行调用)
	public static final int CHANNEL_V3_GUEST_PUB_FORBID_CODE = 6111;// 关闭/开启 所有嘉宾申请中或开麦中人员
	public static final int CHANNEL_V3_GUEST_PUB_MUTE_CODE = 6112;// 设置 所有嘉宾申请中或开麦中麦权限
	public static final int CHANNEL_V3_VALUE_CODE = 6108;// 请求丽人值信息
	public static final int CHANNEL_V3_PREPARE_ENTRY_CODE = 6123;// 进入聊天室预处理(前置)
	public static final int CHANNEL_V3_ENTRY_CODE = 6106;// 进入聊天室
	public static final int CHANNEL_V3_EXIT_CODE = 6107;// 退出聊天室
	public static final int CHANNEL_V3_VISITOR_MANAGE_CODE = 6124;// 当前房间中管理人员的获取
	/**
	 * This differs from CHANNEL_V2_TOUCH_CODE (6103), even though both URL constants resolve to
	 * the same channel_v3.visitorTouch command, so the two touch requests keep separate codes.
	 */
	public static final int CHANNEL_V3_VISITOR_TOUCH_CODE = 6127;// touch注册顾客信息
	public static final int CHANNEL_V3_VISITOR_KICK_CODE = 6126;// 踢人
	public static final int CHANNEL_V3_VISITOR_FORBID_CODE = 6125;// 禁言(管理员)/解禁(非管理员)
	public static final int CHANNEL_V3_VISITOR_SET_ADMIN_CODE = 6128;// 设置/取消管理员
	public static final int CHANNEL_V3_TEMPLATE_SET_CODE = 6122;// 设置聊天室模板
	public static final int CHANNEL_V3_TEMPLATE_LIST_CODE = 6121;// 模板设定的相关动态信息
	public static final int CHANNEL_V3_PUB_MESSAGE_CODE = 6120;// 发聊天内容
	public static final int CHANNEL_V3_PUB_DROP_CODE = 6117;// 关闭开麦
	public static final int CHANNEL_V3_PUB_PREPARE_CODE = 6116;// 麦序等待成功对麦序的独占处理
	public static final int CHANNEL_V3_PUB_INVITE_CODE = 6118;// 上麦邀请
	public static final int CHANNEL_V3_PUB_INVITE_REPLY_CODE = 6119;// 上麦邀请回复
	public static final int CHANNEL_V3_PUB_MUTE_CODE = 6129;// 设置全麦禁言

	/** 用户信息 */
	public static final int MOBILE_USER_INFO_CODE = 8000;
	/**
	 * User codes run from 8000 to 8004. MOBILE_USER_INFO_CODE (8000) and USER_INFO_CODE (8004) are
	 * separate codes.
	 */
	public static final int USER_V2_GET_USER_BOX_AND_TITLE = 8001;// 得到头饰和称号
	public static final int USER_V2_SET_USER_BOX_AND_TITLE = 8002;// 设置用户box和称号
	public static final int USER_V2_LIST_USER_BOX = 8003;// 取宝箱的列表
	public static final int USER_INFO_CODE = 8004;// 获取用户信息
}
