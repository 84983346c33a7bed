/*
 * Shared constants and one mutable static field. Message codes run 52101–52111, request codes
 * 1100–1113, result codes 1200–1213, and a numbered series runs 500–518. String constants serve as
 * keys and messages. Most result codes equal their request code plus 100, for example
 * RequestSearch 1100 to ResultSearch 1200. RequestSetting, RequestJob, RequestHope, RequestAge and
 * RequestAuth have no result constant. addcontactMainInfo is static and not final, so every reader
 * sees whichever instance was stored last.
 */
package os.xiehou360.im.mei.data;

import com.cn.nortenex.andengine.model.AddContactMainInfo;

public class MainData
{
	/**
	 * These values lie outside the other numeric ranges in this class, so one switch can tell
	 * messages apart from request, result and series codes.
	 */
	public static final int GetMsg = 52101;
	public static final int GetNothing = 52102;
	public static final int TokenGetNothing = 52103;
	public static final int ClickMsg = 52104;
	public static final int EmptyViewMsg = 52105;
	public static final int OtherMsg = 52106;
	public static final int RequestBindState = 52107;
	public static final int GetLianaiUser = 52108;
	public static final int GetInterruptMsg = 52109;
	public static final int GetOtherErrorMsg = 52110;
	public static final int OtherMsg2 = 52111;

	/**
	 * These pair by offset with Result, Result1 and Result2: 1111 to 1211, 1112 to 1212 and 1113
	 * to 1213.
	 */
	public static final int Request = 1111;
	public static final int Request1 = 1112;
	public static final int Request2 = 1113;
	public static final int RequestSearch = 1100;
	public static final int ResultSearch = 1200;

	// 绑定相关
	public static final int RequestBind = 1101;
	/**
	 * Equals RequestBind 1101 plus 100.
	 */
	public static final int ResultBind = 1201;
	// 跳到设置页面
	public static final int RequestSetting = 1102;
	// 跳到行业
	public static final int RequestJob = 1103;
	// 跳到期望
	public static final int RequestHope = 1104;
	// 跳到年龄
	public static final int RequestAge = 1105;

	// 情趣
	public static final int RequestFsl = 1106;
	/**
	 * The Fsl request 1106 has two results, 1205 and 1206, so neither can be found by adding 100
	 * to the request.
	 */
	public static final int ResultFsl1 = 1205;
	public static final int ResultFsl2 = 1206;
	// 用户认证
	public static final int RequestAuthen = 1107;
	/**
	 * Equals RequestAuthen 1107 plus 100.
	 */
	public static final int ResultAuthen = 1207;
	// 我要认证
	public static final int RequestAuth = 1108;
	// 找人界面关注列表和博文列表的请求参数,根据type判断从哪个界面
	public static final int RequestConcer = 1109;
	/**
	 * RequestConcer 1109 maps to 1209 and RequestTalkDetail 1110 to 1210, both by adding 100.
	 */
	public static final int ResultConcer = 1209;
	// 跳转博文详细页面完成
	public static final int RequestTalkDetail = 1110;
	public static final int ResultTalkDetail = 1210;
	/**
	 * These three continue the 1200 series; Result 1211 also equals Request 1111 plus 100.
	 */
	public static final int Result = 1211;
	public static final int Result1 = 1212;
	public static final int Result2 = 1213;
	// 找人页面,通讯录
	public static final int SharedMaillist = 500;
	/**
	 * The 500–518 series overlaps FslData's request codes 500–505; SharedMaillist and
	 * firstGuidRequestcode are both 500, so a value alone does not show which set it came from.
	 */
	public static final int SharedAddcontactMain = 501;
	public static final int SharedFirstUseContacts = 502;
	public static final int SharedContactFriend = 503;
	public static final int SharedContactConcer = 504;
	public static final int SharedContactFans = 505;
	public static final int SharedInviteTop = 506;
	public static final int MasterList = 507;
	public static final int DiscoverList = 508;
	public static final int DiscoverFilter = 509;
	public static final int SharedDeliveryInfo = 510;
	public static final int SharedHadUseFsl = 511;
	public static final int SharedTalkShareInfo = 512;
	public static final int SharedGuess = 513;
	public static final int SharedTalk = 514;
	public static final int SharedMailListFirstUse = 515;
	public static final int SharedManitoFirstUse = 516;
	public static final int SharedTopicFirstUse = 517;
	public static final int SharedFslFirstUse = 518;

	public static final String FirstUse = "firstUse";
	public static final String AllFirstUse = "allfirstUse";
	/**
	 * Shared static state: it starts null, and any code can replace it.
	 */
	public static AddContactMainInfo addcontactMainInfo;
	/**
	 * Unlike the key strings, the three Chinese strings below are message texts.
	 */
	public static final String ContactsShortUrl = "contacts_short_url";
	public static final String ContactsTime = "contacts_time";
	public static final String DiscoveryTime = "discovery_time";
	public static final String TalkNewTime = "talk_new_time";

	public static final String ErrorCode = "error_code";
	public static final String ErrorMsg = "error_msg";

	public static final String POSITION = "position";
	public static final String OtherStr = "other_msg";
	public static final String OtherStr2 = "other2_msg";
	public static final String OtherStr3 = "other3_msg";
	public static final String Id = "id";
	public static final String Type = "type";
	public static final String Info = "info";
	public static final String UserId = "userid";
	public static final String HasNoData = "没有数据";
	public static final String HasNoOtherData = "没有更多数据";
	public static final String DataError = "数据格式错误";

	public static final int ListViewFootLimit = 15;
}
