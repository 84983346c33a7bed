/*
 * Collects the endpoint addresses for the newer API host. Each constant is HOST followed by a
 * command name, so requests differ only in the value of the cmd query parameter. Every value is a
 * constant expression built from string literals, so Java copies it into each class that reads it,
 * and a change to HOST or a command reaches callers only once they are recompiled. The commands
 * fall into groups by prefix: server check and phone, home and rankings, channel v2 and v3 chat
 * and mic control, and user items.
 */
package os.xiehou360.im.mei.http.request.factory;

/**
 * 这里定义了url
 * 
 */
public interface ExtendIHttpUrl {

	// 拼接于url前面的首部
	public static final String HOST = "http://api-a.example/call.do?cmd=";

	// 检查服务器是否正常
	public static final String LIVE_CHECK_SERVER_URL = HOST + "check.server";

	// 重置注册新手机
	public static final String MOBILE_USER_PHONE_NEW_URL = HOST
			+ "mobileUser.phoneNew";

	// 首页的url
	public static final String HOME_INDEX_V2_MAIN_URL = HOST + "index_v3.main";

	// 获得24小时 top (Top大赢家，魅力Top，最新印象)
	public static final String TOP_V2_GET_24_TOP_URL = HOST + "top_v3.get24Top";
	// 明星排行
	public static final String TOP_V2_GET_FAMOUS_TOP_URL = HOST
			+ "top_v3.famousList";

	/**
	 * Although the name says V2, this constant and several below (send gift, touch) point to
	 * channel_v3 commands. The command suffix, not the constant name, decides which server method
	 * is called.
	 */
	public static final String CHANNEL_V2_SUBSCRIBE_URL = HOST
			+ "channel_v3.subscribe"; // 订阅聊天服务器列表
	public static final String CHANNEL_V2_PUBLISH_URL = HOST
			+ "channel_v2.publish"; // 聊天信息
	public static final String CHANNEL_V2_INVITE_PUBLISH_URL = HOST
			+ "channel_v2.invitePublish"; // 邀请插麦
	/**
	 * The reply command both answers an invitation and starts the publish in one call, so it
	 * follows CHANNEL_V2_INVITE_PUBLISH_URL rather than a separate start call.
	 */
	public static final String CHANNEL_V2_REPLY_INVITE_AND_START_PUBLISH_URL = HOST
			+ "channel_v2.replyInviteAndStartPublish"; // 回复邀请并开始插麦
	public static final String CHANNEL_APPLY_PUBLISH_QUEUE_URL = HOST
			+ "channel_v2.applyPublishQueue"; // 申请排麦
	public static final String CHANNEL_START_PUBLISH_QUEUE_URL = HOST
			+ "channel_v2.startPublishQueue"; // 排麦紧急开麦
	public static final String CHANNEL_V2_INVITE_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.invitePublishGuest"; // 邀请嘉宾开麦
	public static final String CHANNEL_V2_REPLY_INVITE_AND_START_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.replyInviteAndStartPublishGuest"; // 回复邀请并开始嘉宾开麦
	public static final String CHANNEL_V2_APPLY_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.applyPublishGuest"; // 申请嘉宾开麦
	public static final String CHANNEL_V2_REPLY_APPLY_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.replyApplyPublishGuest";// 回复请求嘉宾开麦
	public static final String CHANNEL_V2_START_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.startPublishGuest";// 嘉宾开麦
	public static final String CHANNEL_V2_LIST_APPLY_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.listApplyPublishGuest";// 针对所有在麦和申请嘉宾 的列表获取
	public static final String CHANNEL_V2_CANCEL_APPLY_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.cancelApplyPublishGuest";// 取消请求嘉宾开麦
	public static final String CHANNEL_V2_CLEAR_APPLY_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.clearApplyPublishGuest";// 移除申请嘉宾开麦
	public static final String CHANNEL_V2_DROP_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.dropPublishGuest";// 关闭嘉宾开麦
	public static final String CHANNEL_V2_DROP_PUBLISH_URL = HOST
			+ "channel_v2.dropPublish";// 关闭/结束用戶开麦
	public static final String CHANNEL_V2_LIST_HEMOTION_URL = HOST
			+ "channel_v2.listHemotion";// 取热度表情
	public static final String CHANNEL_V2_CHECK_URL = HOST
			+ "channel_v2.check";// 频道检查

	/**
	 * Entry and exit exist under both channel_v2 and channel_v3 (see CHANNEL_V3_ENTRY_URL and
	 * CHANNEL_V3_EXIT_URL), so choosing the constant chooses the protocol version.
	 */
	public static final String CHANNEL_V2_ENTRY_URL = HOST + "channel_v2.entry"; // 进入聊天室
	public static final String CHANNEL_V2_ENTRY_LITE_URL = HOST
			+ "channel_v2.entryLite";// 进入聊天室Lite
	public static final String CHANNEL_V2_EXIT_URL = HOST + "channel_v2.exit";// 退出聊天室
	public static final String CHANNEL_V2_LIST_GIFT_URL = HOST
			+ "channel_v2.listGift";// 礼物列表
	/**
	 * Named V2 but resolves to channel_v3.sendGift, the same module as
	 * CHANNEL_V3_SEND_GIFT_LOOP_BREAK_URL further down.
	 */
	public static final String CHANNEL_V2_SEND_GIFT_URL = HOST
			+ "channel_v3.sendGift";// 发送礼物
	public static final String CHANNEL_V2_NOTIFY_URL = HOST
			+ "channel_v2.notify";// 通知服务器,切换,折叠聊天窗口状态
	/**
	 * Holds the same string as CHANNEL_V3_VISITOR_TOUCH_URL, so both names reach the one
	 * channel_v3.visitorTouch command.
	 */
	public static final String CHANNEL_V2_TOUCH_URL = HOST
			+ "channel_v3.visitorTouch";// touch注册顾客信息
	public static final String CHANNEL_V2_SEND_HEMOTION_URL = HOST
			+ "channel_v3.sendHemotion";// 发送热度表情
	/**
	 * The final static modifier order makes no difference here. Like every interface field, it is
	 * implicitly public, static and final anyway.
	 */
	public final static String CHANNEL_V2_MUTE_PUBLISH_GUEST_URL = HOST
			+ "channel_v2.mutePublishGuest";

	/*-------------------- 以下是使用app-socket --------------------*/
	public static final String APP_SOCKET_URL = HOST
			+ "mobileMsg.server"; // 取app-socket地址(包括红包频道)
	/**
	 * The queue commands, starting here, all use channel_v3: list, add and delete act on the same
	 * waiting queue, and delete also covers refusing a system invitation.
	 */
	public static final String CHANNEL_V3_QUEUE_LIST_URL = HOST
			+ "channel_v3.queueList"; // 取等待队列列表
	public static final String CHANNEL_V3_QUEUE_ADD_URL = HOST
			+ "channel_v3.queueAdd"; // 申请加入队列
	public static final String CHANNEL_V3_QUEUE_DEL_URL = HOST
			+ "channel_v3.queueDel"; // 拒绝队列中系统发出的入麦邀请，或主动断线放弃上麦，或删除队列(需管理员权限)
	public static final String CHANNEL_V3_GUEST_PUB_PREPARE_URL = HOST
			+ "channel_v3.guestPubPrepare"; // 嘉宾开麦排他
	public static final String CHANNEL_V3_GUEST_PUB_DROP_URL = HOST
			+ "channel_v3.guestPubDrop"; // 关闭嘉宾开麦，由申请者进行调用
	public static final String CHANNEL_V3_GUEST_PUB_FORBID_URL = HOST
			+ "channel_v3.guestPubForbid"; // 关闭/开启 所有嘉宾申请中或开麦中人员
	public static final String CHANNEL_V3_GUEST_PUB_MUTE_URL = HOST
			+ "channel_v3.guestPubMute"; // 设置 所有嘉宾申请中或开麦中麦权限
	public static final String CHANNEL_V3_VALUE_URL = HOST + "channel_v3.value"; // 请求丽人值信息
	/**
	 * Its comment marks it as the preprocessing step before CHANNEL_V3_ENTRY_URL. Nothing in this
	 * interface enforces that order, so callers must issue the two requests in sequence
	 * themselves.
	 */
	public static final String CHANNEL_V3_PREPARE_ENTRY_URL = HOST
			+ "channel_v3.prepareEntry";// 进入聊天室预处理(前置)
	public static final String CHANNEL_V3_ENTRY_URL = HOST + "channel_v3.entry"; // 进入聊天室
	public static final String CHANNEL_V3_EXIT_URL = HOST + "channel_v3.exit"; // 退出聊天室
	public static final String CHANNEL_V3_VISITOR_MANAGE_URL = HOST
			+ "channel_v3.visitorManage"; // 管理权限变更，管理员列表
	public static final String CHANNEL_V3_VISITOR_TOUCH_URL = HOST
			+ "channel_v3.visitorTouch";// touch注册顾客信息
	public static final String CHANNEL_V3_VISITOR_KICK_URL = HOST
			+ "channel_v3.visitorKick";// 踢人
	public static final String CHANNEL_V3_VISITOR_FORBID_URL = HOST
			+ "channel_v3.visitorForbid";// 禁言(管理员)/解禁(非管理员)
	public static final String CHANNEL_V3_VISITOR_SET_ADMIN_URL = HOST
			+ "channel_v3.visitorSetAdmin";// 设置/取消管理员
	public static final String CHANNEL_V3_PUB_MUTE_URL = HOST
			+ "channel_v3.pubMute";// 设置全麦禁言
	/**
	 * According to its comment, this claims the mic slot exclusively once a wait in the queue
	 * above succeeds, which links it to the queue commands.
	 */
	public static final String CHANNEL_V3_PUB_PREPARE_URL = HOST
			+ "channel_v3.pubPrepare";// 麦序等待成功对麦序的独占处理
	public static final String CHANNEL_V3_PUB_DROP_URL = HOST
			+ "channel_v3.pubDrop"; // 关闭开麦
	public static final String CHANNEL_V3_PUB_INVITE_URL = HOST
			+ "channel_v3.pubInvite";// 管理员邀请普通麦上麦
	public static final String CHANNEL_V3_PUB_INVITE_REPLY_URL = HOST
			+ "channel_v3.pubInviteReply";// 上麦邀请回复
	public static final String CHANNEL_V3_PUB_MESSAGE_URL = HOST
			+ "channel_v3.pubMessage";// 发聊天内容
	public static final String CHANNEL_V3_TEMPLATE_LIST_URL = HOST
			+ "channel_v3.templateList";// 模板设定的相关动态信息
	public static final String CHANNEL_V3_TEMPLATE_SET_URL = HOST
			+ "channel_v3.templateSet";// 设置模板相关动态信息

	/**
	 * Channel listing, search, combo break and follow also use channel_v3, while the two index
	 * commands here share the index_v3 prefix with HOME_INDEX_V2_MAIN_URL.
	 */
	public static final String CHANNEL_V3_ALL_CHANNEL_URL = HOST
			+ "channel_v3.allChannel"; // 获取频道列表
	public static final String CHANNEL_V3_SEARCH_CHANNEL_URL = HOST
			+ "channel_v3.search"; // 搜索频道
	public static final String CHANNEL_V3_SEND_GIFT_LOOP_BREAK_URL = HOST
			+ "channel_v3.sendGiftLoopBreak"; // 打断连击
	public static final String INDEX_V3_DYNAMICCONFIG_URL = HOST
			+ "index_v3.dynamicConfig"; // 首页获得banner等信息
	public static final String INDEX_V3_GET_SHARE_URL = HOST
			+ "index_v3.getShareLink"; // 首页获得分享链接信息
	public static final String CHANNEL_V3_FOLLOW_URL = HOST
			+ "channel_v3.follow"; // 关注

	/*------------------ User V3 ------------------*/
	public static final String USER_V2_GET_USER_BOX_AND_TITLE_URL = HOST
			+ "user_v3.getUserBoxAndTitle";
	/**
	 * All three user box and title commands are under user_v3, despite the V2 in their names.
	 */
	public static final String USER_V2_SET_USER_BOX_AND_TITLE_URL = HOST
			+ "user_v3.setUserBoxAndTitle";
	public static final String USER_V2_LIST_USER_BOX_URL = HOST
			+ "user_v3.listUserBox";
	/**
	 * Unlike every other command in this interface, channel.userInfo carries no version suffix.
	 */
	public static final String USER_INFO_URL = HOST + "channel.userInfo";

}
