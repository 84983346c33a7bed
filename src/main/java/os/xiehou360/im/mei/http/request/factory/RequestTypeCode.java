/*
 * Numbers the older API calls with integer codes, mostly from 1019 to 1132 plus 1223 and 1224,
 * with no value repeated. It is not the parent of ExtendRequestTypeCode, which extends a
 * same-named interface from another package, so these codes reach only types that use this
 * interface directly.
 */
package os.xiehou360.im.mei.http.request.factory;

/**
 * 自定义请求码
 */
public interface RequestTypeCode {

	/**
	 * ERROR, at 100000, lies far above every other code in this interface, so it cannot equal any
	 * request code declared here.
	 */
	public static final int ERROR = 100000;
	// 得到首页banner
	public static final int BANNER_CODE = 1103;

	// 用户关注的
	public static final int LIVE_LIST_CONCERN = 1104;

	// 最新直播
	public static final int NEW_LIVE_CODE = 1125;

	// 人气
	public static final int LIVE_LIST_POPULAR = 1105;

	// 某一个用户信息 接口
	public static final int USERINFO_OTHER_CODE = 1025;

	// 搜索用户信息
	public static final int USERINFO_SEARCH = 1019;

	// 关注某个用户
	public static final int USERINFO_FOLLOW_CODE = 1020;

	// 取关某个用户
	public static final int USERINFO_UNFOLLOW_CODE = 1021;

	// 升级
	public static final int LEVEL_ADD_VALUE_CODE = 1126;

	// 直播流url
	public static final int LIVE_PORT_LIST = 1118;

	// 进入用户的房间
	public static final int LIVE_ENTER_CODE = 1110;

	// 离开用户的房间
	public static final int LIVE_LEAVE_CODE = 1111;

	// touch用户动作，判断用户是否在线
	public static final int LIVE_JUDGE_CODE = 1112;

	// 举报
	public static final int LIVE_REPORT_CODE = 1113;

	// 联联礼物
	public static final int LIVE_GIFT_SEND_CODE = 1115;
	// 获取联联礼物列表
	public static final int LIVE_GIFT_LIST_CODE = 1114;

	// 社交关系保存
	public static final int USERINFO_TLAK_LIVE_CODE = 1026;
	// 社交关系保存
	public static final int USERINFO_TLAK_LIVE_SET_CODE = 1027;

	// 获取礼物排列
	public static final int GIFT_LISTTOP_CODE = 1024;

	// 发送弹幕
	public static final int LIVE_SEND_DANMAKU_CODE = 1116;

	// 获得主播状态
	public static final int USER_LIVE_STATE_CODE = 1131;

	// 录制视频
	public static final int TAPED_RECORD_CODE = 1132;

	// 添加直播点赞
	public static final int LIVE_ADD_PRISE_CODE = 1117;

	// 分享日志
	public static final int LIVE_LOGS_SHARE_CODE = 1128;

	// 获得分享接口
	public static final int LIVE_SHARE_IFNO_CODE = 1127;

	// 联联登陆
	public static final int LIAN_LIAN_LOGIN_CODE = 1129;

	// 管理员禁言
	public static final int LIVE_MANAGE_FORBID_CODE = 1223;

	// 观众
	public static final int LIVE_WATCHERS_CODE = 1224;

	// 获得礼物的接口
	public static final int LIAN_LIAN_GIFT_CODE = 1130;
}
