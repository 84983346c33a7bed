/*
 * Gives each kind of client request a fixed int code so callers can tag requests and branch on
 * them. The codes are interface fields, so they are implicitly public static final compile-time
 * constants and can serve as switch case labels. Java copies such constants into each class that
 * uses them, so changing a value only takes effect in callers that are recompiled. Codes fall into
 * numeric bands by feature, for example the 1000s for login, the 1300s for profile, 6001–6029 for
 * group chat and the 2200s for marriage. Neither the band nor the order of declaration matters to
 * the compiler. There is no state and no call order; the only coupling is that anything keyed by
 * these values treats equal values as one key.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 每个请求incase后面跟着case值，以便于服务端的请求编号的统一
 */
public interface RequestTypeCode {
	/**
	 * ERROR and ERROR_TRADE_TIP sit far above every other code here; the next largest is 21106. So
	 * a range test such as code >= 100000 picks out only these two, and 100001 is unassigned
	 * between them.
	 */
	public final static int ERROR = 100000;
	public final static int ERROR_TRADE_TIP = 100002;

	//首次登陆/注册逻辑
	public final static int LOGIN_COMM = 1001; //常规登陆
	public final static int LOGIN_OTHER = 1002; //第三方登陆
	public final static int CHECK_PHONE = 1003; //检查手机号是否注册
	public final static int CHECK_PHONE_VERTIFY = 1004; //检查手机号的验证码
	public final static int SET_PHONE_PASSWORD = 1005; //设置手机密码
	public final static int LOGIN_FIND_PASSWORD = 1007; //找回密码
	public final static int REGIST_MESSAGE_INFO = 1008;
	public final static int REGIST_MESSAGE_CHECK = 1009;
	public final static int REGIST_FINAL = 1010;
	/**
	 * SET_PHONE_PASSWORD_CHECK (1014) comes before CHANGE_PASSWORD (1012), and the bind codes 1016
	 * and 1015 are also reversed. The order of declaration has no effect; only the values identify
	 * requests.
	 */
	public final static int SET_PHONE_PASSWORD_CHECK = 1014;
	public final static int CHANGE_PASSWORD = 1012; //修改密码
	public final static int BIND_PHONE_CHECK_VERTIFY = 1016;
	public final static int BIND_PHONE_CHECK_PASSWORD = 1015;
	public final static int LOGIN_VERTIFY_CODE_GET = 1013;

	public final static int LOIGN_CHECK_ACCOUNT = 1017; //查询手机之前是否有账号并且从那个平台登陆
	public final static int LOGIN_SHOW = 1018; //启动屏

	/**
	 * JUDE_CHAT_TYPE sits in the 1202–1218 band with the discovery, version, share and chat-state
	 * codes. Reading by value, not by position, gives the band's true members.
	 */
	public final static int JUDE_CHAT_TYPE = 1206; //检查聊天类型
	/**
	 * LABEL_LIST and VIP_USE_CODE both hold 1348. A single switch can use only one of the two
	 * names as a case label, because Java rejects duplicate case values. A map keyed by code keeps
	 * one entry for both.
	 */
	public final static int LABEL_LIST = 1348; //标签列表
	public final static int LABEL_SET = 1347; //标签设置

	public final static int VERSION_CHECK = 1209; //版本更新
	/**
	 * GET_SERVER_CONFIG (1207) is declared after VERSION_CHECK (1209) but fills the gap between
	 * 1206 and 1208 in the 1202–1218 band.
	 */
	public final static int GET_SERVER_CONFIG = 1207;//获取服务器配置信息(声网sdk)
	public final static int CHAT_MARRY_VALUE = 1208;

	public final static int USERINFO_ACCOSTED_INDEX_LIST = 1324;
	public final static int DISCOVERY_LIST = 1203; //发现页接口
	public final static int PERDAY_PICTURE = 1202; //每日一图
	public final static int LOGIN_AWARD_LIST = 1204; //登陆奖励列表
	public final static int LOGIN_AWARD_GET = 1205; //领取登陆奖励
	public final static int VERSION_CHECK_IGNORE = 1210; //版本更新忽略

	public final static int UPDATE_SHARE_AWARD = 1214; //检测分享结果 领取奖励
	public final static int SHARE_LOGINFO = 1212;
	public final static int GET_SHARE_INFO = 1211; //获取分享信息
	public final static int ALARM_NOTICE_REQUEST = 1213;

	/**
	 * LIAN_LIAN_GIFT_CODE (10001) sits next to GAME_CENTER_BANNER_CODE (10000), which is declared
	 * much further down. These are the only two codes in the 10000s.
	 */
	public final static int LIAN_LIAN_GIFT_CODE = 10001;

	public final static int CHAT_STATE_LIST = 1215; //状态聊天状态列表
	public final static int CHAT_STATE_ADD = 1216; //添加状态聊天
	public final static int CHAT_STATE_DELETE = 1217; //删除状态聊天

	public final static int CHAT_TRUTH_GET = 1218; //测试题目获取

	//个人资料相关
	public final static int USERINFO_INFO = 1301; //用户资料
	public final static int USERINFO_EDIT = 1302; //用户资料编辑
	public final static int USERINFO_WALLPAPER_LIST = 1303; //背景列表
	public final static int USERINFO_WALLPAPER_SET = 1304; //背景设置
	public final static int USERPHOTO_DELETE = 1305; //用户相册删除
	public final static int USERPHOTO_SET_HEAD = 1306; //用户相片设置头像
	public final static int USERINFO_REMARK_LIST = 1307; //备注列表
	public final static int USERINFO_REMARK_SET = 1308; //设置备注
	public final static int USERPHOTO_SORT = 1309; //用户相册编辑排序

	public final static int USERPHOTO_PRAISE = 1311; //赞
	public final static int USERPHOTO_ADD_COMMENT = 1312; //添加评论
	public final static int USERPHOTO_REPLY_COMMENT = 1313; //回复评论
	public final static int USERPHOTO_DELETE_COMMENT = 1314;//删除评论
	public final static int USERPHOTO_COMMENT_LIST = 1315; //评论列表
	public final static int USERPHOTO_PRAISE_LIST = 1316;  //赞列表

	public final static int USERINFO_STEALTH_DECTION_LIST = 1317; //隐身侦测列表
	public final static int USERINFO_STEALTH_DECTION_ADD = 1318; //隐身侦测字段增加
	public final static int USERINFO_STEALTH_DECTION_REMOVE = 1319; //隐身侦测字段删除
	public final static int USERINFO_STEALTH_STATE_UPDATE = 1320; //隐身状态设置
	public final static int USERINFO_ACCOSTED_SETTING = 1321;
	public final static int USERINFO_ME_DATA = 1322; //与我相关
	public final static int USERINFO_STEALTH_DATA = 1323; //隐身相关
	public final static int USERINFO_VIPINFO = 1325; //VIP 首页相关的内容
	/**
	 * MARRY_TREE_REPORT is declared among the profile codes, but its value 2274 continues the
	 * marriage album band 2260–2273 at the end of the interface. Code that groups requests by
	 * numeric range will treat it as a marriage request.
	 */
	public final static int MARRY_TREE_REPORT = 2274; //上报默契值

	public final static int USERINFO_UPDATE_ME_LIANAI = 1333; //恋爱宣言

	public final static int USERINFO_AUTH_CANCEN = 1336;
	public final static int USERINFO_DELETE_VOICE = 1337; //删除语音介绍
	public final static int TITLE_DETAIL_INFO = 1338; //勋章/称号 详情

	//个人等级，认证相关
	public final static int LEVEL_DETAIL_INFO = 1339; //获取个人级别的详情
	public final static int LEVEL_TITLE_SET = 1340; //个人称号，勋章，等级设置
	public final static int VIP_MAIN_CODE = 1341; //vip 经单页面
	public final static int VIP_TYPE_CODE = 1342; //特权列表
	public final static int VIP_BUY_LIST_CODE = 1343; //购买列表
	public final static int VIP_BUY_CODE = 1344; //购买
	public final static int CHAT_BACKGROUND_LIST = 1345; //聊天背景列表
	public final static int CHAT_BACKGROUND_SET = 1346; //聊天背景设置

	/**
	 * VIP_USE_CODE repeats LABEL_LIST's 1348. Any dispatch that relies on this value cannot tell
	 * the two requests apart by code alone.
	 */
	public final static int VIP_USE_CODE = 1348; //使用配置处理

	/**
	 * 1328–1335 are declared in mixed order, TITLE_LIST_SELF (1328) last. Together with 1336–1340
	 * above, they fill the title and photo range without gaps.
	 */
	public final static int PHOTO_DETAIL_INFO = 1335;
	public final static int DELETE_IMAGE_COMM = 1334;
	public final static int TITLE_CHANGE_STATUS_MY = 1332;
	public final static int TITLE_LIST_OTHER = 1329;
	public final static int TITLE_DETAIL_SELF = 1330;
	public final static int TITLE_DETAIL_OTHER = 1331;
	public final static int TITLE_LIST_SELF = 1328;

	//黑名单、关注、举报、访客
	public final static int USER_BLACKLIST = 1401;
	public final static int USER_BLACK_REMOVE = 1402;
	public final static int USER_BLACK_ADD = 1403;
	public final static int USER_BLACK_RELATION = 1450;
	public final static int USER_REPORT = 1405;
	public final static int USER_FOLLOW = 1406;
	public final static int USER_UNFOLLOW = 1407;
	public final static int USER_VISIT_LIST = 1408;
	public final static int USER_VISIT_CLEAR = 1409;

	//意见反馈
	public final static int USER_FEEDBACK_LIST = 1501;
	public final static int USER_FEEDBACK_ADD = 1502;
	public final static int USER_FEEDBACK_REPLY = 1503;
	public final static int USER_FEEDBACK_DETAIL = 1504;
	public final static int USER_FEEDBACK_UPDATE = 1505;

	/**
	 * The face codes 2400–2404 overlap the RANK_TOP_*_TYPE codes below. FACE_BUY equals
	 * RANK_TOP_NEAR_TYPE at 2401, and so on up to FACE_DEFAULT and RANK_TOP_ALL_TYPE at 2404. Only
	 * FACE_LIST_MAIN (2400) has a value of its own.
	 */
	public final static int FACE_LIST_MAIN = 2400; //动画表情 首页
	public final static int FACE_BUY = 2401; //动画表情 购买
	public final static int FACE_INFO_DETAIL = 2402; //动画表情 详情
	public final static int FACE_BUY_RECORD = 2403; //动画表情 购买记录
	public final static int FACE_DEFAULT = 2404; //动画表情 默认

	public final static int RANK_TOP_NEAR_TYPE = 2401;//附近排行榜
	public final static int RANK_TOP_NEW_TYPE = 2402;//新人排行榜
	/**
	 * RANK_TOP_TOTAL_TYPE (2403) and RANK_TOP_ALL_TYPE (2404) have the same trailing comment but
	 * different values. Choose between them by value.
	 */
	public final static int RANK_TOP_TOTAL_TYPE = 2403;//总排行榜
	public final static int RANK_TOP_ALL_TYPE = 2404;//总排行榜


	/**
	 * The chart codes 1901–1904 hold the same values as RECHARGE_LIST, RECHARGE_EXCHANGE_BEAN,
	 * RECHARGE_MODE_CARD_LIST and RECHARGE_CARD. Each equal pair is one key to a switch or map.
	 */
	public final static int RANK_TOP_CHARM_TYPE = 1901;//排行榜 魅力榜
	public final static int RANK_TOP_WEALTH_TYPE = 1902;//排行榜 富豪榜
	public final static int RANK_TOP_INTIMATE_TYPE = 1903;//排行榜 亲密榜
	public final static int RANK_TOP_INFO_TYPE = 1904;//排行榜 详情
	/**
	 * RANK_TOP_FAMOUS_CODE (5309) is not in the 1900s with the other charts. It sits one above
	 * LOGIN_FILL_UP_SIGNUP_CODE (5308) at the top of the 5300 band.
	 */
	public final static int RANK_TOP_FAMOUS_CODE = 5309;

	/**
	 * The channel band runs from 6040 to 6087 and also takes in LABEL_LIST_EDIT (6079) and
	 * GAME_SETTING_STATUS (6084). No constant here holds 6066 or 6071–6074.
	 */
	public final static int CHANNEL_CREATE_CODE = 6040;//频道 创建频道
	public final static int CHANNEL_TAG_CODE = 6041;//频道 标签
	public final static int CHANNEL_HOT_CODE = 6042;//频道 热门
	public final static int CHANNEL_FOLLOWED_CODE = 6043;//频道 已关注
	public final static int CHANNEL_SEARCH_CODE = 6044;//频道 搜索
	public final static int CHANNEL_DETAIL_CODE = 6045;//频道 详情
	public final static int CHANNEL_UPDATE_FOLLOW_CODE = 6046;//更新关注
	public final static int CHANNEL_SEND_GIFT_CODE = 6047;//频道 送礼
	public final static int CHANNEL_FORBID_STATE_CODE = 6048;//禁言状态
	public final static int CHANNEL_UPDATE_FORBID_CODE = 6049;//禁言状态更新
	public final static int CHANNEL_PUBLISH_MSG_CODE = 6050;
	public final static int CHANNEL_GET_PUSHLIVE_ADDR_CODE = 6051;
	public final static int CHANNEL_DOWN_LIVE_CODE = 6052;
	public final static int CHANNEL_EXIT_CODE = 6053;
	public final static int CHANNEL_ENTRY_CODE = 6054;
	public final static int CHANNEL_MESSAGE_CODE = 6055;
	public final static int CHANNEL_VISITORS_CODE = 6056;
	public final static int CHANNEL_INVITE_CODE = 6057; //频道邀请
	public final static int CHANNEL_LIVE_CONFIRM_CODE = 6058; //频道 直播确认
	public final static int CHANNEL_TALK_STATE_CODE = 6059; //频道状态检查
	/**
	 * CHANNEL_TALK_SETTING_STATUS_CODE (6060) and CHANNEL__LISTTASK_CODE (6061) equal
	 * PROFIT_GET_INFO_CODE and PROFIT_GET_EXCHANGE_INFO_CODE. So 6060 and 6061 each name two
	 * requests.
	 */
	public final static int CHANNEL_TALK_SETTING_STATUS_CODE = 6060; //频道禁言 闭麦 管理
	public final static int CHANNEL__LISTTASK_CODE = 6061; //频道 上麦任务列表
	public final static int CHANNEL_GIFT_LIST_CODE = 6067; //频道 礼物列表
	public final static int CHANNEL_REPORT_CODE = 6068; //频道 举报
	public final static int CHANNEL_TRADE_CODE = 6069;
	/**
	 * CHANNEL_EDIT_CODE (6081) is declared between 6069 and 6070. With 6080 and 6082–6087 it forms
	 * the upper end of the channel band.
	 */
	public final static int CHANNEL_EDIT_CODE = 6081; //频道管理
	public final static int CHANNEL_LOOP_BREAK_CODE = 6070; //频道 打断一轮问答
	public final static int CHANNEL_CHECK_CODE = 6083; //频道审核
	public final static int CHANNEL_RANK_CODE = 6082; //频道 排行
	public final static int CHANNEL_LIST_PULL_CODE = 6080; //频道 列表拉取
	public final static int CHANNEL_ADD_LIVEQUEUE_CODE = 6085; //频道 加入排队队列
	public final static int CHANNEL_LIST_LIVEQUEUE_CODE = 6086; //频道 展示排队队列
	public final static int CHANNEL_REMOVE_QUEUE_CODE = 6087; //频道 退出排队队列

	/**
	 * The profit codes span 6060–6065, nested inside the channel band. They are declared starting
	 * at 6061 and end with PROFIT_GET_INFO_CODE (6060).
	 */
	public final static int PROFIT_GET_EXCHANGE_INFO_CODE = 6061;//收益 获取兑换信息
	public final static int PROFIT_EXCHANGE_STONE_CODE = 6062;//收益 兑换
	public final static int PROFIT_BIND_WECHAT_CODE = 6063;//收益 绑定微信
	public final static int PROFIT_EXCHANGE_CASH_CODE = 6064;//收益 兑换现金
	public final static int PROFIT_EXCHANGE_HISTORY_CODE = 6065;//收益 兑换记录
	public final static int PROFIT_GET_INFO_CODE = 6060;//获取收益
	public final static int CHANNEL_USER_ROPORT_CODE = 6077;
	public final static int CHANNEL_USERINFO_CODE = 6078;
	/**
	 * LABEL_LIST_EDIT (6079) lies in the channel band and far from LABEL_LIST (1348). A lookup by
	 * number will not find the two together.
	 */
	public final static int LABEL_LIST_EDIT = 6079;


	/**
	 * CHANNEL_FOLLOWED_USERINFO_CODE (6075) and CHANNEL_FOLLOW_TYPE_UPDATE_CODE (6076) fill the
	 * gap before 6077–6079.
	 */
	public final static int CHANNEL_FOLLOWED_USERINFO_CODE = 6075;
	public final static int CHANNEL_FOLLOW_TYPE_UPDATE_CODE = 6076;


	/**
	 * The exchange codes cover 1801–1809 without gaps, though they are declared out of order;
	 * INTEGRAL_CODE_GET_ADDRESS (1804) comes first.
	 */
	public final static int INTEGRAL_CODE_GET_ADDRESS = 1804;//兑换相关 获取地址
	public final static int INTEGRAL_CODE_DETAIL = 1802;//兑换相关 获取详情
	public final static int INTEGRAL_CODE_LIST = 1801;//兑换相关 兑换列表
	public final static int INTEGRAL_CODE_CAN_EXCHANGE = 1803;//兑换相关 可兑换列表
	public final static int INTEGRAL_CODE_EXCHANGE_GOOD = 1805;//兑换相关 兑换可兑换物品
	public final static int INTEGRAL_CODE_ORDER_FORM = 1807;//兑换相关 订单
	public final static int INTEGRAL_CODE_EXCHANGE_BEAN = 1806;//兑换相关 兑换豆
	public final static int INTEGRAL_CODE_SUB_EVALUATION = 1808;//兑换相关 提交评价
	public final static int INTEGRAL_GET_BALANCE = 1809;//兑换相关 获取余额


	/**
	 * The 5300 band holds the shops and details at 5300–5305 and the VIP pages at 5306–5307. It
	 * also holds LOGIN_FILL_UP_SIGNUP_CODE (5308), which by value is not a login code.
	 */
	public final static int SCENCE_CAR_SHOP_CODE = 5300;//座驾商店
	public final static int SCENCE_VIP_SHOP_CODE = 5301;//VIP商店
	public final static int SCENCE_MINE_CODE = 5302;
	public final static int SCENCE_UPDATE_MINE_CODE = 5303;
	public final static int SCENCE_CAR_DETAIL_CODE = 5304;//座驾 详情
	public final static int SCENCE_VIP_DETAIL_CODE = 5305;//VIP 详情
	public final static int VIP_CENTER_NEW_CODE = 5306;
	public final static int VIP_TYPE_NEW_CODE = 5307;
	public final static int LOGIN_FILL_UP_SIGNUP_CODE = 5308;//补充注册信息

	//生日
	public final static int BIRTHDAY_GIFT_LIST_CODE = 5401;
	public final static int BIRTHDAY_GIFT_SEND_CODE = 5402;
	public final static int BIRTHDAY_MY_CODE = 5403;


	/**
	 * 6038–6039 close the 6030–6039 band. That band also holds the hydrangea codes (6030–6032),
	 * CHARM_POINT_LIST_CODE (6033), the wechat codes (6034–6035) and the ball codes (6036–6037).
	 */
	public final static int INDENTITY_AUTH_CODE = 6038;
	public final static int INDENTITY_INFO_CODE = 6039;


	/**
	 * MOBILE_TRADE_CODE (1920) continues the recharge run 1901–1919 below, which makes 1901–1920
	 * one block by value.
	 */
	public final static int MOBILE_TRADE_CODE = 1920;
	public final static int MOBLIE_BALL_RECIVER_INFO_CODE = 6037;
	public final static int MOBILE_BALL_SEND_CODE = 6036;
	public final static int WECHAT_REGISTER_CODE = 6034;
	public final static int WECHAT_LOGIN_CODE = 6035;

	/**
	 * The two upload-token codes are alone in the 7000s.
	 */
	public final static int GET_UPLOAD_TOKEN = 7000;
	public final static int GET_UPLOAD_MSG_TOKEN = 7001;

	public final static int GAME_CENTER_BANNER_CODE = 10000;
	/**
	 * The game codes run 5200–5209 without gaps. GAME_CENTER_BANNER_CODE (10000),
	 * GAME_BOON_REWARD_CODE (5404) and GAME_SETTING_STATUS (6084) fall outside that run.
	 */
	public final static int GAME_LIST_CODE = 5200; //首屏获取游戏列表接口
	public final static int GAME_DETAIL_INFO_CODE = 5201; //获取游戏详细信息
	public final static int GAME_SHARE_URL_CODE = 5202; //游戏分享地址
	public final static int GAME_RECOMMEND_REWARD_CODE = 5203; //游戏分享奖励
	public final static int GAME_RECOMMEND_REWARD_HAS_CODE = 5204; //游戏是否有分享奖励
	public final static int GAME_RECOMMEND_CODE = 5205;//用户推荐游戏列表
	public final static int GAME_OPEN_RECOMMEND_CODE = 5206;//弹出游戏推荐列表语音包
	public final static int GAME_ACTION_RECOMMEND_CODE = 5207;//用户参与活动推荐游戏列表
	public final static int GAME_DOWNLOADED_CODE = 5208;//用户继续下载推荐游戏领取游戏币
	public final static int GAME_GET_AWEARD_CODE = 5209;
	public final static int GAME_BOON_REWARD_CODE = 5404;//用户领取游戏红包
	public final static int GAME_SETTING_STATUS = 6084;
	/**
	 * Together with the gift and prop codes further down, these fill 1601–1614 exactly once each,
	 * from GIFT_LIST (1601) to GIFT_TALK_SEND (1614).
	 */
	public final static int GIFT_ALL = 1606; //所有礼物
	public final static int SUPER_GIFT_LIST = 1602;
	/**
	 * GUESS_MAIN_DATA (2139) and GUESS_CANCEL (2141) surround GUESS_RECORD_LIST (2140), which is
	 * declared lower down.
	 */
	public final static int GUESS_MAIN_DATA = 2139;
	public final static int GUESS_CANCEL = 2141;
	public final static int PROP_GIFT_LIST = 1603;
	public final static int MY_PROP = 1610;
	public final static int PROP_MARKET = 1608;
	public final static int PROP_DETAIL = 1609;
	public final static int USER_NEAR_TYPE = 1613;
	public final static int MODIFY_PROP_STATUS = 1611;
	/**
	 * The recharge codes fill 1901–1919, starting here with RECHARGE_WECHAT_ORDER (1910). Their
	 * first four values are also used by the RANK_TOP chart codes.
	 */
	public final static int RECHARGE_WECHAT_ORDER = 1910;
	public final static int BUY_PROP = 1612;
	public final static int RECHARGE_LIST = 1901;
	public final static int RECHARGE_EXCHANGE_BEAN = 1902;
	public final static int RECHARGE_MODE_CARD_LIST = 1903;
	public final static int RECHARGE_CARD = 1904;
	public final static int RECHARGE_UNICOM_BASICINFO = 1905;
	public final static int RECHARGE_UNICOM_LIST = 1906;
	public final static int RECHARGE_UNICOM_ORDER = 1907;
	public final static int RECHARGE_ALIPAY_ORDER = 1908;
	public final static int RECHARGE_UNIONPAY_ORDER = 1909;
	public final static int RECHANGE_EXCHANGE_BEAN_LIST = 1911;
	public final static int RECHARGE_MY_WEALTH = 1912;
	public final static int RECHARGE_EVENT_CHECK = 1913;
	public final static int RECHARGE_EVENT_LIST = 1914;
	public final static int RECHARGE_EVENT_AWARD = 1915;
	public final static int RECHARGE_MY_BILL = 1916;
	public final static int RECHARGE_MM_LIST = 1917;
	public final static int RECHARGE_MM_ORDER = 1918;
	public final static int RECHARGE_MM_CHECK = 1919;
	public final static int GIFT_LIST = 1601;
	/**
	 * The broadcast codes take 1701–1714. The web-game and auth codes take 1716–1718, and no
	 * constant here holds 1715.
	 */
	public final static int WEB_GAME_IFNO = 1718;
	public final static int GAME_AUTH_INFO = 1716;
	public final static int GAME_AUTH = 1717;
	public final static int NEAR_BROADCAST_UNREAD_COUNT = 1713;
	public final static int NEAR_BROADCAST_LIST_CONTACT = 1712;
	public final static int NEAR_BROADCAST_LIST_BEFORE = 1711;
	public final static int NEAR_BROADCAST_LIST_NOW = 1710;
	public final static int NEAR_BROADCAST_PUBLISH = 1709;
	public final static int NEAR_BROADCAST_ENTER = 1707;
	public final static int BROADCAST_GOD_NEW = 1714;
	public final static int NEAR_BROADCAST_EXIST = 1708;
	public final static int BROADCAST_CHECK = 1705;
	public final static int BROADCAST_FIRST = 1706;
	public final static int BROADCAST_PRAICE_LIST = 1701;
	public final static int BROADCAST_PRAICE_PUBLISH = 1702;
	public final static int BROADCAST_LIST_NOW = 1703;
	public final static int BROADCAST_LIST_BEFORE = 1704;
	public final static int GIFT_SEND = 1604;
	public final static int GIFT_TALK_SEND = 1614;
	public final static int GIFT_NEW = 1605;
	public final static int GIFT_RANK = 1607;

	public final static int CHARM_POINT_LIST_CODE = 6033;

	public final static int HYDRANGEA_LIST = 6030; //绣球
	public final static int HYDRANGEA_SEND = 6031; //绣球赠送
	public final static int HYDRANGEA_HISTORY = 6032; //绣球赠送记录

	//群聊
	public final static int CHAT_GROUP_CREATE_CHECK = 6001;
	public final static int CHAT_GROUP_CREATE = 6002;
	public final static int CHAT_GROUP_LIST = 6003;
	public final static int CHAT_GROUP_SEND_GIFT = 6004;
	public final static int CHAT_GROUP_BRIBERY_MONEY_LIST = 6005;
	public final static int CHAT_GROUP_BRIBERY_MONEY_ORDER_WECHAT = 6006;
	public final static int CHAT_GROUP_BRIBERY_MONEY_RECEIVE = 6007;
	public final static int CHAT_GROUP_SET_MAIN = 6008;
	public final static int CHAT_GROUP_SET_NAME = 6009;
	public final static int CHAT_GROUP_MEMBER_LIST = 6010;
	public final static int CHAT_GROUP_MEMBER_ADD = 6011;
	public final static int CHAT_GROUP_MEMBER_REMOVE = 6012;
	public final static int CHAT_GROUP_SET_NICK = 6013;
	public final static int CHAT_GROUP_ANNOUNCEMENT = 6014;
	public final static int CHAT_GROUP_TRANSFER = 6015;
	public final static int CHAT_GROUP_UPGRADE = 6016;
	public final static int CHAT_GROUP_MESSAGE_LIST = 6017;
	public final static int CHAT_GROUP_MESSAGE_LIST_BEFORE = 6018;
	public final static int CHAT_GROUP_MESSAGE_LIST_NEW = 6019;
	public final static int CHAT_GROUP_MESSAGE_NOTICE_SET = 6020;
	public final static int CHAT_GROUP_MESSAGE_TOP_SET = 6021;
	public final static int CHAT_GROUP_MESSAGE_QUIT = 6022;
	public final static int CHAT_GROUP_USERINFO = 6023;
	public final static int CHAT_GROUP_BRIBERY_MONEY_DETAIL_LIST = 6024;
	public final static int CHAT_GROUP_BRIBERY_MONEY_ORDER_ALIPAY = 6025;
	public final static int CHAT_GROUP_ANNOUNCEMENT_INFO = 6026;
	public final static int CHAT_GROUP_HEAD = 6027;
	public final static int CHAT_GROUP_BRIBERY_MONEY_CHECK = 6028;
	public final static int CHAT_GROUP_MESSAGE_STATE_LIST = 6029;

	//说说
	public final static int TALK_GET_NEW_CODE = 5050;
	public final static int TALK_PUBLISH_NEW_CODE = 5051;
	public final static int TALK_GET_ANOYOUS_NEW_CODE = 5052;
	public final static int TALK_PUBLISH_COMMENT_NEW_CODE = 5053;
	public final static int TALK_GET_COMMENT_NEW_CODE = 5054;
	public final static int TALK_GET_UNREAD_COUNT_NEW_CODE = 5055;
	public final static int TALK_ATTENT_NEW_CODE = 5056;
	public final static int TALK_GET_DETAIL_NEW_CODE = 5057;
	public final static int TALK_DELETE_COMMENT_NEW_CODE = 5058;
	public final static int TALK_DELETE_NEW_CODE = 5059;
	public final static int TALK_SEE_OWNER_NEW_CODE = 5060;
	public final static int TALK_ATTEND_HAS_NEW_CODE = 5061;
	public final static int TALK_GET_BY_UID_NEW_CODE = 5062;
	public final static int TALK_GET_PL_BY_I_NEW_CODE = 5063;
	public final static int TALK_GET_PL_BY_PAGENUM_NEW_CODE = 5064;
	public final static int TALK_DEL_LABEL_NEW_CODE = 5065;
	public final static int TALK_ADD_LABEL_NEW_CODE = 5066;
	public final static int TALK_SORT_LABEL_NEW_CODE = 5067;
	public final static int TALK_SEARCH_LABEL_NEW_CODE = 5068;
	public final static int TALK_GET_AWARD_INFO_NEW_CODE = 5069;
	public final static int TALK_DO_AWARD_NEW_CODE = 5070;
	public final static int TALK_GET_AWARD_LIST_NEW_CODE = 5071;
	public final static int TALE_GET_USR_LABEL_NEW_CODE = 5072;
	public final static int TALE_GET_HOT_LABEL_NEW_CODE = 5073;
	public final static int TALK_GET_NOTICE_NUM_NEW_CODE = 5074;
	public final static int TALK_ADD_LIKE_NEW_CODE = 5075;
	public final static int TALK_ADD_LIKE_PL_NEW_CODE = 5076;
	public final static int TALK_GET_BY_LABEL_NEW_CODE = 5077;
	public final static int TALK_REPORT_NEW_CODE = 5078;
	public final static int TALK_REPORT_PL_NEW_CODE = 5079;
	public final static int TALK_DETAIL_FROM_MSG_NEW_CODE = 5080;

	/**
	 * GUESS_TYPE_OPERATE (2101) equals MASTER_MAIN_DATA, and GUESS_TYPE_LIST (2102) has no equal.
	 * The other GUESS_TYPE_HAND codes below share 2103–2105 and 2107–2108 with master codes.
	 */
	public final static int GUESS_TYPE_LIST = 2102; //竞猜类型列表
	public final static int GUESS_TYPE_OPERATE = 2101; //参加竞猜列表

	public final static int GUESS_TYPE_HAND_DETAIL = 2104; //参加盘主详情
	public final static int GUESS_RECORD_LIST = 2140; //竞猜记录列表


	//冲关类数据接口
	public final static int GUESS_TYPE_HAND_LIST = 2103; //参加竞猜
	public final static int GUESS_TYPE_HAND_CHANGE = 2106; //更换盘口
	public final static int GUESS_TYPE_HAND_GETURL = 2108; //领取直播链接信息
	public final static int GUESS_TYPE_HAND_SELF = 2105; //盘口详情
	public final static int GUESS_TYPE_HAND_BUY = 2107; //购买赛事资格

	//相亲类接口
	public final static int CONTACT_FRIEND = 8000; //相亲调控页面
	public final static int CONTACT_FANS = 8001; //粉丝列表
	public final static int CONTACT_CONCER = 8002; //已经关注
	public final static int CONTACT_ADD_CONCER = 8003; //关注
	public final static int CONTACT_CANCEL_CONCER = 8004; //取消关注
	public final static int CONTACT_SELF_INVITE = 8005; //编辑邀请资料
	public final static int CONTACT_INVITE = 8006; //资料邀请

	/**
	 * Master codes mostly run 2101–2122, but no master constant holds 2102 or 2106. Several of
	 * them share values with the GUESS_TYPE codes above.
	 */
	public final static int MASTER_MAIN_DATA = 2101;
	public final static int MASTER_ASK_APPRENTICE = 2105; //发起拜师
	public final static int MASTER_ASK_APPRENTICE_AGREE = 2108; //同意拜师
	public final static int MASTER_ASK_APPRENTICE_REFUSE = 2109; //拒绝拜师
	public final static int MASTER_ASK_MASTER = 2104; //发起求师
	public final static int MASTER_ASK_MASTER_AGREE = 21106; //同意求师
	public final static int MASTER_ASK_MASTER_REFUSE = 2107; //拒绝求师
	public final static int MASTER_BETRAYAL = 2112; //叛变
	public final static int MASTER_BE_MASTER_OTHER = 2110; //查询他人师傅
	public final static int MASTER_BE_MASTER_SELF = 2113; //查询自己师傅
	public final static int MASTER_EXPULSION = 2111; //驱逐
	public final static int MASTER_TASK_ACHIEVE = 2114; //提交马上达成
	public final static int MASTER_RANK_LIST = 2115; //师徒排行榜列表
	public final static int MASTER_DISCIPLE_LIST = 2116; //已收徒弟列表
	public final static int MASTER_DISCIPLE_OUT_LIST = 2117; //已收毕业弟子列表
	public final static int MASTER_DISCIPLE_UN_LIST = 2118; //无想师父列表
	public final static int MASTER_DISCIPLE_RECOMMEND_LIST = 2119; //推荐列表 徒弟
	public final static int MASTER_MASTER_RECOMMEND_LIST = 2120; //推荐列表 师父
	public final static int MASTER_PRACTICE_DATA = 2103;
	public final static int MASTER_GIFT_LIST = 2121; //师傅相关 礼物列表
	public final static int MASTER_LEVEL_CODE = 2122; //师傅相关 获取师傅等级

	/**
	 * The manito codes take 2001–2006, and MANITO_PUBLISH_TYPE (2005) is declared after 2006.
	 */
	public final static int MANITO_MAIN_TYPE = 2001; //真心话大冒险
	public final static int MANITO_CARD_TYPE = 2002; //抽卡
	public final static int MANITO_VISIT_LIST_TYPE = 2003; //发送列表
	public final static int MANITO_TYPE_LIST_TYPE = 2004; //类型列表
	public final static int MANITO_VISIT_TYPE = 2006; //访问
	public final static int MANITO_PUBLISH_TYPE = 2005; //发布访问

	/**
	 * The mora codes take 2300–2302, with the refuse code lowest at 2300.
	 */
	public final static int MORA_AGREE = 2301; //摩拉同意
	public final static int MORA_REFUSE = 2300; //摩拉拒绝
	public final static int MORA_RESULT = 2302; //摩拉结果

	/**
	 * 1019–1022 continue the login band that starts at the top of the interface, so 1001–1022 is
	 * split across two places.
	 */
	public final static int LOGIN_CHECK_ACCOUNT_SEND_MESSAGE = 1019;
	public final static int LOGIN_CHECK_ACCOUNT_DONE = 1020;
	public final static int REGIST_SEND_VOICE_MESSAGE = 1021; //注册 发送语音验证码
	public final static int BIND_SEND_VOICE_MESSAGE = 1022; //绑定 发送语音验证码

	/**
	 * Marriage flow codes are contiguous from 2200 to 2220. MARRY_DIVORCE_FORCE (2220) is declared
	 * before MARRY_DIVORCE_REFUSE (2219).
	 */
	public final static int MARRY_SELF_INFO = 2200;
	public final static int MARRY_OTHER_INFO = 2201;
	public final static int MARRY_WEDDING_SIDE = 2202;
	public final static int MARRY_JUDGE = 2203;
	public final static int MARRY_COURTSHIP = 2204;
	public final static int MARRY_COURTSHIP_AGREE = 2205;
	public final static int MARRY_COURTSHIP_REFUSE = 2206;
	public final static int MARRY_PREPARE_WEDDING_GIFT_LIST = 2207;
	public final static int MARRY_PREPARE_WEDDING_GIFT_BUY = 2208;
	public final static int MARRY_WEDDING_START = 2209;
	public final static int MARRY_GETMARRY = 2210;
	public final static int MARRY_RECEIVE_CERTIFICATE = 2211; //结婚证领取
	public final static int MARRY_RECEIVE_MEDAIL = 2212; //奖牌领取
	public final static int MARRY_RELIEVE = 2213; //协议解除
	public final static int MARRY_RELIEVE_AGREE = 2214;//同意协议解除
	public final static int MARRY_RELIEVE_REFUSE = 2215;//拒绝协议解除
	public final static int MARRY_RELIEVE_FORCE = 2216;//强制解除
	public final static int MARRY_DIVORCE = 2217;//离婚
	public final static int MARRY_DIVORCE_AGREE = 2218;//同意离婚
	public final static int MARRY_DIVORCE_FORCE = 2220;//强制离婚
	public final static int MARRY_DIVORCE_REFUSE = 2219;//拒绝离婚

	/**
	 * The rank and album codes take 2231–2240 and 2250–2252. MARRY_TREE_LIST below supplies 2230,
	 * and 2241–2249 are unassigned here.
	 */
	public final static int MARRY_RANK_NEW = 2231;//排行 最新
	public final static int MARRY_RANK_PERDAY = 2233;//排行 每日
	public final static int MARRY_RANK_TOTAL = 2232;//排行 总榜
	public final static int MARRY_BLESS_LIST_NEW = 2234;//祝福列表
	public final static int MARRY_TITLE_LIST = 2236;//册页 称呼
	public final static int MARRY_CERTIFICATE_LIST = 2235;//册页 证书
	public final static int MARRY_DIARY_LIST = 2237;//册页 日志
	public final static int MARRY_MEMORIALDAY_LIST = 2238;//册页 纪念日列表
	public final static int MARRY_MEMORIALDAY_DETAIL = 2240;//册页 纪念日详情
	public final static int MARRY_DIARY_COMMENT_LIST = 2239;//册页 日志评论列表

	public final static int MARRY_BLESS_LIST = 2250;//册页 祝福列表
	public final static int MARRY_CERTIFICATE_LIST_OTHER = 2251;//册页 证书
	public final static int MARRY_TITLE_LIST_OTHER = 2252;//册页 称呼

	/**
	 * The album edit codes take 2263–2273 and MARRY_TREE_REPORT supplies 2274. Together with the
	 * tree codes 2260–2262, they fill 2260–2274.
	 */
	public final static int MARRY_BLESS_ADD = 2263;//册页 祝福内容编辑
	public final static int MARRY_BLESS_ADD_NEW = 2264;//册页 祝福内容编辑
	public final static int MARRY_DIARY_ADD_COMMENT = 2268;//册页 日志评论回复
	public final static int MARRY_DIARY_DELETE_COMMENT = 2269;//册页 日志评论删除
	public final static int MARRY_BLESS_DELETE = 2265;//册页 祝福删除
	public final static int MARRY_MEMORIALDAY_ADD = 2270;//册页 纪念日添加
	public final static int MARRY_MEMORIALDAY_DELETE = 2273;//册页 纪念日删除
	public final static int MARRY_MEMORIALDAY_UPDATE = 2271;//册页 纪念日更新
	public final static int MARRY_MEMORIALDAY_UPDATE_BIRTHDAY = 2272;//册页 生日更新

	public final static int MARRY_DIARY_ADD = 2266;//册页 日志添加
	public final static int MARRY_DIARY_DELETE = 2267;//册页 日志删除

	public final static int MARRY_TREE_LIST = 2230;

	/**
	 * MARRY_TREE_ADD, MARRY_TREE_GET and MARRY_TREE_DELETE are 2260–2262, just below
	 * MARRY_BLESS_ADD (2263).
	 */
	public final static int MARRY_TREE_ADD = 2260;
	public final static int MARRY_TREE_GET = 2261;
	public final static int MARRY_TREE_DELETE = 2262;


}
