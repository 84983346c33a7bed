/*
 * Names about 190 string constants, one per stored user or app setting: counters, flags,
 * timestamps, cached ids and settings. Each constant is a compile-time constant, so code that
 * reads it gets the literal copied into its own class file. Changing a value therefore affects
 * only recompiled callers, and settings saved under the old string stop matching. No two values
 * here repeat, and each new constant needs a string unused by the rest.
 */
package os.xiehou360.im.mei.db;

/**
 * Holds no methods, so the interface exists only for its constants; each field is implicitly
 * public, static and final, and a class that implements it can use the names unqualified.
 */
public interface Userconfig {
	/**
	 * Lookups match the string value exactly, including case, so a constant can be renamed freely
	 * but its value cannot change without leaving earlier saved entries unreachable.
	 */
	String TREE_FRUIT_TIP = "tree_fruit_tip";
	String VIP_USE_OPERATION = "vip_use_operation";
	String IMEI = "imei";
	String SEND_ERROR_TIME = "send_error_time";
	/**
	 * The constant name and its value differ: the stored string reads "is_first_use". Code
	 * searching saved data must use the value, not a spelling taken from the name.
	 */
	String IS_FIST_USE = "is_first_use";
	/**
	 * The value "is_first_get_imei" keeps this flag apart from the IMEI key just above, so the
	 * stored flag and the stored identifier never share an entry.
	 */
	String FIRST_IMEI = "is_first_get_imei";
	String TREE_DIE = "tree_die";
	String TREE_FIRST_DIE = "tree_first_die";
	String BEAN = "bean";
	String DIAMOND = "diamond";
	String BALANCE = "balance";
	String INTEGRAL = "integral";
	String FANS_COUNT = "fans_count";
	String CONCERN_COUNT = "concern_count";
	String FRIEND_COUNT = "friend_count";
	String FRIEND_DYNAMIC_COUNT = "friend_dynamic_count";
	String LIKE_COUNT = "like_count";
	String DISCIPLE_COUNT = "disciple_count";
	String HAS_REGIST = "has_regist";
	String NEED_BIND = "need_bind";
	String DYNAMIC_ID = "dynamic_id";
	String TALK_LIVE = "talk_live";
	String MY_UID = "my_uid";
	String TALK_COUNT = "talk_count";
	String BLESS_COUNT = "bless_count";
	String SIGNIN_COUNT = "sign_count";
	String FIRST_REMARK = "first_remark";
	String ADD_ATTENTION_SINA = "add_attention_sina";
	String ADD_ATTENTION_TENCENT = "add_attention_tencent";
	/* 广播类型 */
	String BROADCAST_TYPE_NEW = "broadcast_type_new";
	String CHAT_BG_BIG = "chat_bg_big";
	String CHAT_BG_SMALL = "chat_bg_small";
	String LIVE_SLIDE_TIP = "live_slide_tip";
	String BIND_PHONE = "bind_phone";
	String BIND_PHONE_TIP = "bind_phone_tip";
	String BROADCAST_GUIDE_TIP = "broadcast_guide_tip";
	String FACE_INIT = "face_init";
	String PROP_TIP = "prop_tip";
	/* 登陆小助手 */
	String FIRST_CLICK_LOGIN = "first_click_login";
	String IS_SEND_HEART_BEAT = "is_send_heartbeat";// 是否向服务器发送了心跳
	String MARRY_MESSAGE_REMIND = "marry_message_remind";// 婚姻相关提醒
	/**
	 * The stored string is the bare "bless_time" with no marriage prefix, unlike its neighbours,
	 * so a new key with that exact text would collide with this one.
	 */
	String MARRY_BLESS_TIME = "bless_time";// 婚姻中祝福的时间
	String MARRY_RELIEVE_PRICE = "relieve_price";// 解除婚姻价格
	String MARRY_RELIEVE_COSTTYPE = "relieve_costType";// 解除婚姻花费类型
	/**
	 * Forms a price and cost-type pair with the next line, in the same shape as the relieve pair
	 * above. Its values use the same spelling as the constant names.
	 */
	String MARRY_DIVOCE_PRICE = "divoce_price";
	String MARRY_DIVOCE_COSTTYPE = "divoce_costType";

	/**
	 * Unlike most values, this one and the next are camelCase with no underscores, and case
	 * matters when matching, so "marryuid" would be a different key.
	 */
	String MARRY_UID = "marryUid";// 婚姻对象ID
	String TEACHER_UID = "teacherUid";
	String MARRY_GUIDE_TIP = "marry_guide_tip";
	String LIANAI_TALK_ID = "lianai_talk_id";
	String FIRST_CONCERN = "first_concern";
	String FIRST_FRIEND = "first_friend";
	String FIRST_FANS = "first_fans";
	String ADV_NAME = "adv_name";
	String ADV_IMG_URL = "adv_img_url";
	String ADV_URL = "adv_url";
	String ADV_TIME = "adv_time";
	String GOD_HAS_NEW_HEAD = "god_head";
	/**
	 * The value "dongtaiHead" shares no wording with the constant name, so searching saved data by
	 * the name's words will not find it.
	 */
	String TALK_HAS_NEW_HEAD = "dongtaiHead";
	String AUTO_LOAD_HEAD = "auto_load_head";
	String CONCERN_FIRST_REQUEST = "concern_first_request";
	String FANS_FIRST_REQUEST = "fans_first_request";
	String CHATROOM_COST_DATA = "chatroom_cost_data";
	String CHATROOM_COST_REQUEST = "chatroom_cost_request";
	String CHATROOM_ENTER_TIME = "chatroom_enter_time";
	String LASTTIME_BLACK = "lasttime_black";
	String LAST_USE_TIME = "last_use_time";
	String STAY_TIME = "stay_time";
	String REGIST_GUIDE_TIP_XIEHOU = "regist_guide_xiehou";
	String REGIST_GUIDE_TIP_TALK_PUBLISH = "regist_guide_talk_publish";
	String REGIST_GUIDE_TIP_TALK_MESSAGE = "regist_guide_talk_message";
	/**
	 * The value ends in "chat_git", not "chat_gift" as the name reads, and it must stay exactly as
	 * written to match entries already stored.
	 */
	String REGIST_GUIDE_TIP_CHAT_GIFT = "regist_guide_chat_git";
	String REGIST_GUIDE_TIP_CHAT_MARRY = "regist_guide_chat_marry";
	String REGIST_GUIDE_TIP_CHATGROUP = "regist_guide_chatgroup";
	/* 邂逅列表的搜索条件 */
	String XIEHOU_FITER_PROVINCE_CODE = "xiehou_province_code";
	String XIEHOU_FITER_PROVINCE_NAME = "xiehou_province_name";
	String XIEHOU_FITER_CITY_CODE = "xiehou_city_code";
	String XIEHOU_FITER_CITY_NAME = "xiehou_city_name";
	String TALK_SHARE_WECHAT = "talk_share_wechat";
	String TALK_SHARE_ZONE = "talk_share_zone";
	String TALK_SHARE_WEIBO = "talk_share_weibo";
	String MY_WALL_PAPER = "my_wallpaper";
	/* 动态点赞变颜色 */
	String TALK_PRAISE_BODY = "talk_praise_body";
	/* PK预约 */
	String PK_MESSAGE_UNREAD_COUNT = "pk_message_unread_count";

	/* 动态评论点赞 */
	String TALK_PRAISE_USER = "talk_praise_user";
	String TALK_PRAISE_TIME = "talk_praise_time";
	/**
	 * The stored string is "talk_praise_cout", which differs from the constant name by one letter,
	 * so lookups must go through this constant rather than a retyped literal.
	 */
	String TALK_PRAISE_COUNT = "talk_praise_cout";
	/* 夜间模式 */
	String NIGHT_MODE = "night_mode";
	String TALK_NEAR_ID = "talk_near_id";
	String TALK_FRIEND_ID = "talk_friend_id";
	String SESSION_TIME = "session_time";
	/* 猜拳通知删除 */
	String DELETE_MORRA_MESSAGE495 = "delete_morra_message495";
	/* 猜拳消息数目 */
	String MORRA_MESSAGE_COUNT = "morra_message_count";
	String MASTER_MESSAGE_COUNT = "master_message_count";
	String SAMEMASTER_COUNT = "samemaster_count";
	String BLESS_NEW = "bless_new";
	String MEDAL_NEW = "medal_new";
	String ME_TITLE_NEW = "me_title_new";
	String ME_SHOP_NEW = "me_shop_new";
	String LIANAI_RECOMMEND_SHOW = "lianai_recommend_show";
	String LIANAI_RECOMMEND_POINT_SHOW = "lianai_recommend_point_show";
	String STEALTH_DISTANCE_TYPE = "stealth_distance_type";
	String STEALTH_DERECTION_COUNT = "stealth_derection_count";
	/**
	 * Another camelCase value, "nearbyId", spelled differently from the NEARID name. The same is
	 * true of GUESS_ID on the next line.
	 */
	String NEARID = "nearbyId";
	String GUESS_ID = "guessId";
	/* 重要信息优化 */
	String ME_GIFT_NEW = "me_gift_new";
	String ME_ACCOUNT_NEW = "me_account_new";
	String TALK_MESSAGE_UNREAD_COUNT = "talk_message_unread_count";
	String LAST_REQUEST_ME_DATA = "last_request_me_data";
	String LAST_REQUEST_CHANNEL_DATA = "last_request_channel_data";
	/**
	 * The constant says ROOM, but the value is "last_request_chat_data", which sits beside the
	 * "_me_" and "_channel_" keys above.
	 */
	String LAST_REQUEST_ROOM_DATA = "last_request_chat_data";
	/* 广播置顶 */
	String BROADCAST_TOP_SHOW = "broadcast_top_show";
	String USER_SEX = "user_sex";
	/**
	 * The value "broadcast_head_mode" differs from the MODE_TIP wording of the name.
	 */
	String BROADCAST_MODE_TIP = "broadcast_head_mode";
	String INFO_REVIEW_TIP = "info_review_tip";
	String BROADCAST_TIP = "broadcast_tip";

	/* 广播 */
	String BROADCAST_FREE_COUNT = "broadcast_free_count";
	String BROADCAST_COUNT = "broadcast_count";
	String BROADCAST_TIME = "broadcast_time";
	String BROADCAST_BODY = "broadcast_body";

	/* 圈子 */
	String CHATGROUP_COUNT = "group_count";
	String NEW_FANS_COUNT = "new_fans_count";
	String CHATGROUP_STATE_TIME = "group_state_time";
	/* 消息免打扰 */
	String MESSAGE_REMIND = "remind";
	String MESSAGE_SILENT = "silent";
	String MESSAGE_VOICE = "voice";
	String MESSAGE_VIBRATE = "vibrate";
	String MESSAGE_START_TIME = "start_time";
	String MESSAGE_END_TIME = "end_time";
	String LIANAI_GOD_COUNT = "lianai_god_count";
	String LIANAI_FIRST_SIGHT_COUNT = "lianai_first_sight_count";
	String LIANAI_GOD_FREE_NEW = "lianai_god_free_new";
	String TREE_WORM_TIP = "tree_worm_tip";
	String CHANNEL_LIVE_STATE = "channel_live_state";
	String MOBILE_ACTIVITY_STATUS = "mobile_activity_status";
	/* 大树 */
	String TREE_OPERATION = "tree_operation";
	String TREE_MESSAGE_COUNT = "tree_message_count";
	String TREE_MARRY_TAG = "tree_marry_tag";

	/* 我的 */
	String ME_MARRIAGECAN = "me_marriagecan";
	/**
	 * The value keeps a capital C ("me_medalCan"), while the line above is all lower case
	 * ("me_marriagecan"), so the two cannot share one case rule when built as strings.
	 */
	String ME_MEDALCAN = "me_medalCan";

	String ME_COIN = "me_coin_data";
	String ME_MARRY_DAY = "me_marry_day";
	String ME_SINGLE_DAY = "me_single_day";
	String TREE_LEVEL = "tree_level";
	String MASTER_MESSAGE_REMIND = "master_message_remind";
	String BIRTHDAY_MESSAGE_REMIND = "birthday_message_remind";
	String GREET_MESSAGE_REMIND = "greet_message_remind";
	String TALK_MESSAGE_REMIND = "talk_message_remind";
	String TREE_NEW_FUNCTION = "tree_new_function";
	String TREE_OPERATION_DATA = "tree_operation_data";
	String TREE_LEVEL_UPGRADE = "tree_level_upgrade";
	String TREE_FIRST_USER = "tree_first_user";
	String VISIT_COUNT = "visit_count";
	String VISIT_TAG = "visit_tag";
	/**
	 * The stored string is only "location_time"; the UPDATE wording of the name is not part of the
	 * key.
	 */
	String UPDATE_LOCATION_TIME = "location_time";
	String SET_TITLE_TIP = "set_title_tip";
	String CITY_UPDATE = "city_update";
	String SIGNIN_DATE = "sign_date";
	String SIGNIN_CLOSE = "sign_close";
	/* 动态分享 */
	String SHARE_CODE = "share_code";
	String SHARE_LINK = "share_link";
	String SHARE_ID = "share_id";
	/* 生日祝福消息 */
	String BIRTHDAY_DATA = "birthday_data";

	String SHOW_GUIDE_PAGE = "show_guide_page";

	/* 附近广播 */
	String NEAR_BROADCAST_COUNT = "near_broadcast_count";
	String NEAR_BROADCAST_CONTACT_COUNT = "near_broadcast_contact_count";
	String NEAR_BROADCAST_FIRST = "near_broadcast_first";
	String NEAR_BROADCAST_TIP = "near_broadcast_tip";
	String NEAR_BROADCAST_CITY = "near_broadcast_city";
	/* 个人资料 */
	String USER_INFO_COMPLETE = "user_info_complete";
	String USER_INFO_FANSNUM = "user_info_fans_num";
	/**
	 * This is the last constant, and it ends the group that starts with USER_INFO_COMPLETE; its
	 * value keeps the "user_info_" prefix shared by all three in the group.
	 */
	String USER_INFO_CHARM_POINT_BROAD = "user_info_charm_point_broad";
}
