/*
 * Holds the client's table of server endpoints as string constants, with no behaviour of its own.
 * Nearly every entry is the shared base URL followed by a command name, so the finished string
 * carries that name as the value of the cmd query parameter. The only entries not built that way
 * are the base itself, MSG and the static-host constants near the end. Types that implement this
 * interface can use all these names unqualified, together with everything inherited from ErrCode.
 * Because each value is a compile-time constant, the compiler copies it into every class that
 * reads it, so after editing one, every class that uses it must be rebuilt or it keeps the old
 * string.
 */
package com.cn.nortenex.andengine.factory;

import os.xiehou360.im.mei.http.request.factory.ErrCode;

/**
 * Extending ErrCode makes its constants reachable through this interface as well. A field added
 * here with a name already used in ErrCode would hide that one for any code that reaches it
 * through IHttpUrl.
 */
public interface IHttpUrl extends ErrCode{

	/**
	 * Base for every command endpoint. It stops right after "cmd=", so whatever a constant appends
	 * becomes the command value; for example URL + "mobileUser.login" ends in
	 * cmd=mobileUser.login. Changing the host or path here moves all derived constants at once,
	 * but not URL_PREFIX or TREE_IMAGE_URL_PRE, which are written out in full.
	 */
	public static final String URL = "http://api.chatapp.example/call.do?cmd=";
	
	/**
	 * A bare key string rather than an address, and the only constant in this opening block that
	 * is not built on URL.
	 */
	public static final String MSG= "msg";
	
	//接口--登录相关
	public static final String MOBILE_USER_LOGIN_COMM= URL+"mobileUser.login";
	//检查是否已经存在
	public static final String USER_CHECK= URL+"mobileUser.check";
	//注册
	public static final String MOBILE_REGIST= URL+"mobileUser.register";
	//密码
	public static final String MOBILE_USER_PASSWORD= URL+"mobileUser.password";
	//退出登录
	public static final String LOGIN_OUT= URL+"mobileUser.loginOut";
	
	/**
	 * This and USER_NEAR both end in ".user" and differ only in the prefix before the dot
	 * (mobileChance versus mobileNear). That prefix is the whole difference between the two
	 * commands, so it must be copied exactly when adding a neighbour.
	 */
	public static final String XIEHOU_NEAR= URL+"mobileChance.user";
	//附近的用户
	public static final String USER_NEAR= URL+"mobileNear.user";
	
	/**
	 * CONTACT and MOBILE_CONTACTS on the next line are built from the same command text, so the
	 * two strings are equal. Editing one does not update the other, so both must change together
	 * if the command changes.
	 */
	public static final String CONTACT = URL+"mobile.getContacts";
	/**
	 * Equal to CONTACT; see the note on the line above.
	 */
	public static final String MOBILE_CONTACTS = URL+"mobile.getContacts";
	//圈圈，动态消息新接口
	//获取顶部的未读条数
	public static final String TALK_GET_UNREAD_COUNT_NEW= URL+"dongtai46.msg";
	//关注好友未读状态
	public static final String TALK_ATTEND_HAS_NEW=URL+"dongtai45.hasatt";
	//获取匿名照片
	public static final String TALK_GET_ANOYOUS_NEW=URL+"dongtai45.getplanonymous";
	
	//获取最新动态
	public static final String TALK_GET_NEW = URL+"dongtai46.getNewest";
	
	/**
	 * The command prefix here is dongtai46, while the two entries just above use dongtai45. The
	 * version digits are typed into each command rather than held in one shared value, so every
	 * new entry in this block must carry the right prefix by hand.
	 */
	public static final String TALK_GET_NOTICE_NUM_NEW=URL+"dongtai46.num";
	//获取详情
	public static final String TALK_GET_DETAIL_NEW=URL+"dongtai46.getDetail";
	//赞
	public static final String TALK_ADD_LIKE_NEW=URL+"dongtai46.addLike";
	//评论点赞
	public static final String TALK_ADD_LIKE_PL_NEW=URL+"dongtai46.likePl";
	
	//分享获取奖步列表
	public static final String TALK_GET_AWARD_LIST_NEW=URL+"dongtai46.getAward";
	
	//领取奖步
	public static final String TALK_DO_AWARD_NEW=URL+"dongtai46.doAward";
	
	//查看某一个奖步的信息
	public static final String TALK_GET_AWARD_INFO_NEW=URL+"dongtai46.awardInfo";
	
	//删除自己的动态
	public static final String TALK_DELETE_NEW=URL+"dongtai46.del";
	
	//关注某一个广播点
	public static final String TALK_ATTENT_NEW=URL+"dongtai46.getAtt";

	//获取关注好友的广播
	public static final String TALK_GET_BY_UID_NEW=URL+"dongtai46.getByUid";
	
	//获取对应标签下的动态
	public static final String TALK_GET_BY_LABEL_NEW=URL+"dongtai46.getByLabel";
	
	//获取动态下的评论
	public static final String TALK_GET_COMMENT_NEW = URL+"dongtai46.getPl";
	
	//删除自己的评论
	public static final String TALK_DELETE_COMMENT_NEW=URL+"dongtai46.delPl";
			
	//举报动态
	public static final String TALK_REPORT_NEW=URL+"dongtai46.report";
	
	//发布动态
	public static final String TALK_PUBLISH_NEW=URL+"dongtai46.add";
	
	//发布评论
	public static final String TALK_PUBLISH_COMMENT_NEW=URL+"dongtai46.addPl";
	
	//自己的广播点赞动态
	public static final String TALK_GET_PL_BY_I_NEW=URL+"dongtai46.getByPl";
	
	//自己发布广播收到的评论
	public static final String TALK_GET_PL_BY_PAGENUM_NEW=URL+"dongtai46.getPlByPageNum";
	
	
	//圈圈对标签的操作
	
	//获取用户自定义的标签
	public static final String TALE_GET_USR_LABEL_NEW=URL+"dongtai46.getUserLabel";
	
	//删除用户自定义标签
	public static final String TALK_DEL_LABEL_NEW=URL+"dongtai46.delLabel";
	
	//用户检索标签
	public static final String TALK_SEARCH_LABEL_NEW=URL+"dongtai46.likeLabel";
	
	//用户收到的最新通知
	public static final String NEW_BROADCAST_MSG_NEW=URL+"broadcast.new";
	
	//用户标签排序
	public static final String TALK_SORT_LABEL_NEW=URL+"dongtai46.sortLabel";
	
	//用户新增标签
	public static final String TALK_ADD_LABEL_NEW=URL+"dongtai46.addLabel";
	
	
	///////////////////////////////圈圈动态接口结束////////////////////////////// 
	
	
	//////////////////////////////广播接口/////////////////////////////////////
	//检查用户有没有创建的广播
	public static final String BROADCAST_CHECK_INFO=URL+"broadcast.check";
	
	//获取该时间之后的最新消息
	public static final String BROADCAST_MSG_NOW_NEW=URL+"broadcast.getNow";
	
	//获取该时间之前的消息
	public static final String BROADCAST_MSG_BEFORE_NEW=URL+"broadcast.getBefore";
	
	
	
	///////////////////////////////附近广播点接口///////////////////////////////
	
	//查看创建广播点权限
	public static final String NEAR_BROADCAST_CHECK=URL+"nearby.check";
	
	//创建附近广播点
	public static final String NEAR_BROADCAST_NEW=URL+"nearby.new";
	
	//获取列表
	public static final String NEAR_BROADCAST_LIST=URL+"nearby.get";
	
	//获取个人标签库中的标签
	public static final String USERINFO_LABEL_LIST=URL+"label.getList";
	
	/**
	 * Differs from USERINFO_LABEL_LIST only by the "Edit" ending on the command name; both use the
	 * label prefix.
	 */
	public static final String USERINFO_LABEL_LIST_EDIT=URL+"label.getListEdit";
	
	
	//聊聊礼物接口
	public static final String LIAN_LIAN_GIFT_URL = URL+"sg.top";
	
	
	//隐私保护
	public static final String USERINFO_SAFE_INFO=URL+"logs.usersafe";

	
	//登陆标签展示设置
	public static final String USER_LOGIN_SHOW=URL+"sys.logoshow";
	//用户电话
	public static final String USER_PHONE= URL+"mobileUser.phone";
	//照片
	public static final String USER_PHOTO_OPERATION= URL+"mobileUser.photo";
	//照片操作
	public static final String USER_PHOTO_ACTION= URL+"mobileUser.photoAction";
	//get 面试
	public static final String TRUTH_GET = URL+"truth.get";
	//更新用户资料
	public static final String USER_INFO_UPDATE = URL+"mobileUser.update";
	//个人所有信息
	public static final String USER_INFO = URL+"mobileUser.info";
	//个人信息
	public static final String USER_LIST= URL+"mobileUser.infoSelf";
	
	//个人免费信息
	public static final String USER_LIST_FREE= URL+"mobileUser.infoFree";
	/**
	 * Built from the same command as USER_LIST_FREE just above, so the two strings are equal. A
	 * change to that command has to be made in both places.
	 */
	public static final String MOBILE_MESSAGE_INFO= URL+"mobileUser.infoFree";
	
	//----------------------聊聊----------------------------------
	
	public static final String CHAT_ROOM_CHECK_URL = URL+"mobileChance.handler";//邀请检测
	/**
	 * Although it shares the CHAT_ROOM name with its neighbours, this one uses the mobileChatroom
	 * prefix, while the invite check and send use mobileChance. The constant name therefore does
	 * not show which command group an entry belongs to.
	 */
	public static final String CHAT_ROOM_CHANCE_URL = URL+"mobileChatroom.chance";//抢红包接口
	/**
	 * Pairs with CHAT_ROOM_CHECK_URL two lines up: both sit under the mobileChance prefix, one
	 * ending in .handler and this one in .new.
	 */
	public static final String CHAT_ROOM_SEND_URL = URL+"mobileChance.new";//发送邀请
	/**
	 * A logs command kept beside the chat-room endpoints. The matching stay-time command for group
	 * chat, CHATGROUP_STAY_TIME, lives in the group chat section instead.
	 */
	public static final String CHAT_ROOM_STAY_TIME = URL+"logs.addChatRoomStayTime";//聊天室页面停留的时间
	
	//聊天室的礼物列表
	public static final String CHAT_ROOM_GIFT_LIST_URL = URL+"gift.chatGift";
	/**
	 * Uses the gift prefix, like CHAT_ROOM_GIFT_LIST_URL above, rather than any chat-room prefix.
	 */
	public static final String CHAT_ROOM_GIFT_SEND_URL = URL+"gift.sendChat";//聊天室送礼接口
	
	//图谱
	public static final String GET_MARRY_VALUE= URL+"mobileMsg.info";
	
	//导师系统
	public static final String TEACHER_LIST_DATA=URL+"mobileTeacher.list";
	/**
	 * All three TEACHER constants share the mobileTeacher prefix and differ only in list, info and
	 * handler. The last one must be referenced by its exact spelling, TEACHER_HANLDER.
	 */
	public static final String TEACHER_MAIN_DATA=URL+"mobileTeacher.info";
	public static final String TEACHER_HANLDER=URL+"mobileTeacher.handler";
	
	//-------------------热门排行
	//热门-全站热门排行榜
	public static final String RANK_TOP_ALL= URL+"top.allTop";
	//热门-魅力人气排行榜
	public static final String RANK_TOP_CHARM= URL+"top.glamourList";
	//热门-名嘴排行榜
	public static final String RANK_TOP_FAMOUS_URL= URL+"top.famousList";
	//热门-最新排行榜
	public static final String RANK_TOP_NEW= URL+"top.freshTop";
	//热门-豪气排行榜
	public static final String RANK_TOP_WEALTH= URL+"top.fontureList";
	//热门-附近排行榜
	public static final String RANK_TOP_NEAR= URL+"top.get24Top";
	//热门-亲密排行榜
	public static final String RANK_TOP_INTIMATE= URL+"top.marryList";
	//热门-总榜排行
	public static final String RANK_TOP_TOTAL= URL+"top.totalTop";
	//热门-排行榜详情
	public static final String RANK_TOP_INFO= URL+"top.info";
	
	//热门-照片评分排行榜
	public static final String RANK_TOP_PHOTO= URL+"mobileRank.topPhotoRank";
	//---------------标签
	//猜拳标签操作
	public static final String GUESS_OPERATE= URL+"mobileMorra.handler";
	//猜拳标签列表
	public static final String GUESS_LIST= URL+"mobileMorra.list";
	
	
	//---------------亲密
	//亲密
	public static final String MARRY_ACTION= URL+"mobileMarry.action";
	/**
	 * Every MARRY constant uses the mobileMarry prefix. Those on the lines below form Self and
	 * Other pairs, so picking the wrong member of a pair changes only the command's ending, with
	 * nothing at compile time to flag it.
	 */
	public static final String MARRY_HANDLER= URL+"mobileMarry.handler";
	public static final String MARRY_INFO_OTHER= URL+"mobileMarry.infoOther";
	public static final String MARRY_INFO_SELF= URL+"mobileMarry.infoSelf";
	public static final String MARRY_LIST_OTHER= URL+"mobileMarry.listOther";
	public static final String MARRY_LIST_SELF= URL+"mobileMarry.listSelf";
	
	//----------------魅力值接口
	public static final String CHARM_POINT_LIST_URL = URL+"gift.getGiftCoinList";//魅力值列表接口
	//反馈
	//投诉、建议反馈
	public static final String FEEDBACK_SUBMIT= URL+"service.submitFeedback";
	//每日更新照片
	public static final String PERDAY_TOP_PHOTO_NEW= URL+"mobile.cmdTopBanner";
	//建议反馈列表
	public static final String FEEDBACK_LIST= URL+"service.getFeedbackList";
	//回复建议
	public static final String FEEDBACK_REPLY_SUBMIT= URL+"service.submitReply";
	//回复列表
	public static final String FEEDBACK_REPLY_LIST= URL+"service.getReplyList";
	//满意度调查
	public static final String FEEDBACK_SATISFY= URL+"service.submitSatisfy";
	//------------------------积分商城------------------------------
	public static final String INTEGRAL_LIST = URL+"goods.getGoodsList";//积分商城主页列表
	/**
	 * The INTEGRAL block all resolves under the goods prefix, but constant names and command names
	 * do not match word for word; INTEGRAL_CAN_EXCHANGE, for instance, maps to goods.getBuyList.
	 * Search by the command string when tracing a request from this block.
	 */
	public static final String INTEGRAL_GET_SCORE = URL+"goods.getScore";//获取用户拥有积分
	public static final String INTEGRAL_EXCHANGE_BEAN = URL+"goods.exchangeBean";//联联币兑换积分
	public static final String INTEGRAL_EXCHANGE_GOOD = URL+"goods.exchangeGoods";//积分兑换商品
	public static final String INTEGRAL_CAN_EXCHANGE = URL+"goods.getBuyList";//可以兑换的东西.(根据聊币数量)
	public static final String INTEGRAL_DETAIL = URL+"goods.getGoodsDetail";//积分列表详情
	public static final String INTEGRAL_GET_ORDERFORM = URL+"goods.getOrderList";//获取订单列表
	/**
	 * Still under the goods prefix, so the address lookup belongs to the same command group as the
	 * goods listings and orders around it.
	 */
	public static final String INTEGRAL_GET_ADDRESS = URL+"goods.getAddress";//获取收货地址
	public static final String INTEGRAL_SUBMIT_ELAVUATION = URL+"goods.submitComment";//提交评论
	
	
	//------------------收益中心----------------------------------
	public static final String PROFIT_GET_EXCHANGE_INFO = URL+"coin.getCoinExchangeList";   //获取兑换列表
	/**
	 * Every PROFIT constant resolves under the coin prefix, in the same group as
	 * PROFIT_GET_EXCHANGE_INFO above.
	 */
	public static final String PROFIT_EXCHANGE_STONE = URL+"coin.coinExchange";   //兑换宝石接口
	public static final String PROFIT_GET_INFO = URL+"coin.getWithdrawInfo";   //获取提现账号信息
	public static final String PROFIT_BIND_WECHAT = URL+"coin.boundWechat";   //绑定微信号码
	/**
	 * Maps to coin.handleWithdraw, so its command text shares no word with the constant name; look
	 * it up by the command when matching requests to constants.
	 */
	public static final String PROFIT_EXCHANGE_CASH = URL+"coin.handleWithdraw";   //兑换提现
	public static final String PROFIT_EXCHANGE_HISTORY = URL+"coin.getWithdrawRecord";   //兑换记录
	
	
	
	//---------------------------------------mob3-----------------------------------------------------
	
	//版本更新接口
	public static final String MAIN_CEHCK_VERSION= URL+"mobileversion.check";
	//主页打开版本更新位置
	public static final String MAIN_CHECK_VERSION_IGNORE= URL+"mobileversion.ignore";
	
	//------------------------会话列表接口---------------------------
	//检查导师的接口
	public static final String SERVER_CONFIG = URL+"mobileMsg.server";
		
	//分享之后更新获得奖币的数量以及次数
	public static final String UPDATE_SHARE_AWARD_URL = URL+"share.share430Reward";
	//分享之后左上角的信息图标显示
	public static final String SHARE_INFO = URL+"share.getBanner";
	/////////////////////////////////蜂鸟接口////////////////////////////////////////////
	//蜂鸟赠送
	public static final String HYDRANGEA_SEND_URL =URL+"gift.sendBall";
	//蜂鸟赠送列表
	public static final String HYDRANGEA_LIST_URL = URL+"gift.ballGift";
	//历史赠送
	public static final String HYDRANGEA_HISTORY_URL =URL+"mobileBall.list";
	//发送
	public static final String MOBILE_BALL_SEND =URL+"mobileBall.send";
	
	
	
	
	//////////////////////////////////////侧滑接口////////////////////////////////////////
	
	//热门列表
	public static final String CHANNEL_HOT_URL =URL+"channel.listInfoHot";
		
		
	
	
	/////////////////////////////////////广播接口////////////////////////////////////////
	//搜索广播
	public static final String CHANNEL_SEARCH_URL =URL+"channel.searchInfo";
	//创建广播
	public static final String CHANNEL_CREATE_URL =URL+"channel.addInfo";
	//获取广播详情
	public static final String CHANNEL_DETAIL_URL =URL+"channel.getInfo";
	//编辑广播
	public static final String CHANNEL_EDIT_URL = URL+"channel.eidt";
	//成为主播广播点接口
	public static final String CHANNEL_CHECK_URL =URL+"channel.check";
	
	//直播相关接口
	public static final String CHANNEL_ENTRY_URL =URL+"channel.entry";

	//点赞 聊天 直播点赞
	public static final String CHANNEL_ADD_LIVEQUEUE_URL =URL+"channel.addLiveQueue";
	//获取视频直播推流地址
	public static final String CHANNEL_GET_PUSHLIVE_ADDR_URL =URL+"channel.getPushLiveAddress";
	//获取视频直播拉流地址
	public static final String CHANNEL_LIST_PULL_URL =URL+"channel.listPullRtmp";
	
	//获取视频直播列表队列
	public static final String CHANNEL_LIST_LIVE_QUEUE_URL =URL+"channel.listLiveQueue";
	
	//删除直播队列里的消息
	public static final String CHANNEL_REMOVE_QUEUE_URL =URL+"channel.removeQueue";
	
	//取消视频直播推流
	public static final String CHANNEL_DOWN_LIVE_URL =URL+"channel.actionLive";
	
	
	
	//标签
	public static final String CHANNEL_GET_TAG_URL =URL+"channel.listLabel";
	
	//禁言相关接口
	//获取禁言状态
	public static final String CHANNEL_FORBID_STATE_URL =URL+"channel.getForbidType";
	//更新禁言状态
	public static final String CHANNEL_UNDATE_FORBID_URL =URL+"channel.updateForbid";
	//礼物接口
	public static final String CHANNEL_GIFT_LIST_URL =URL+"channel.listGift";
	//送礼物的接口
	public static final String CHANNEL_SEND_GIFT_URL =URL+"channel.addTrade";
	//榜单接口
	public static final String CHANNEL_RANK_URL =URL+"channel.rank";
	//用户举报接口
	public static final String CHANNEL_USER_ROPORT_URL =URL+"channel.userReport";
	//举报广播接口
	public static final String CHANNEL_REPORT_URL =URL+"channel.report";
	//访客接口
	public static final String CHANNEL_VISITORS_URL =URL+"channel.visitor";
	
	//禁言接口
	public static final String CHANNEL_TALK_SETTING_STATUS_URL =URL+"mobileUser.setting";
	
	//退出接口
	public static final String CHANNEL_EXIT_URL =URL+"channel.exit";
	//发布消息的接口
	public static final String CHANNEL_PUBLISH_MSG_URL =URL+"channel.pushChannelMessage";
	//广播点内消息接口
	public static final String CHANNEL_MESSAGE_URL = URL+"channel.message";
	//关注接口
	public static final String CHANNEL_UPDATE_FOLLOW_URL = URL+"channel.updateFollow";
	//广播动态操作
	public static final String CHANNEL_STATE_URL = URL+"channel.actionDongtai";
	//获取任务列表
	public static final String CHANNEL_LIST_TASK_URL = URL+"channel.listTask";
	//通过视频连接确认
	public static final String CHANNEL_LIVE_CONFIRM_URL = URL+"channel.LiveRequest";
	//交易列表
	public static final String CHANNEL_TRADE_URL = URL+"channel.listTrade";
	//断开音频连接
	public static final String CHANNEL_LOOP_BREAK_URL = URL+"channel.loopBreak";
	//小游戏骰子投掷
	public static final String CHANNEL_GAME_DICE_URL = URL+"channelGame.dice";
	//自己关注的东西
	public static final String CHANNEL_FOLLOWED_URL = URL+"channel.infoFollowed";
	
	//被关注用户信息--关注列表中点击进去后请求
	public static final String CHANNEL_FOLLOWED_USERINFO_URL = URL+"channel.followedUserInfo";
	//切换关注列表按钮--切换公聊还是礼物
	public static final String CHANNEL_FOLLOW_TYPE_UPDATE_URL = URL+"channel.followIdType";
	
	
	//应用推荐
	public static final String APP_RECOMMEND_URL = URL+"recommend.accessRecommend";
	//抽红包
	public static final String CHANNEL_HB_SEND_URL =URL+"channelHB.send";
	//抢红包
	public static final String CHANNEL_HB_ROB_URL =URL+"channelHB.rob";
	//红包信息
	public static final String CHANNEL_HB_INFO_URL =URL+"channelHB.infos";
	
	/**
	 * 新的统计部分，包括：关注，分享，创建...应该集成在这个头上
	 */
	public static final String NEW_URL = URL ;
	
	/**关注***/
	public static final String ATTENTION_OPERATION = NEW_URL + "user.andOrCancelAttentionForAndroid";
	
	/**
	 * Shares its command prefix with the two token constants just below; this one ends in .uplog.
	 */
	public static final String QILIU_LOG=URL+"qiniu.uplog";
	//七牛上传token
	public static final String UPLOAD_QINIU_PIC=URL+"qiniu.getToken";
	/**
	 * Equal to UPLOAD_QINIU_PIC, since both append the same getToken command. The two names reach
	 * one and the same server command.
	 */
	public static final String UPLOAD_QINIU_MSG_PIC=URL+"qiniu.getToken";
	
	/***各种各样的统计。包括：页面时间统计，页面功能统计，等等*****/
	public static final String PAGE_ANALYSIS=URL+"logs.pageAccess";
	//游戏中心log
	public static final String GAME_ANALYSIS=URL+"logs.addGameCenterLog";
	//游戏sdklog
	public static final String GAME_SDK_LOG=URL+"logs.addGameSDKLog";
	//分享log
	public static final String SHARE_LOG=URL+"logs.ShareInfo";
	//应用停留时间
	public static final String STATE_TIME=URL+"logs.appStayTime";
	//崩溃信息
	public static final String CRASH=URL+"mobile.CrashInfo";
	
	
	
	
	
	
	/***********************群聊***********************************/
	
	
	//群聊相关
	public static final String CHATGROUP_INFO_URL = URL+"mobileGroup.get"; //获取群资料
	/**
	 * The group chat block mixes three command groups. The group info, handler and packet commands
	 * use mobileGroup, the red-packet list and charge below use mobileTrade, and the stay-time
	 * entry uses logs.
	 */
	public static final String CHATGROUP_OPERATION_URL = URL+"mobileGroup.handler"; //群聊相关操作（增减人员，退群等）
	public static final String CHATGROUP_PACKET_URL = URL+"mobileGroup.packet"; 	//发红包
	public static final String CHATGROUP_BRIBERY_MONEY_LIST = URL+"mobileTrade.redPackageList";  //抢红包列表
	/**
	 * Like the list on the line above, this uses the mobileTrade prefix, which the recharge
	 * section further down also uses.
	 */
	public static final String CHATGROUP_BRIBERY_MONEY_ORDERT = URL+"mobileTrade.redPackageCharge";  //抢红包
	public static final String CHATGROUP_STAY_TIME = URL+"logs.addGroupchatStayTime";  //群聊页面停留的时间
	
	//游戏中心
	public static final String GAME_LIST_URL = URL+"game.gameList"; //游戏中心列表
	/**
	 * From here through GAME_DOWNLOADED_URL the game centre commands use the recommend prefix. The
	 * list above and the entries from GAME_BOON_REWARD_URL on use the game prefix.
	 */
	public static final String GAME_GET_AWEARD_URL = URL+"recommend.getActivationReward"; //游戏激活奖励
	public static final String GAME_RECOMMEND_URL = URL+"recommend.getRecommendList"; //游戏盒子
	public static final String GAME_OPEN_RECOMMEND_URL = URL+"recommend.getMoreReward"; //打开多重推荐
	public static final String GAME_RECOMMEND_REWARD_URL = URL+"recommend.getRewardFlag"; //获取多重推荐奖励
	/**
	 * The only entry in this block whose command text names the platform; it has no trailing note
	 * of its own.
	 */
	public static final String GAME_DOWNLOADED_URL = URL+"recommend.androidDownload";
	public static final String GAME_BOON_REWARD_URL = URL+"game.getBoonReward";//第一次打开游戏赠送比例
	public static final String GAME_DETAIL_INFO = URL+"game.mainPage"; //游戏详情主页
	public static final String GAME_CENTER_BANNER = URL+"game.getBanner"; //游戏中心banner
	/**
	 * Built on game.getToken; GAME_AUTH_INFO_URL on the next line uses game.authPage under the
	 * same prefix.
	 */
	public static final String GAME_AUTH_URL = URL+"game.getToken"; //游戏授权token
	public static final String GAME_AUTH_INFO_URL = URL+"game.authPage"; //游戏授权页面
	
	/***************************礼物**************************************/
	
	
	//礼物列表
	public static final String GIFT_GIFT = URL+"gift.getMobileGiftList";//礼物列表
	/**
	 * This and the other entries in the gift list block share the gift prefix and differ only in
	 * the command after the dot.
	 */
	public static final String GIFT_NEW_GIFT = URL+"gift.getLastGift";//最新
	public static final String GIFT_ALL_GIFT = URL+"gift.getRecvGiftList";//收到的礼物
	public static final String GIFT_SUPER_GIFT = URL+"gift.getSuperGiftList";//超级礼物
	/**
	 * GIFT_SEND_TALK_GIFT and GIFT_SEND_GIFT further down append different commands, sendTalkGift
	 * and sendGift. Choose between them by command text, not by their similar names.
	 */
	public static final String GIFT_SEND_TALK_GIFT = URL+"gift.sendTalkGift";//发送礼物
	public static final String GIFT_SEND_LIST = URL+"gift.getTopSenderList";//送礼排行
	
	//礼物道具
	public static final String GIFT_PROP = URL+"gift.getMobileSceneList";//道具列表
	public static final String GIFT_PROP_DETAIL = URL+"gift.sceneShopDetail";//礼物道具详情
	public static final String GIFT_BUY_PROP = URL+"gift.buyScene";//购买
	public static final String GIFT_MY_PROP = URL+"gift.myScene";//我的道具
	public static final String GIFT_MODIFY_PROP_STATUS = URL+"gift.updateScene";//更改道具状态
	public static final String GIFT_SEND_GIFT = URL+"gift.sendGift";//发送礼物
	/**
	 * Has no note; it appends sceneShopList, the same command ending that GUESS_HAND_LIST uses
	 * under the hand prefix.
	 */
	public static final String GIFT_PROP_MARKET = URL+"gift.sceneShopList";
	
	//猜拳道具
	public static final String GUESS_HAND_LIST = URL+"hand.sceneShopList";//猜拳道具列表
	/**
	 * The GUESS_HAND constants repeat the scene command endings used in the gift block
	 * (sceneShopList, myScene, sceneShopDetail, updateScene, buyScene) under the hand prefix, and
	 * add getUrl.
	 */
	public static final String GUESS_HAND_SELF = URL+"hand.myScene";//猜拳自己的道具
	public static final String GUESS_HAND_DETAIL = URL+"hand.sceneShopDetail";//猜拳自己道具详情
	public static final String GUESS_HAND_CHANGE = URL+"hand.updateScene";//猜拳道具更改
	public static final String GUESS_HAND_BUY = URL+"hand.buyScene";//猜拳道具购买
	public static final String GUESS_HAND_GETURL = URL+"hand.getUrl";//道具设置地址
	
	
	/**
	 * Puts a scene-item charge under mobileTrade, separate from the buyScene commands under the
	 * gift and hand prefixes.
	 */
	public static final String RECHARGE_BUY_PROP = URL+"mobileTrade.sceneCharge";
	
	/******************VIP*************************************/
	
	public static final String VIP_CENTER = URL+"vip.getInfoCenter";//vip信息
	public static final String USER_VIP_INFO = URL+"vip.getVipInfo";//用户VIP信息
	public static final String VIP_TYPE = URL+"vip.getVipScene";//vip类别
	public static final String VIP_BUY_LIST = URL+"vip.getVipScneneDetail";//vip购买列表
	public static final String VIP_BUY = URL+"vip.buyVip";//vip购买
	public static final String VIP_USE = URL+"vip.updateVipScene";//vip使用
	/**
	 * The "480" in these two commands is part of the command text itself. VIP_TYPE_NEW_URL differs
	 * from VIP_BUY_LIST only by that ending, while VIP_CENTER_NEW_URL and VIP_CENTER use different
	 * command names altogether.
	 */
	public static final String VIP_CENTER_NEW_URL = URL+"vip.vipCenter480";//vip信息（带联联币）
	public static final String VIP_TYPE_NEW_URL = URL+"vip.getVipScneneDetail480";//vip购买列表（带联联币）
	
	/*************************充值************************************************/
	public static final String RECHARGE_MOBILE_ALIPAY = URL+"mobile.PayMobileBeanAlipay12";//alipay
	public static final String RECHARGE_MOBILE_UNICOM = URL+"mobile.PayMobileBeanUnicom";//超过面额时，手机卡
	public static final String RECHARGE_MOBILE_UNIONPAY = URL+"mobile.PayMobileBeanUnionPayNew";//银联
	/**
	 * The command text itself begins with "cmd", so the finished string contains
	 * "cmd=mobile.cmdPay..." and that repetition is part of the name.
	 */
	public static final String RECHARGE_MOBILE_WEHCAT = URL+"mobile.cmdPayMobileBeanWeiXinPay";//微信
	public static final String RECHARGE_MOBILE_CARD = URL+"mobile.payMobileBeanCard";//手机卡
	public static final String RECHARGE_MOBILE_CARD_LIST = URL+"mobile.payMobileBeanListCardNew";//手机卡列表
	/**
	 * From here the recharge commands switch from the mobile prefix to mobileTrade, the same
	 * prefix used by RECHARGE_BUY_PROP and the group red-packet commands.
	 */
	public static final String RECHARGE_MOBILE_LIST = URL+"mobileTrade.chargeList";//充值列表
	public static final String RECHARGE_MOBILE_PAY = URL+"mobileTrade.charge";//充值
	public static final String RECHARGE_EVENT = URL+"mobileTrade.chargeEvent";//活动内容
	public static final String RECHARGE_TRADE_ACCOUNT = URL+"mobileTrade.tradeAccount";//获取自己账户信息
	
	
	/*****************************************广播***********************************************************/
	
	public static final String CHANNEL_INVITE_URL=URL+"channel.invite";//广播邀请接口
	
	/**
	 * Distinct from CHANNEL_FOLLOWED_USERINFO_URL, which appends channel.followedUserInfo; both
	 * live under the channel prefix.
	 */
	public static final String CHANNEL_USERINFO_URL=URL+"channel.userInfo";//获取用户信息

	/*****************************************登录******************************************************/
	
	public static final String LOGIN_FILL_UP_SIGNUP_URL = URL+"task.redoCheckinReward";//补签
	/**
	 * These reward entries use the task prefix, not mobileUser like the login endpoints at the top
	 * of the interface.
	 */
	public static final String LOGIN_REWARD_LIST = URL+"task.getCheckinList";//登录奖励列表
	public static final String LOGIN_REWARD_DO = URL+"task.doCheckinReward";//领取奖励
	
	
	/**************************************召唤接口************************************************/
	
	
	public static final String MANITO_MAIN = URL+"god.getGodList";//召唤列表
	/**
	 * Every MANITO constant uses the god prefix. MANITO_VISIT maps to god.takeReward, so some
	 * names here do not echo their command.
	 */
	public static final String MANITO_CARD = URL+"god.getCardList";//召唤任务卡牌
	public static final String MANITO_PUBLISH = URL+"god.publishGod";//召唤发布
	public static final String MANITO_NEW = URL+"god.getNewGod";//最新召唤列表
	public static final String MANITO_TYPE_LIST = URL+"god.getPublishGodList";//已经发起召唤列表
	public static final String MANITO_VISIT = URL+"god.takeReward";//召唤解冻
	public static final String MANITO_VISIT_LIST = URL+"god.getRewardUser";//解封资格用户列表
	
	
	/******************************************图片水印*****************************************************/
	
	public static final String WATER_MARKING_IMAGE = URL+"qiniu.imgShuiYin";//图片资源请求
	
	/******************************************头像框系馆*****************************************************/
	
	public static final String SCENCE_CAR_SHOP_URL = URL+"gift.carShop";//获取头像框商城列表
	public static final String SCENCE_CAR_DETAIL_URL = URL+"gift.carDetail";//获取头像框详情
	
	/**
	 * The SCENCE entries all use the gift prefix. The two above append car commands, while this
	 * one and the three below append VIP scene commands.
	 */
	public static final String SCENCE_VIP_SHOP_URL = URL+"gift.vipSceneShop";//vip商城
	public static final String SCENCE_VIP_DETAIL_URL = URL+"gift.vipSceneDetail";//vip详情
	public static final String SCENCE_MINE_URL = URL+"gift.myVipScene";//我的道具
	public static final String SCENCE_UPDATE_MINE_URL = URL+"gift.updateMyVipScene";//使用道具
	
	/*****************************************推送***************************************************************/
	
	public static final String BIRTHDAY_GIFT_LIST = URL+"gift.birthdayGift";//生日登记礼物列表
	/**
	 * The birthday entries share the gift prefix and differ only in the command after the dot.
	 */
	public static final String BIRTHDAY_SEND = URL+"gift.sendBirthday";//发生日礼物
	public static final String BIRTHDAY_MY = URL+"gift.myBirthday";//已发生日礼物列表
	
	/*******************注册******************************************/
	public static final String REGIST_NOTICE = URL+"logs.cmdRegisterStep";//通知
	
	/*********************** 找人戳一下*****************************************/
	public static final String JUDE_CHAT = URL+"mobileMsg.check";
	
	/*********************** 表情*****************************************/
	public static final String FACE_LIST_MAIN_URL = URL+"emoticon.list";//表情列表
	/**
	 * The face entries all use the emoticon prefix; each constant appends a single command name
	 * after it.
	 */
	public static final String FACE_DEFAULT_URL = URL+"emoticon.default";//默认表情
	public static final String FACE_PACKAGE_DETAIL_URL = URL+"emoticon.detail";//表情包详情
	public static final String FACE_BUY_URL = URL+"emoticon.buyEmoticon";//购买表情
	public static final String FACE_BUY_RECORD_URL = URL+"emoticon.buyRecord";//购买记录
	
	/*********************** 称号*****************************************/
	public static final String TITLE_MY_TITLE = URL+"title.getMyTitle";//我的称号
	/**
	 * Maps to getTitleCode, while TITLE_OTHER_TITLE_DETAIL maps to getTitleInfo, so the two detail
	 * constants are not symmetric commands.
	 */
	public static final String TITLE_MY_TITLE_DETAIL = URL+"title.getTitleCode";//我的称号详情
	public static final String TITLE_OTHER_TITLE = URL+"title.getOtherTitle";//他人称号
	public static final String TITLE_OTHER_TITLE_DETAIL = URL+"title.getTitleInfo";//他人称号详情
	public static final String TITLE_CHANGE_STATUS = URL+"title.changeStatus";//更改称号状态
	public static final String TITLE_USING_INFO = URL+"title.getUsingTitleInfo";//正在使用的称号
	
	/*********************** 树*****************************************/
	public static final String TREE_SHOW_LIST = URL+"mobileTree.list";
	/**
	 * The TREE constants all use the mobileTree prefix, with list, infoSelf/infoOther and
	 * actionSelf/actionOther endings.
	 */
	public static final String TREE_SHOW_SELF = URL+"mobileTree.infoSelf";
	public static final String TREE_SHOW_OTHER = URL+"mobileTree.infoOther";
	public static final String TREE_ACTION_SELF = URL+"mobileTree.actionSelf";
	public static final String TREE_ACTION_OTHER = URL+"mobileTree.actionOther";
	
	/**
	 * A separate base from URL, for a static host. It has no path and no trailing slash, so any
	 * path appended to it must begin with "/".
	 */
	public final static String URL_PREFIX	= "http://static.chatapp.example";
	
	/**
	 * Written in full rather than as URL_PREFIX + "/pic/tree/", so editing URL_PREFIX leaves this
	 * constant on the old host. It ends in a slash, so a file name can be appended directly.
	 */
	public final static String TREE_IMAGE_URL_PRE	= "http://static.chatapp.example/pic/tree/";
	
	/**
	 * Extension that pairs with TREE_IMAGE_URL_PRE. Concatenating the prefix, a name and this
	 * suffix gives a full image address; a name of 3, for example, yields one ending in
	 * /pic/tree/3.png.
	 */
	public final static String TREE_IMAGE_URL_SUFFIX	= ".png";
	
	/**
	 * Uses "final static" in place of the "static final" order above. Inside an interface, either
	 * order, or leaving the modifiers out, yields the same public static final field.
	 */
	public final static String USER_REPORT = URL+"mobileReport.add";   //举报接口
	
	/**
	 * Uses the game prefix like the game centre block, although it is declared here, far from that
	 * block.
	 */
	public final static String GAME_INFO_URL = URL+"game.getGameInfo";   //游戏详情接口
	
	public final static String GAME_SHARE_URL = URL+"game.gameMsg";   //游戏分享接口
	
	/**
	 * Uses the mobile prefix, the same one as CONTACT and MOBILE_CONTACTS near the top.
	 */
	public final static String REMARK_HANDLER = URL+"mobile.getContactsMark";  //联系人备注接口
	
	/**
	 * Every PK constant from here to the end of the interface uses the facescore prefix.
	 */
	public final static String PK_MINE_PK = URL+"facescore.getOwnFacescore";  //获取自己请PK列表
	
	public final static String PK_ADD_PK = URL+"facescore.addFacescore";  //添加一张图片参与PK
	
	public final static String PK_MINE_DELETE = URL+"facescore.deletePKPic";  //删除一张图片
	
	public final static String PK_MINE_WARN_LIST = URL+"facescore.getWarnList";  //图片预警列表
	
	public final static String PK_DELETE_MINE_LIKE = URL+"facescore.deleteMyLike";  //删除找朋友喜欢
	
	public final static String PK_GET_PK_LIST = URL+"facescore.getFacescorePKList";  //获取找朋友喜欢里面的图片
	
	/**
	 * Appends getNewPKNum, a different command from PK_GET_PK_LIST's getFacescorePKList, even
	 * though both names begin with PK_GET.
	 */
	public final static String PK_GET_NEW_NUM = URL+"facescore.getNewPKNum";  //获取PK消息
	
	public final static String PK_GET_MINE_LIKE = URL+"facescore.getMyLikeList";  //获取我喜欢的列表
	
	public final static String PK_RANK_BROAD = URL+"facescore.getFacescoreRank";  //PK排行榜
	
	public final static String PK_TOAST_INFO = URL+"facescore.getToastInfo";  //获取PK属性
	
	/**
	 * The digit inside vote4LikeFacescore is part of the command text and is appended exactly as
	 * written.
	 */
	public final static String PK_DO_LIKE_ACTION = URL+"facescore.vote4LikeFacescore";  //喜欢操作
}
