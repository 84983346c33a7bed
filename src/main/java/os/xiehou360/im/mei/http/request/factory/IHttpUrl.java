package os.xiehou360.im.mei.http.request.factory;

/**
 * 这里定义了url
 * 
 */
public interface IHttpUrl {

	// 拼接于url前面的首部
	public static final String URL = "http://api-b.example/call.do?cmd=";

	// 首页使用的轮播图bannerurl
	public static final String BANNER_URL = URL + "mobile.getBanner";
	// 用户关注的
	public static final String LIVE_LIST_URL = URL + "live.liveList";
	// 最新直播
	public static final String NEW_LIVE_URL = URL + "live.newList";

	// 某一个用户信息 接口
	public static final String USERINFO_OTHER_URL = URL + "user.info";

	// 免费的某个用户信息 接口
	public static final String USERINFO_FREE_URL = URL + "user.infoFree";
	// 用户的等级
	public static final String USER_LEVEL_URL = URL + "user.level";

	// 直播流url
	public static final String LIVE_PORT_LIST_URL = URL + "msg.server";
	// 进入/离开直播间
	public static final String LIVE_ENTER_URL = URL + "live.enterLeave";
	// 当前观众
	public static final String LIVE_WATCHERS = URL + "live.watchers";

	// 联联礼物
	public static final String LIVE_GIFT_SEND_URL = URL + "lianlian.trade";
	// 获取联联礼物的列表
	public static final String LIVE_GIFT_LIST_URL = URL + "lianlian.gift";

	// 分享信息
	public static final String LIVE_SHARE_IFNO_URL = URL
			+ "mobile.getShareInfo";

	// 看视频/个人信息是否付费
	public static final String LIVE_PAYINFO_URL = URL + "live.payInfo";

	// 付费
	public static final String LIVE_PAY_URL = URL + "lianlian.livePay";

	// 发送弹幕URL
	public static final String LIVE_SEND_DANMAKU_URL = URL + "lianlian.danmaku";

	// 礼物榜单
	public static final String GIFT_LISTTOP_URL = URL + "gift.giftTop";

	// 用户关系处理
	public static final String USERINFO_RELATION_HANDLE = URL
			+ "mobile.relationsHandle";

	// 用户状态URL
	public static final String USER_LIVE_STATE_URL = URL + "lianlian.liveInfo";

	// 分享日志
	public static final String LIVE_LOGS_SHARE_URL = URL + "logs.shareInfo";

	// 直播点赞
	public static final String LIVE_ADD_PRISE_URL = URL + "live.likeLive";

	// 注册日志
	public static final String LIVE_REGIST_LOG_URL = URL
			+ "logs.cmdRegisterStep";

	// 检测是否已认证
	public static final String LIVE_ISAUTH_URL = URL + "live.isAuth";

	// 联联登陆
	public static final String LIAN_LIAN_LOGIN_URL = URL + "lianlian.login";

	// 举报
	public static final String LIVE_REPORT_URL = URL + "report.add";

	// 管理员操作
	public static final String LIVE_MANAGE_OPERATION = URL + "admin.operate";

}
