package os.xiehou360.im.mei.utils;

public class ClickAnalysisConfigs {
	
	/*
	 * WERER(1-A;2-B;3-C;4-D)
	 PAGE_CODE( 例：采集协后页面上的订缘按钮：A01   这样 )
	 OBJ	 ENT_YPE( 1.事件类型 2.对象类型  例：采集协后页面上的订缘按钮：3    采集某分享链接地址：5)(可能将来会有多个功能使用一个接口，所以扩充此项)
	 PAREN T_CODE(子页面跳转上级页面CODE ,例：A01)
	 OBJ_RESERVE(备用)
	 */
	
	//一级
	public static String PAGE_XIEHOU_PARENT = "A";//协后
	public static String PAGE_RANK_PARENT = "B";//排行
	public static String PAGE_MESSAGE_PARENT = "C";//消息（私聊）
	public static String PAGE_DISCOVER_PARENT = "D";//发现
	public static String PAGE_HOUSE_PARENT = "E";//微房子
	
	/**协后*/
	//协后一级
	public static String PAGE_XIEHOU01 = "A01";//设置筛选
	public static String PAGE_XIEHOU02 = "A02";//随机
	public static String PAGE_XIEHOU03 = "A03";//打招呼
	public static String PAGE_XIEHOU04 = "A04";//谈谈
	public static String PAGE_DISCOVER_TALK1 = "D16";//谈谈详情发布留言
	public static String PAGE_DISCOVER_TALK2 = "D17";///谈谈详情列表点击留言
	//排行一级
	public static String PAGE_RANK01 = "B01";//魅力榜
	public static String PAGE_RANK02 = "B02";//有钱榜
	public static String PAGE_RANK03 = "B03";//女生榜
	public static String PAGE_RANK04 = "B04";//男生榜
	//消息一级
	public static String PAGE_MESSAGE01 = "C01";//点击好友
	public static String PAGE_MESSAGE02 = "C02";//点击群聊
	public static String PAGE_MESSAGE03 = "C03";//点击新朋友
	public static String PAGE_MESSAGE04 = "C04";//点击单聊
	public static String PAGE_MESSAGE05 = "C05";//点击回喷
	public static String PAGE_MESSAGE06 = "C06";//点击语音消息
	public static String PAGE_MESSAGE07 = "C07";//打开礼物面板
	public static String PAGE_MESSAGE08 = "C08";//打开表情
	public static String PAGE_MESSAGE09 = "C09";//语音消息输入
	public static String PAGE_MESSAGE11 = "C11";//单聊点击用户详情
	//微房子一级
	public static String PAGE_HOUSE01 = "E01";// 进入微房子
	public static String PAGE_HOUSE02 = "E02";// 加入房间
	public static String PAGE_HOUSE03 = "E03";// 创建房间
	public static String PAGE_HOUSE04 = "E04";// 管理房间
	public static String PAGE_HOUSE05 = "E05";// 房间详情
	public static String PAGE_HOUSE06 = "E06";// 进入房间
	public static String PAGE_HOUSE07 = "E07";// 退出房间
	
	//用户详情F一级
	public static String PAGE_USERINFNO_LIKE_EDIT = "F01";// 修改喜欢
	public static String PAGE_USERINFNO_LIKE_SAVE = "F02";// 保存喜欢
	public static String PAGE_USERINFNO_UNLIKE_EDIT = "F03";// 修改排雷
	public static String PAGE_USERINFNO_UNLIKE_SAVE = "F04";// 保存排雷
	public static String PAGE_USERINFNO_ABOUT_EDIT = "F05";// 修改关于他
	public static String PAGE_USERINFNO_ABOUT_SAVE = "F06";// 保存关于他
	//消息一级
	public static String PAGE_MESSAGE_BROADCAST_VOICE = "C12";//广播语音消息
	public static String PAGE_MESSAGE_BIRTHDAY_MAIN = "C13";//关怀页面
	public static String PAGE_MESSAGE_BIRTHDAY_EDIT = "C14";//编辑生日
	public static String PAGE_MESSAGE_RECHARGE = "C15";//聊爱币充值点击
	//发现一级
	public static String PAGE_INVATE = "G01";//邀请好友
	public static String PAGE_INVATE_WECHAT = "G02";//微信录友好
	public static String PAGE_INVATE_PYQ = "G03";//微信朋友圈
	public static String PAGE_INVATE_QQ = "G04";//QQ好友
	public static String PAGE_INVATE_WEIBO = "G05";//微博分享
	//群聊
	public static String CHATGROUP_ALA_1 = "I01";//解散
	public static String CHATGROUP_ALA_2 = "I02";//删除退群
	public static String CHATGROUP_ALA_3 = "I03";//主动退群
	public static String CHATGROUP_ALA_4 = "I04";//群聊 打开用户 
	public static String CHATGROUP_ALA_5 = "I05";//问爱广播语音
	//问爱广播
	public static String BROADCAST_ALA_1 = "C16";//所有显示列表
	public static String BROADCAST_ALA_2 = "C17";//文字/表情
	public static String BROADCAST_ALA_3 = "C18";//发送问爱
	
	public static String MOBILE_BALL_FROM_XIEHOU = "A05";//悬浮球从协后点击
	public static String MOBILE_BALL_MINE = "A06";//悬浮球从我点击
	public static String MOBILE_BALL_USERINFO = "A07";//悬浮球从用户详情点击
	
	//我一级（E开头没用）
	public static String ME_CHARM_POINT = "E08";//点击魅力点
	public static String ME_SET_HEIGHT = "E09";//编辑 升值 从低开始
	public static String ME_SAVE_HEIGHT = "E10";//编辑 降值 从高到低开始
	public static String ME_SET_EDUCATION = "E11";//编辑 升值
	public static String ME_SAVE_EDUCATION = "E12";//编辑 降值 
	public static String ME_SET_WISH = "E13";//编辑 升值
	public static String ME_SAVE_WISH = "E14";//编辑 降值
	public static String ME_PROFIT = "E15";//点击关于我+30%的盈利
	
	/**消息*/
	//私聊
	public static String MESSAGE_GIFT_CLICK = "C19"; //私聊：礼物点击
	public static String MESSAGE_USERINFO_ADD_CLICK = "C20";//私聊：打开用户 点击加好友
	
	public static String[] CLICK_CONFIG = new String[]{
		PAGE_XIEHOU_PARENT,
		PAGE_RANK_PARENT,
		PAGE_MESSAGE_PARENT,
		PAGE_DISCOVER_PARENT,
		PAGE_HOUSE_PARENT,
		PAGE_XIEHOU01,
		PAGE_XIEHOU02,
		PAGE_XIEHOU03,
		PAGE_XIEHOU04,
		PAGE_RANK01,
		PAGE_RANK02,
		PAGE_RANK03,
		PAGE_RANK04,
		PAGE_MESSAGE01,
		PAGE_MESSAGE02,
		PAGE_MESSAGE03,
		PAGE_MESSAGE04,
		PAGE_MESSAGE05,
		PAGE_MESSAGE06,
		PAGE_MESSAGE07,
		PAGE_MESSAGE08,
		PAGE_MESSAGE09,
		PAGE_MESSAGE11,
		PAGE_HOUSE01,
		PAGE_HOUSE02,
		PAGE_HOUSE03,
		PAGE_HOUSE04,
		PAGE_HOUSE05,
		PAGE_HOUSE06,
		PAGE_HOUSE07,
		PAGE_DISCOVER_TALK1,
		PAGE_DISCOVER_TALK2,
		PAGE_USERINFNO_LIKE_EDIT,
		PAGE_USERINFNO_LIKE_SAVE,
		PAGE_USERINFNO_UNLIKE_EDIT,
		PAGE_USERINFNO_UNLIKE_SAVE,
		PAGE_USERINFNO_ABOUT_EDIT,
		PAGE_USERINFNO_ABOUT_SAVE,
		PAGE_MESSAGE_BROADCAST_VOICE,
		PAGE_MESSAGE_BIRTHDAY_MAIN,
		PAGE_MESSAGE_BIRTHDAY_EDIT,
		PAGE_MESSAGE_RECHARGE,
		PAGE_INVATE,
		PAGE_INVATE_WECHAT,
		PAGE_INVATE_PYQ,
		PAGE_INVATE_QQ,
		PAGE_INVATE_WEIBO,
		CHATGROUP_ALA_1,
		CHATGROUP_ALA_2,
		CHATGROUP_ALA_3,
		CHATGROUP_ALA_4,
		CHATGROUP_ALA_5,
		BROADCAST_ALA_1,
		BROADCAST_ALA_2,
		BROADCAST_ALA_3,
		MOBILE_BALL_FROM_XIEHOU,
		MOBILE_BALL_MINE,
		MOBILE_BALL_USERINFO,
		ME_CHARM_POINT,
		ME_SET_HEIGHT,
		ME_SAVE_HEIGHT,
		ME_SET_EDUCATION,
		ME_SAVE_EDUCATION,
		ME_SET_WISH,
		ME_SAVE_WISH,
		MESSAGE_GIFT_CLICK,
		MESSAGE_USERINFO_ADD_CLICK,
		ME_PROFIT
	};
	
	public static String UPDATE_CLICK_TIME = "upate_click_time";//点击正常发送
	public static String UPDATE_CLICK_TIME_HEARE = "upate_click_time_heart";//防止写入数据库失败备份
}
