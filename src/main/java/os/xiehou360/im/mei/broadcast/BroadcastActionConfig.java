/*
 * Central table of broadcast action strings through which the app's screens and services notify
 * each other about unread counts, profile edits, friend and fan lists, chat rooms, chat groups,
 * channels, tree screens and live rooms, as the name segments of the values show. The class holds
 * only public static String fields and no methods. A sender puts one of these values in an
 * Intent's action and a receiver lists the same value in its filter, so the two sides meet only
 * through equal strings. Most values are literals; a few are built from ACTION_PRE when the class
 * is initialized. Many values repeat fields declared in FriendListReceiver, so those copies must
 * stay equal for a broadcast sent under one name to reach a filter built from the other.
 */
package os.xiehou360.im.mei.broadcast;

/**
 * Holds no instance state; every field is static and is read as BroadcastActionConfig.NAME without
 * creating an object. Android matches an intent's action against a filter by exact, case-sensitive
 * string equality, so editing any value here changes which receivers hear it, and a sender still
 * using the old literal stops reaching them.
 */
public class BroadcastActionConfig {

	/**
	 * Prefix joined to a suffix by the derived constants further down, for example ACTION_PRE +
	 * "live_play_finish" gives "com.xiehou.live_play_finish". Because this field is not final,
	 * those joined values are not compile-time constants: they are computed when the class is
	 * initialized, are not inlined into other classes, and cannot be used as case labels when
	 * switching on an action string, unlike the literal constants. Static fields initialize in
	 * textual order, so this declaration must stay above every field that uses it; read before it
	 * is set, it is still null and the result would begin with "null".
	 */
	public static String ACTION_PRE = "com.xiehou.";

	/**
	 * 更新Tab标签红点
	 */
	public static final String ACTION_UNREAD = "com.xiehou.action.unread";

	/**
	 * 更新恋爱神器和私信标签的未读数
	 */
	public static final String ACTION_LIANAI_ME_UNREAD = "com.xiehou.action.lianai_me_unread";

	/**
	 * Tab切换
	 */
	public static final String ACTION_TAB = "com.xiehou.action.tab";

	/**
	 * 注销
	 */
	public static final String ACTION_LOGOUT = "com.xiehou.action.logout";

	/**
	 * 关闭activity
	 */
	public static final String ACTION_ACTIVITY_FINISH = "com.xiehou.action.finish";

	/**
	 * 通知activity签到成功
	 */
	public static final String ACTION_SIGN = "com.xiehou.action.signin";

	/**
	 * 修改备注后通知消息列表、私聊更新备注
	 */
	public static final String ACTION_CHANGE_REMARK = "com.xiehou.action.change_remark";

	/**
	 * 修改基本资料后通知
	 */
	public static final String ACTION_CHANGE_BASICINFO = "com.xiehou.action_change_basicinfo";

	/**
	 * 修改头像后通知消息列表、私聊更新头像
	 */
	public static final String ACTION_CHANGE_HEAD = "com.xiehou.action.changehead";

	/**
	 * 新增关注
	 */
	public static final String ACTION_ADD_FRIEND = "com.xiehou.action.friendlist.addconcerns";

	/**
	 * 删除关注
	 */
	public static final String ACTION_DELETE_FRIEND = "com.xiehou.action.friendlist.deleteconcerns";

	/**
	 * 新增粉丝
	 */
	public static final String ACTION_ADD_FANS = "com.xiehou.action.friendlist.addfans";

	/**
	 * 删除粉丝
	 */
	public static final String ACTION_DELETE_FANS = "com.xiehou.action.friendlist.deletefans";

	/**
	 * 显示粉丝页面
	 */
	public static final String ACTION_SHOW_FANS = "com.xiehou.action.friendlist.showfans";

	/**
	 * 照片数量改变通知
	 */
	public static final String ACTION_PHOTO_COUNT = "com.xiehou.action.photocount";

	/**
	 * 修改壁纸通知
	 */
	public static final String ACTION_CHANGE_WALLPAPER = "com.xiehou.action.change_wallpaper";

	/**
	 * 修改魅力等级财富等级通知
	 */
	public static final String ACTION_CHANGE_CHARM_RICH = "com.xiehou.action.change_charm_rich";

	/**
	 * 修改点赞通知
	 */
	public static final String ACTION_CHANGE_PRAISE = "com.xiehou.action.change_praise";

	/**
	 * 修改礼物数量通知
	 */
	public static final String ACTION_CHANGE_GIFT = "com.xiehou.action.change_gift";

	/**
	 * 通知更新任务列表
	 */
	public static final String ACTION_TASK_CHANGE = "com.xiehou.action.task_change";

	/**
	 * 通知更新恋爱神器
	 */
	public static final String ACTION_MORA_DATA = "com.xiehou.action.mora_data";

	/**
	 * 通知更新恋爱神器
	 */
	public static final String ACTION_MORA_MESSAGE_CHANGE = "com.xiehou.action.mora_message_change";

	/**
	 * 通知修改信息
	 */
	public static final String ACTION_ME_CHANGE_DATA = "com.xiehou.action.me.change_data";

	/**
	 * 通知修改信息
	 */
	public static final String ACTION_ME_CHANGE_DATA_TOPIC_DIAMIC = "com.xiehou.action.me.change_data.topic_diamic";

	/**
	 * 通知修改信息
	 */
	public static final String ACTION_ME_CHANGE_TALK_DATA = "com.xiehou.action.me.change_talk_data";

	/**
	 * 通知更新信息
	 */
	public static final String ACTION_ME_CHANGE_DATA_TOTAL = "com.xiehou.action.me.change_data_total";

	/**
	 * 更改夫妻会社和聊聊的未读总数
	 */
	public static final String ACTION_LIANAI_CHANGE_DATA_TOTAL = "com.xiehou.action.lianai.change_data_total";

	/**
	 * 通知修改信息pk
	 */
	public static final String ACTION_ME_CHANGE_DATA_PK = "com.xiehou.action.me.change_data.pk.action";

	/**
	 * 聊聊时的个人信息数据改变
	 */
	public static final String ACTION_PERSONAL_TALK_CHANGE = "com.xiehou.action.personal_talk_change";

	/**
	 * 收到送礼消息的广播 美丽程度
	 */
	public static final String ACTION_GIFT_SEND = "com.xiehou.gift_send";

	/**
	 * 收到送礼GIF广播 美妖程度
	 */
	public static final String ACTION_GIF_ANIMATION = "com.xiehou.gift_animation";

	/**
	 * 心跳连接成功后发送的消息广播
	 */
	public static final String ACTION_HEART_BEAT_MESSAGE = "com.xiehou.action.heartbeat_message";

	/**
	 * 显示动画
	 */
	public static final String ACTION_BROADCAST_SHOW_ANIMATION = "com.xiehou.broadcast.show_animation";

	/**
	 * 发送夫妻会社的表白信
	 */
	public static final String ACTION_SEND_LOVEDECLARATION = "com.xiehou.action.send.lovedeclaration";
	/**
	 * Like the next three constants, a plain literal with no description of its own; Android has
	 * no wildcard matching on actions, so a filter that should hear several of these send and
	 * delete actions must list each one separately.
	 */
	public static final String ACTION_SEND_LOVEDIARY = "com.xiehou.action.send.lovediary";
	/**
	 * The value ends in "blessing" while the field name ends in BLESS, so an action string rebuilt
	 * from the field name would not match; reference the field instead of retyping the value.
	 */
	public static final String ACTION_SEND_BLESS = "com.xiehou.action.send.blessing";
	/**
	 * The delete counterpart of ACTION_SEND_BLESS, yet a separate string, so a screen that reacts
	 * both to adding and to removing must register for both actions.
	 */
	public static final String ACTION_DELETE_BLESS = "com.xiehou.action.delete.blessing";
	/**
	 * The value keeps a capital C in "marryComment"; since action matching is case-sensitive, an
	 * intent carrying the same text in lower case would not reach a filter built from this field.
	 */
	public static final String ACTION_SEND_MARRYCOMMENT = "com.xiehou.action.send.marryComment";

	/**
	 * 发送夫妻会社的礼物
	 */
	public static final String ACTION_MARRY_GIFT = "com.xiehou.action.send.marrygift";
	/**
	 * 发送夫妻会社的收到多个礼物
	 */
	public static final String ACTION_MARRY_ADD_GIFT = "com.xiehou.action.marry.add_gift";

	/**
	 * 改变夫妻会社婚礼爱情誓言
	 */
	public static final String ACTION_MARRY_BACKGROUND_CHANGE = "com.xiehou.action.marryMarried.background_change";

	/**
	 * 成功后根据这个更新收藏列表
	 */
	public static final String ACTION_DELETE_LOVE_DIARY = "com.xiehou.action.delete_love_diary";

	/**
	 * 夫妻会社恋爱日记刷新
	 */
	public static final String ACTION_MARRY_LOVE_DIARY_FRESH = "com.xiehou.marry.love_diary_fresh";

	/**
	 * 聊聊消息界面发表成功后，用于刷新数据
	 */
	public static final String ACTION_TALK_FRESH = "com.xiehou.action.talk_fresh";

	/**
	 * 聊聊消息分享到其他平台成功后
	 */
	public static final String ACTION_TALK_SHARE = "com.xiehou.action.talk_share";

	/**
	 * 拜师关闭新分页
	 */
	public static final String ACTION_DELETE_DISCIPLE = "com.xiehou.action.delete_disciple";

	/**
	 * 更新私信界面未读数据
	 */
	public static final String ACTION_DYNAMIC_UNREAD = "com.xiehou.action.dynamic_unread";

	/**
	 * Unlike most neighbours, the value has no ".action." segment; nothing is derived from the
	 * field name, so senders and receivers must use this exact string, which is easiest to keep
	 * right by always referring to the field.
	 */
	public static final String ACTION_XIEHOU_CHANGE_CITY = "com.xiehou.change_city";

	/**
	 * 夫妻会社(
	 * 正处于恋爱阶段)用于更新未申请结婚的状态的时候，关闭自己或者重新申请结婚后关闭我接受的求婚的状态和相应的更新数据
	 */
	public static final String ACTION_MARRY_DATA_CHANGE = "com.xiehou.marry.data_change";

	/**
	 * 夫妻会社(申请结婚成功能返回的事件)
	 */
	public static final String ACTION_MARRY_GET_MARRIED = "com.xiehou.marry.get_married";

	/**
	 * 夫妻会社(订婚，回执信息 更新数据)
	 */
	public static final String ACTION_MARRY_WEDDING_BEGIN = "com.xiehou.marry.wedding_begin";
	/**
	 * 夫妻会社(回执信息 更新列表)
	 */
	public static final String ACTION_MARRY_ADD_CERTIFICATE = "com.xiehou.marry.add_certificate";
	/**
	 * 夫妻会社(回贺信信息 更新数据)
	 */
	public static final String ACTION_MARRY_BLESS_COUNT = "com.xiehou.marry.bless_count";
	/**
	 * 夫妻会社(回贺信息 更新列表)
	 */
	public static final String ACTION_MARRY_ADD_LOVEINDENTIFY = "com.xiehou.marry.add_loveindentify";
	/**
	 * 夫妻会社(情侣广场 更新列表)
	 */
	public static final String ACTION_PUBLISH_LOVELOVE_SUCCESS = "com.xiehou.publish.lovelove.success";
	/**
	 * 夫妻会社 更新数据
	 */
	public static final String ACTION_RELATION_FRESH_DATA = "com.xiehou.action.relation_fresh";

	/**
	 * 拜师 更新页
	 */
	public static final String ACTION_MASTER_DATA_CHANGE = "com.xiehou.master.data_change";

	/**
	 * 登录验证
	 */
	public static final String ACTION_LOGIN_AUTH = "com.xiehou.login_auth";
	/**
	 * Paired by name with ACTION_LOGIN_AUTH just above but not built from it: the two are separate
	 * literals, so changing one leaves the other as it is, and a filter that lists only one of
	 * them does not receive intents sent with the other.
	 */
	public static final String ACTION_LOGIN_AUTH_EXIT = "com.xiehou.login_auth_exit";
	/**
	 * 性别验证
	 */
	public static final String ACTION_USERINFO_CHANGE_AUTH = "com.xiehou.action.userinfo.change_auth";
	/**
	 * 头像删除
	 */
	public static final String ACTION_USERINFO_ALBUM_DRAG = "com.xiehou.action.userinfo.album_drag";

	/**
	 * 头像删除到提示图更换
	 */
	public static final String ACTION_USERINFO_ALBUM_DRAG_PAGE = "com.xiehou.action.userinfo.album_drag_page";

	/**
	 * 头像更换
	 */
	public static final String ACTION_USERINFO_CHANGE_ALBUM = "com.xiehou.action.userinfo.change_album";

	/**
	 * 评论背景图片
	 */
	public static final String ACTION_USERINFO_TALK_CHANGE = "com.xiehou.action.userinfo.talk_change";

	/**
	 * 黑名单添加
	 */
	public static final String ACTION_USERINFO_ADD_BLACK = "com.xiehou.action.userinfo.add_black";

	/**
	 * 黑名单移除
	 */
	public static final String ACTION_USERINFO_REMOVE_BLACK = "com.xiehou.action.userinfo.remove_black";

	/**
	 * 个人信息中交友标签
	 */
	public static final String ACTION_USERINFO_CHANGE_LABEL = "com.xiehou.userinfo_change_label";

	/**
	 * 个人信息语音
	 */
	public static final String ACTION_USERINFO_CHANGE_VOICE = "com.xiehou.action.userinfo.change_voice";

	/**
	 * 改变排行页面自己的数据
	 */
	public static final String ACTION_RANK_PERSONALINFO = "com.xiehou.action.rank_personalinfo";
	/**
	 * 改变留言板
	 */
	public static final String ACTION_MESSAGE_LIST = "com.xiehou.action.message_list";
	/**
	 * 更改动态视屏试试录制
	 */
	public static final String ACTION_MORRA_MAIN_FRESH = "com.xiehou.morra.main_fresh";
	/**
	 * 接收极光推送消息
	 */
	public static final String ACTION_MESSAGE_MORRA_SEND = "com.xiehou.message.morra_send";
	/**
	 * 私信礼物页面未读消息改变
	 */
	public static final String ACTION_MESSAGE_TALK_UNREAD_CHANGE = "com.xiehou.talk_unread_change";

	/**
	 * 消息中与我相关的联系人
	 */
	public static final String ACTION_MESSAGE_CONTACTS_ME = "com.xiehou.message.contacts_me";

	/**
	 * 获取聊天室消息
	 */
	public static final String ACTION_CHATROOM_MESSAGE = "com.xiehou.chatroom.messsage";
	/**
	 * 获取聊天室消息状态变化
	 */
	public static final String ACTION_CHATROOM_MESSAGE_STATE = "com.xiehou.chatroom.message_state";
	/**
	 * 获取聊天室消息
	 */
	public static final String ACTION_CHATROOM_MESSAGE_CONTACTS = "com.xiehou.chatroom.message_contacts";
	/**
	 * 更新聊天室消息
	 */
	public static final String ACTION_CHATROOM_MESSAGE_UPDATE = "com.xiehou.chatroom.message_update";
	/**
	 * 获取群组消息
	 */
	public static final String ACTION_CHATGROUP_MESSAGE = "com.xiehou.chatgroup.messsage";
	/**
	 * 获取群组消息状态变化
	 */
	public static final String ACTION_CHATGROUP_MESSAGE_STATE = "com.xiehou.chatgroup.message_state";
	/**
	 * 改变群组中群成员个数
	 */
	public static final String ACTION_CHATGROUP_COUNT_CHANGE = "com.xiehou.chatgroup.count_change";
	/**
	 * 私聊通知
	 */
	public static final String ACTION_CHAT_TWO_NOTICE = "com.xiehou.chat.two_notice";
	/**
	 * 更新广场
	 */
	public static final String ACTION_DASHEN_PUBLISH = "com.xiehou.action.dashen_publish";
	/**
	 * 生命值设置成功后更改UI状态
	 */
	public static final String ACTION_TREE_FERTILIZE_SELF = "com.xiehou.tree.fertilize_self";
	/**
	 * TA的树生命值设置成功后更改UI状态
	 */
	public static final String ACTION_TREE_FERTILIZE_OTHER = "com.xiehou.tree.fertilize_other";

	/**
	 * 梦想值设置成功后更改UI状态
	 */
	public static final String ACTION_TREE_REVIVE_SELF = "com.xiehou.tree.revive_self";
	/**
	 * TA的树梦想值设置成功后更改UI状态
	 */
	public static final String ACTION_TREE_BUY_HEALTH_SOLUTION_OTHER = "com.xiehou.tree.buy.healt_solution_other";
	/**
	 * 道具礼物设置成功后更改UI状态
	 */
	public static final String ACTION_TREE_UPGRADE = "com.xiehou.tree.upgrade";
	/**
	 * TA的树礼物设置成功后更改UI状态
	 */
	public static final String ACTION_TREE_BUY_HEALTH_SOLUTION = "com.xiehou.tree.buy.healt_solution";
	/**
	 * 树屋留言板更新
	 */
	public static final String ACTION_TREE_MESSAGE_RECORD = "com.xiehou.tree.message_record";

	/**
	 * 爱情兑换
	 */
	public static final String ACTION_TREE_EXCHANGE_LOVE = "com.xiehou.tree.exchange_love";
	/**
	 * 成熟兑换
	 */
	public static final String ACTION_TREE_EXCHANGE_FRUIT = "com.xiehou.tree.exchange_fruit";

	/**
	 * 关闭树屋界面
	 */
	public static final String ACTION_TREE_FINISH = "com.xiehou.tree.finish";
	/**
	 * 获取树的信息
	 */
	public static final String ACTION_TREE_GET_TREEINFO = "com.xiehou.tree.get_treeinfo";
	/**
	 * 关闭树列表界面
	 */
	public static final String ACTION_TREE_LIST_FINISH = "com.xiehou.tree.list.finish";

	/**
	 * 更改更多红点以及精彩会社和恋爱神器之间的红点说明
	 */
	public static final String ACTION_UNREAD_NOTIFICATION = "com.xiehou.action.unread_notification";
	/**
	 * 修改过聊聊后重新获取数据
	 */
	public static final String ACTION_CHANGE_CHAT_BACKGROUND = "com.xiehou.change.chat_background";
	/**
	 * This and the next two constants are literals under the same "com.xiehou.chatgroup." prefix
	 * as the chat group actions declared earlier; sharing a prefix has no effect on matching, each
	 * still needs its own filter entry.
	 */
	public static final String ACTION_CHATGROUP_QUIT = "com.xiehou.chatgroup.quit";
	/**
	 * The dots inside "setting.success" mean nothing to Android, which compares the whole action
	 * string, so this value is unrelated to any action that merely starts the same way.
	 */
	public static final String ACTION_CHATGROUP_SETTING_SUCCESS = "com.xiehou.chatgroup.setting.success";
	/**
	 * Another whole-string action; a receiver for chat group quits or setting changes does not
	 * receive this one unless it also lists it.
	 */
	public static final String ACTION_CHATGROUP_PUBLISH_ANNOUNCEMENT = "com.xiehou.chatgroup.publish.announcement";
	/**
	 * 绑定手机
	 */
	public static final String ACTION_BIND_PHONE = "com.xiehou.bind_phone";

	/**
	 * 跳转了白色界面后需要关闭mainactivity全部的activity如聊聊详情 个人信息
	 */
	public static final String ACTION_BROADCAST_MODE = "com.xiehou.action.broadcast_mode";

	/**
	 * 发表新的聊聊后刷新自己的聊聊列表
	 */
	public static final String ACTION_PUBLISH_TALK_SUCCESS = "com.xiehou.publish.talk.success";
	/**
	 * 发表新的聊聊后刷新自己的聊聊列表
	 */
	public static final String ACTION_PUBLISH_TALK_SUCCESS_TOPIC = "com.xiehou.publish.talk.success.topic";
	/**
	 * 发表新的聊聊后刷新自己的聊聊列表
	 */
	public static final String ACTION_PUBLISH_TALK_SUCCESS_MINE = "com.xiehou.publish.talk.success.mine";

	/**
	 * 分享成功后
	 */
	public static final String ACTION_SHARE_WECHAT_FINISH = "com.xiehou.share.wechat_finish";
	/**
	 * 未读数更改
	 */
	public static final String ACTION_TALK_UNREAD_COUNT = "com.xiehou.talk.unread_count";
	/**
	 * 聊聊关注更改时
	 */
	public static final String ACTION_TALK_FOLLOW = "com.xiehou.talk.follow";
	/**
	 * 夫妻会社更多打招呼更新未读数
	 */
	public static final String ACTION_MESSGE_GREET_CHANGE = "com.xiehou.message.greet_change";

	/**
	 * 易信获取分享奖励是时候的个人的聊聊未读数
	 */
	public static final String ACTION_UPDATE_SHARE_AWARD = "com.xiehou.update.share_award";

	/**
	 * 无线开花手气不好 免费赠送
	 */
	public static final String ACTION_SEND_FREE_HYDRANGEA_SUCCESS = "com.lianlian.send.free.hydrangea.success";

	/**
	 * 微信登录成功
	 */
	public static final String ACTION_WECHAT_LOGIN_SUCCESS = "com.lianlian.wechatloginsuccess";

	/**
	 * 微信绑定成功
	 */
	public static final String ACTION_WECHAT_BIND_SUCCESS = "com.lianlian.wechatbindsuccess";

	/**
	 * 微信购买道具成功
	 */
	public static final String ACTION_BUY_PROP_WECHAT_SUCCESS = "com.xiehou.buyprop.wechat_success";

	/**
	 * 购买VIP
	 */
	public static final String ACTION_VIP_BUY = "com.xiehou.vip.buy";

	/**
	 * 广播更新消息中的聊天室数据
	 */
	public static final String ACTION_CHANNEL_MESSAGE = "com.xiehou.channel.messsage";

	/**
	 * 删除了加入申请
	 */
	public static final String ACTION_CHANNEL_INFO_UPDATE = "com.xiehou.channel.info.update";

	/**
	 * 群直播信息
	 */
	public static final String ACTION_CHANNEL_PLAY_STATE = "com.xiehou.channel.play.state.update";

	/**
	 * 群主设置某个脸表请
	 */
	public static final String ACTION_CHANNEL_GUEST_APPLY = "com.xiehou.channel.guest_apply";

	/**
	 * 群恋心列表选择哪一个 群id改变
	 */
	public static final String ACTION_CHANNEL_CREATE_STATE = "com.xiehou.channel.create.state";

	/**
	 * 我加入的群中我关注的人更新
	 */
	public static final String ACTION_CHANNEL_ATTENDED_UPDATE = "com.xiehou.channel.attended.update";

	/**
	 * 退出群信息
	 */
	public static final String ACTION_CHANNEL_EXIT = "com.xiehou.channel.exit";

	/**
	 * 群聊天室主界面数据更新
	 */
	public static final String ACTION_CHANNEL_DATA_UPDATE = "com.xiehou.channel.main_data.update";

	/**
	 * 群聊天室返回机制
	 */
	public static final String ACTION_CHANNEL_CLOSE_FLOAT = "com.xiehou.channel.close.float";

	/**
	 * 群聊天室头像点赞取消飞行恋心
	 */
	public static final String ACTION_CHANNEL_CONFRIM_MESSAGE = "com.xiehou.channel.confirm.messsage";

	/**
	 * 群聊天室关闭飞行点赞，飞行动画
	 */
	public static final String ACTION_CHANNEL_SEND_HEMOTION = "com.xiehou.channel.send.hemotion";

	/**
	 * 群聊天室Setting群信息更改
	 */
	public static final String ACTION_CHANNEL_CHANGE_INFO = "com.xiehou.channel.change.info";

	/**
	 * 群聊天室@我的消息
	 */
	public static final String ACTION_CHANNEL_MESSAGE_AT_ME = "com.xiehou.channel.messsage_at_me";

	/**
	 * 群聊天室投递消息状态更改
	 */
	public static final String ACTION_CHANNEL_MESSAGE_STATE = "com.xiehou.channel.message_state";

	/**
	 * 新的神秘人
	 */
	public static final String ACTION_BROADCAST_NEW_GOD = "com.xiehou.broadcast.new_god";

	/**
	 * 神秘人计时开始
	 */
	public static final String ACTION_MANITO_TIME_START = "com.xiehou.manito_time_start";

	/**
	 * 清空联系人
	 */
	public static final String ACTION_BROADCAST_CONTACT_CLEAR = "com.xiehou.broadcast.contact.clear";

	/**
	 * 游戏消息提醒
	 */
	public static final String ACTION_GAME_SYSTEM_MESSAGE_COUNT = "com.xiehou.game.system_message.count";

	/**
	 * 游戏消息提醒
	 */
	public static final String ACTION_GAME_SYSTEM_MESSAGE = "com.xiehou.game_system_message";

	/**
	 * 表情加载与更换
	 */
	public static final String ACTION_FACE_CHANGE_LOAD = "com.xiehou.face_load";
	/**
	 * A different string from ACTION_FACE_CHANGE_LOAD just above despite the similar name, so a
	 * receiver that must react both to loading and to changing has to list both actions in its
	 * filter.
	 */
	public static final String ACTION_FACE_CHANGE_MAIN = "com.xiehou.face_change";

	/**
	 * 更新我获得的奖项
	 */
	public static final String ACTION_AWARD_LIST = "com.xiehou.award_list";

	/**
	 * 直播系统警告
	 */
	public static final String ACTION_LIVE_SYSTEM_WARNING = "com.xiehou.action.live_system_warning";

	/**
	 * 结束直播房间观看
	 */
	public static final String ACTION_LIVE_PLAY_FINISH = BroadcastActionConfig.ACTION_PRE + "live_play_finish";

	/**
	 * 结束回看
	 */
	public static final String ACTION_LIVE_REPLAY_FINISH = BroadcastActionConfig.ACTION_PRE + "live_replay_finish";

	/**
	 * 等级升级或者降低 只是改变数据
	 */
	public static String ACTION_LEVEL_NOTICE = BroadcastActionConfig.ACTION_PRE + "level_notice";

	/**
	 * 聊聊关注更改取消直播，只取消聊聊列表直播状态
	 */
	public static final String ACTION_ATTEND_UNFOLLOW = BroadcastActionConfig.ACTION_PRE + "attend_unfollow";
	
	/**
	 * 夜间模式
	 */
	public static final String ACTION_NIGHT_MODE_CHANGE = "com.xiehou.nightmode.change";
	
	/**
	 * 关闭连续送礼
	 */
	public static final String ACTION_INTEGRAL_DETAIL_CLOSE = "com.xiehou.integral_detail_close";
	
	/**
	 * 跳转到我的金币TitleActivity中的我的金币
	 */
	public static final String ACTION_SQUARE_EXIST = "com.xiehou.square.exist";
	/**
	 * 直播间消息
	 */
	public static final String ACTION_LIVE_ROOM_MESSAGE = BroadcastActionConfig.ACTION_PRE+"liveroom_message";
}
