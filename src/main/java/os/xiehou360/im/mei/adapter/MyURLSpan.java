/*
 * A clickable text span that acts on its stored string when tapped. A numeric string is taken as a
 * user id and opens a profile, or is passed to the channel screen when one is set. Any other
 * string is split on "@#" into a numeric type and its content, which selects a web page, marriage
 * view, gift dialog, bet, game, live room, channel or one of the fixed pages in goToPage. A
 * marriage lookup for another user starts a MarryOperation with this span as its HttpMsg callback;
 * despatch and handleErrorInfo post results to the handler, which initHandler creates just before
 * that request. updateDrawState colours the text from the isChannel, isCarEnter, mode_day and
 * textColor values set through the setters.
 */
package os.xiehou360.im.mei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BigGiftListActivity;
import os.xiehou360.im.mei.activity.FeedbackListActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.GuessBetHandler;
import os.xiehou360.im.mei.activity.GuessTopListActivity;
import os.xiehou360.im.mei.activity.ManitoMainActivity;
import os.xiehou360.im.mei.activity.ManitoPublishActivity;
import os.xiehou360.im.mei.activity.RankFamousActivity;
import os.xiehou360.im.mei.activity.ShareVipActivity;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.activity.VisitListActivity;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsSelfActivity;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.activity.face.FaceListMainActivity;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.mall.IntegralMarketActivity;
import os.xiehou360.im.mei.activity.mall.MyPropActivity;
import os.xiehou360.im.mei.activity.mall.OrderFormActivity;
import os.xiehou360.im.mei.activity.mall.PropMarketActivity;
import os.xiehou360.im.mei.activity.mall.UserAddressActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainOtherActivity;
import os.xiehou360.im.mei.activity.marry.MarryWeddingSiteActivity;
import os.xiehou360.im.mei.activity.master.MasterApprenticeMainActivity;
import os.xiehou360.im.mei.activity.masterlist.RankListActivity;
import os.xiehou360.im.mei.activity.recharge.MyBillActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.recommend.GameRecommendActivity;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import os.xiehou360.im.mei.activity.talk.TalkMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoEditActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.activity.userinfo.UserTitleListActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MarryChooseGiftDialog;

public class MyURLSpan extends ClickableSpan implements HttpMsg {

	/**
	 * Every Intent is built from this context and started with it directly, and preference reads
	 * use it too.
	 */
	private Context context;
	/**
	 * While false, onClick does nothing at all; it starts as true.
	 */
	private boolean mCanClick = true;
	/**
	 * Holds either a numeric user id or a string of the form "type@#content", optionally followed
	 * by more "@#" parts that some types read.
	 */
	private String mUrl;
	/**
	 * Created in the constructor; type 2 reads its "marryUid" entry to decide whether a marriage
	 * belongs to the current user.
	 */
	UserconfigShareprefence userconfigShareprefence;
	/**
	 * Stays null until initHandler runs; despatch and handleErrorInfo send their messages here.
	 */
	private Handler handler; // 请求结果返回
	/**
	 * Created on the first type 4 click and reused on later ones.
	 */
	private MarryChooseGiftDialog marryChooseGiftDialog;
	/**
	 * Supplies every gift field for type 4; while it is null, type 4 does nothing.
	 */
	private FriendDinamicInfo friendDinamicInfo; // 亲密动态
	/**
	 * Read only in the plain branch of updateDrawState: true keeps the paint's link colour, false
	 * uses a fixed blue-grey.
	 */
	private boolean mode_day = true; // 日间
	/**
	 * When true it takes precedence over both isCarEnter and mode_day in updateDrawState.
	 */
	private boolean isChannel = false;
	private boolean isCarEnter = false; //坐骑大屏滚动消息
	/**
	 * Read only when isChannel is true: -1 gives white, and any other value goes through
	 * Commtool.exchangeRGBA.
	 */
	private long textColor;
	/**
	 * When set, numeric ids go to showNormalOperation instead of a profile screen, and type 16
	 * first checks the state of the current channel.
	 */
	private NewChannelActivity channelActivity;

	public void setChannelActivity(NewChannelActivity channelActivity) {
		this.channelActivity = channelActivity;
	}

	public FriendDinamicInfo getFriendDinamicInfo() {
		return friendDinamicInfo;
	}

	public void setFriendDinamicInfo(FriendDinamicInfo friendDinamicInfo) {
		this.friendDinamicInfo = friendDinamicInfo;
	}

	public MyURLSpan(String url, Context context) {
		this.mUrl = url;
		this.context = context;
		userconfigShareprefence = new UserconfigShareprefence(context);
	}

	public void setCanClick(boolean click) {
		this.mCanClick = click;
	}

	String uid;

	/**
	 * Builds the handler that receives the marriage lookup result. Every message first closes the
	 * loading dialog, so the dialog also goes away on errors. Code 100000 shows msg.obj as a
	 * toast; this is the error text from handleErrorInfo. Code 2201 routes a MarryInfo by its
	 * level: 0 means friends, above 0 means married, and below 0 shows a toast that the marriage
	 * has ended.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// 数据返回
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;

				case 2201: // 婚姻信息返回
					// The instanceof test already rejects null, so a result that is not a
					// MarryInfo is ignored without any message.
					if (msg.obj != null && msg.obj instanceof MarryInfo) {
						MarryInfo marryInfo = (MarryInfo) msg.obj;
						if (marryInfo.getMarryLevel() == 0) { // 好友
							// Matches the current user against either party. For level 0, the
							// user's own page is opened with their own uid, while other users'
							// pages get the whole MarryInfo.
							if (marryInfo.getUid().equals(
									SharedPreEditor.getUserInfo(context, "Uid"))
									|| marryInfo.getUidOther()
											.equals(
													SharedPreEditor
															.getUserInfo(
																	context,
																	"Uid"))) { // 自己
								Intent itIntent = new Intent(context,
										MarryMainActivity.class);
								itIntent.putExtra("self", true); // 是否是自己的婚姻状况
								itIntent
										.putExtra("uid", SharedPreEditor
												.getUserInfo(context, "Uid"));
								context.startActivity(itIntent);
							} else { // 其他人
								Intent itIntent = new Intent(
										context,
										MarryWeddingSiteActivity.class);
								itIntent.putExtra("self", false); // 是否是自己的婚姻状况
								itIntent.putExtra("marryInfo", marryInfo);
								context.startActivity(itIntent);
							}
						} else if (marryInfo.getMarryLevel() > 0) { // 结婚啦
																	// 数据取出来前往结婚页面
							if (marryInfo.getUid().equals(
									SharedPreEditor.getUserInfo(context, "Uid"))
									|| marryInfo.getUidOther()
											.equals(
													SharedPreEditor
															.getUserInfo(
																	context,
																	"Uid"))) { // 自己
								Intent itIntent = new Intent(context,
										MarryMainActivity.class);
								itIntent.putExtra("self", true); // 是否是自己的婚姻状况
								// The initiator's uid is passed even when the current user is the
								// other party, so both partners open the same record.
								itIntent.putExtra("uid", marryInfo.getUid()); // 发起者
								context.startActivity(itIntent);
							} else { // 其他人
								Intent itIntent = new Intent(context,
										MarryMainOtherActivity.class);
								itIntent.putExtra("self", false); // 是否是自己的婚姻状况
								itIntent.putExtra("uid", marryInfo.getUid()); // 发起者
								context.startActivity(itIntent);
							}
						} else { // 解除婚姻关系
							XiehouApplication.getInstance().showToast(
									"两人已解除婚姻关系");
						}
					}
					break;

				}
			}
		};
	}

	@Override
	public void onClick(View widget) {
		// Numeric ids are checked before the "@#" split, so a purely numeric string never reaches
		// the type switch.
		if (mCanClick) { // 禁止对文字区域点击时 进行的操作
			if (Commtool.isNumeric(mUrl)) {
				// 点击的是一个普通uid
				// 处理个人信息
				if (channelActivity != null) { //处理频道页面
					channelActivity.showNormalOperation(mUrl);
				} else {
					// Your own uid opens the self profile. Any other uid opens the other-user
					// profile with a UserInfo whose only set field is the uid.
					if (mUrl.equals(SharedPreEditor.getUserInfo(context, "Uid"))) {
						Intent intent = new Intent(context,
								UserInfoSelfActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(mUrl);
						intent.putExtra("userInfo", userInfo);
						context.startActivity(intent);
					}
				}
			} else {
				// Any exception is swallowed, for example Integer.valueOf on a non-numeric type or
				// on type 6 content. A malformed string therefore does nothing when clicked.
				try {
					if (mUrl != null) {
						// Example: "6@#8" splits into ["6", "8"], so type 6 calls goToPage(8) and
						// opens the recharge screen.
						String[] body = mUrl.split("@#");
						// Strings with no "@#" give a single part and are ignored.
						if (body.length >= 2) {
							int type = Integer.valueOf(body[0]);
							String content = body[1];
							switch (type) {
							case 1: // 打开链接
								Intent it = new Intent(context,
										GeneralWebViewActivity.class);
								String linkUrl;
								// The separator depends on whether the content already has a
								// query. "a?b=1" becomes "a?b=1&uid=<Uid>&id=<loginCode>", while
								// "a" becomes "a?uid=<Uid>&id=<loginCode>".
								if (content.contains("?")) {
									linkUrl = content
											+ "&uid="
											+ SharedPreEditor.getUserInfo(context, "Uid")
											+ "&id="
											+ SharedPreEditor.getUserInfo(context,"loginCode");
								} else {
									linkUrl = content
											+ "?uid="
											+ SharedPreEditor.getUserInfo(context,"Uid")
											+ "&id="
											+ SharedPreEditor.getUserInfo(context,"loginCode");
								}
								it.putExtra("url", linkUrl);
								// The unmodified content is passed as well, separate from the url
								// that carries the credentials.
								it.putExtra("url_org", content);
								if (body.length >= 3) {
									// 有分享图标
									it.putExtra("name", body[2]);
								}
								it.putExtra("share", true);
								context.startActivity(it);
								break;

							case 2: // 婚姻状况
								// Only numeric ids are handled. If the id is the current user's
								// own, or the stored "marryUid" (default "0"), the own marriage
								// page opens straight away without a server request.
								if (Commtool.isNumeric(body[1])) {
									// 传递过来的是uid
									if (body[1]
											.equals(SharedPreEditor
													.getUserInfo(context,
															"Uid"))
											|| body[1]
													.equals(userconfigShareprefence
															.getConfig(
																	"marryUid",
																	"0"))) { // 是自己
										Intent itIntent = new Intent(context,
												MarryMainActivity.class);
										itIntent.putExtra("uid", body[1]);
										itIntent.putExtra("self", true); // 是否是自己的婚姻状况
										context.startActivity(itIntent);
									} else {
										// 查询服务器
										if (handler == null) {
											initHandler();
										}
										CommLoadingDialog
												.showDialog(
														context,
														"正在加载数据，请稍后...",
														R.string.loading_data);
										// The request code 2201 must match the case in
										// initHandler's switch, and this span receives the result
										// as the HttpMsg.
										MarryOperation marryOperation = new MarryOperation(context, this, 2201);
										marryOperation.getMarryInfo(SharedPreEditor.getUserInfo(context, "Uid"), body[1], SharedPreEditor.getUserInfo(context, "loginCode"), false);
									}
								}
								break;

							case 4: // 刷礼物
								if (friendDinamicInfo != null) {
									if (marryChooseGiftDialog == null) {
										marryChooseGiftDialog = new MarryChooseGiftDialog(
												context);
									}
									// Copies the dynamic's gift fields into a fresh GiftInfo for
									// the dialog. Cost type 1 means gold beans and 2 means
									// diamonds.
									GiftInfo giftInfo = new GiftInfo();
									giftInfo.setGiftName(friendDinamicInfo
											.getGiftName());
									giftInfo.setGiftPrice(friendDinamicInfo
											.getPrice());
									giftInfo.setAddGlamour(friendDinamicInfo
											.getGlamour());
									giftInfo.setAddCloseValue(friendDinamicInfo
											.getMarryValue()); // 赠送亲密值
									giftInfo.setAddIntegral(friendDinamicInfo
											.getBackBeans()); // 赠送桃花石
									giftInfo.setGiftImage(friendDinamicInfo.getGiftIcon());
									giftInfo.setGiftUnit(friendDinamicInfo.getCostType()); //1为金豆，2为钻石
									marryChooseGiftDialog.showGiftDialog(
											giftInfo);
								}
								break;

							case 6: // 跳转指定页面
								// The content must be a page code that goToPage knows; unknown
								// codes do nothing.
								goToPage(Integer.valueOf(content));
								break;
								
							case 7: // 竞猜详情
								if (content != null) {
									Intent guessIt = new Intent(context, GeneralWebViewActivity.class);
									StringBuffer stringBuffer = new StringBuffer();
									// Builds the url the same way as type 1 and also appends a
									// sessionId taken from Commtool.getCurrentdateActivity.
									if (content.contains("?")) {
										stringBuffer.append(content);
										stringBuffer.append("&uid=");
										stringBuffer.append(SharedPreEditor.getUserInfo(context, "Uid"));
										stringBuffer.append("&id=");
										stringBuffer.append(SharedPreEditor.getUserInfo(context, "loginCode"));
										stringBuffer.append("&sessionId=");
										stringBuffer.append(Commtool.getCurrentdateActivity());
									} else {
										stringBuffer.append(content);
										stringBuffer.append("?uid=");
										stringBuffer.append(SharedPreEditor.getUserInfo(context, "Uid"));
										stringBuffer.append("&id=");
										stringBuffer.append(SharedPreEditor.getUserInfo(context, "loginCode"));
										stringBuffer.append("&sessionId=");
										stringBuffer.append(Commtool.getCurrentdateActivity());
									}
									guessIt.putExtra("url", stringBuffer.toString());
									guessIt.putExtra("share", true);
									guessIt.putExtra("url_org", content);
									if (body.length >= 3) {
										// 有分享图标
										guessIt.putExtra("name", body[2]);
									}
									context.startActivity(guessIt);
								}
								break;
							case 10: // 猜拳投注
								// Needs at least four parts, all numeric: box number, cost and
								// cost type. For example, "10@#5@#100@#2" bets 100 diamonds on box
								// 5; any cost type other than 2 becomes 1 (gold beans).
								if (body.length > 3 && Commtool.isNumeric(content) && Commtool.isNumeric(body[2]) && Commtool.isNumeric(body[3])) {
									GuessBetHandler mBetHandler = new GuessBetHandler(context);
									MorraMobile mInfo = new MorraMobile();
									mInfo.setCostType(Integer.valueOf(body[3]).intValue()==2?2:1); //1为金豆，2为钻石
									mInfo.setCost(Integer.valueOf(body[2]));
									mBetHandler.setInfo(mInfo);
									mBetHandler.setId(Long.valueOf(content)); // 游戏箱号
									mBetHandler.setNeedNoDlg(true);
									mBetHandler.guess();
								}
								break;
								
							case 13: // 是否接花
								// Type 13 performs no action even when its condition holds.
								if (body.length > 2 && Commtool.isNumeric(content)) {
								}
								break;
							case 14: // 游戏首页
								// body[1] must be a numeric game id; body[2] is passed unchanged
								// as the room.
								if (body.length >= 3) {
									if (Commtool.isNumeric(body[1])) {
										//游戏id,游戏房间号
										Commtool.openGame(context, body[2], Integer.valueOf(body[1]));
									}
								}
								break;

							case 15:
								// The content must be a numeric live room id; only the id is set
								// on the LiveInfo that is passed to EnterLive.
								if (Commtool.isNumeric(content)) {
									//直播页
									EnterLive enterLive = new EnterLive(context);
									LiveInfo liveInfo = new LiveInfo();
									liveInfo.setId(Integer.valueOf(content));
									enterLive.setBack(true);
									enterLive.Enter(liveInfo);
								}
								break;
								
							case 16:
								if (Commtool.isNumeric(content)) {
									if (channelActivity != null) {
										// stopConference runs before the checks below, so it
										// happens even when the click then stops at one of the
										// toasts.
										channelActivity.stopConference();
										//在频道内，不执行跳转
										if (channelActivity.mChannelId.equals(body[1])) {
											//不作处理
											XiehouApplication.getInstance().showToast("您已在该频道内");
											return;
										}
										if (channelActivity.isLiver()) {
											XiehouApplication.getInstance().showToast("亲！您还没有下麦。");
											return;
										} else if (channelActivity.isConference()) {
											XiehouApplication.getInstance().showToast("亲！请先取消连麦。");
											return;
										} else {
											// Resources of the current channel are released before
											// the new channel screen is started.
											channelActivity.clearResource();
											Intent channelIt = new Intent(context,
													NewChannelActivity.class);
											channelIt.putExtra("channelId", body[1]);
											context.startActivity(channelIt);
										}
									} else {
										//前往频道页
										Intent channelIt = new Intent(context,
												NewChannelActivity.class);
										channelIt.putExtra("channelId", body[1]);
										context.startActivity(channelIt);
									}
								}
								break;

							default:
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Maps a page code to a screen and starts it; codes without a case are ignored.
	 * RankListActivity receives an "id" that differs from the code: 6 gives 3, 69 gives 1 and 70
	 * gives 2.
	 */
	private void goToPage(int type) { // 根据type跳转页面
		switch (type) {
		case 4: // 积分商城
			Intent intent = new Intent(context,
					IntegralMarketActivity.class);
			context.startActivity(intent);
			break;

		case 6: // 热力榜
			// 热力榜 传递的type为3
			Intent it = new Intent(context, RankListActivity.class);
			it.putExtra("id", 3);
			context.startActivity(it);
			break;
			
		case 7: // 猜拳竞猜
			Intent guessIt = new Intent(context, GuessTopListActivity.class);
			context.startActivity(guessIt);
			break;
			
		case 8: // 充值中心
			Intent rechargeIt = new Intent(context, RechargeMainActivity.class);
			context.startActivity(rechargeIt);
			break;

		case 10: // VIP会员
			Intent vipIt = new Intent(context, VipMainActivity.class);
			context.startActivity(vipIt);
			break;

		case 11: // 道具市场
			Intent propMarketIntent = new Intent(context,
					PropMarketActivity.class);
			context.startActivity(propMarketIntent);
			break;

		case 12: // 师徒
			Intent masterIt = new Intent(context,
					MasterApprenticeMainActivity.class);
			context.startActivity(masterIt);
			break;

		case 13: // 婚恋
			Intent itIntent = new Intent(context, MarryMainActivity.class);
			// Always opens the current user's own marriage page, using the stored uid.
			itIntent.putExtra("uid", SharedPreEditor.getUserInfo(context, "Uid"));
			itIntent.putExtra("self", true); // 是否是自己的婚姻状况
			context.startActivity(itIntent);
			break;
			
		case 16: //前往认证
			Intent headIt = new Intent(context, AuthenHeadEnterActivity.class);
			context.startActivity(headIt);
			break;
			
		case 17: //前往应用市场评价
			// If findAppsDetailInMarket throws, for example when no app market is installed, a
			// toast explains that rating is not possible.
			try {
				Commtool.findAppsDetailInMarket(context);
			} catch (Exception e) {
				XiehouApplication.getInstance().showToast("手机上未安装应用市场类软件，不能评价");
			}
			break;

		case 19: // 跳转大神主页
			Intent it1 = new Intent(context, ManitoMainActivity.class);
			context.startActivity(it1);
			break;

		case 20: // 跳转到发布页
			Intent it2 = new Intent(context, ManitoPublishActivity.class);
			context.startActivity(it2);
			break;

		case 21: // 收货地址管理
			Intent addressIt = new Intent(context,
					UserAddressActivity.class);
			context.startActivity(addressIt);
			break;

		case 24: // 前往赠送自己
			Intent sendSelfIt = new Intent(context,
					TalkByUidActivity.class);
			// Opens a chat addressed to the current user, using the stored uid and username.
			sendSelfIt.putExtra(
					"talk_uid",
					SharedPreEditor.getUserInfo(context, "Uid"));
			sendSelfIt.putExtra("talk_uname",
					SharedPreEditor.getUserInfo(context, "username"));
			context.startActivity(sendSelfIt);
			break;

		case 25: // 页面跳转到谁看过我
			Intent lookMeIt = new Intent(context, VisitListActivity.class);
			context.startActivity(lookMeIt);
			break;

		case 27: // 页面跳转到商品订单
			Intent orderIt = new Intent(context,
					OrderFormActivity.class);
			context.startActivity(orderIt);
			break;

		case 30: // 故障反馈
			Intent callBackIt = new Intent(context,
					FeedbackListActivity.class);
			context.startActivity(callBackIt);
			break;

		case 33: // 返回广场
			Intent squareIt = new Intent(context, SquareActivity.class);
			context.startActivity(squareIt);
			break;

		case 34: // 跳转到称号列表页
			Intent userTitleIt = new Intent(context,
					UserTitleListActivity.class);
			userTitleIt.putExtra("self", true);
			context.startActivity(userTitleIt);
			break;

		case 35: // 前往个人信息
			Intent userInfoPerfect = new Intent(context,
					UserInfoSelfActivity.class);
			context.startActivity(userInfoPerfect);
			break;

		case 36: // 资料完善
			Intent userInfoEdit = new Intent(context,
					UserInfoEditActivity.class);
			// Reads the stored profile fresh on each click. The extra key is used exactly as
			// written here, so the edit screen must read the same spelling.
			UserInfo userInfo = new UserconfigShareprefence(context)
					.getUserinfo();
			userInfoEdit.putExtra("userifno", userInfo);
			context.startActivity(userInfoEdit);
			break;

		case 37: // 邀请好友
			Intent inviteIt = new Intent(context, AddContactsMain.class);
			context.startActivity(inviteIt);
			break;

		case 38: // 账单明细
			Intent billIt = new Intent(context, MyBillActivity.class);
			context.startActivity(billIt);
			break;

		case 50: // 跳转使用道具 市场
			Intent propIt = new Intent(context, PropMarketActivity.class);
			// Cases 50 and 51 add "info" = true, which the plain prop market (11) does not.
			propIt.putExtra("info", true);
			context.startActivity(propIt);
			break;

		case 51: // 跳转使用道具 背包
			Intent myPropIt = new Intent(context, MyPropActivity.class);
			myPropIt.putExtra("info", true);
			context.startActivity(myPropIt);
			break;

		case 52: // 跳转到我的邀请码页面
			Intent myCodePropIt = new Intent(context,
					AddContactsSelfActivity.class);
			context.startActivity(myCodePropIt);
			break;

		case 55: // 关注页面显示
			Intent talkIt = new Intent(context, TalkMainActivity.class);
			context.startActivity(talkIt);
			break;

		case 68: // 表情市场
			Intent faceIt = new Intent(context, FaceListMainActivity.class);
			context.startActivity(faceIt);
			break;

		case 69: // 排行榜-富豪榜
			// 富豪榜 传递的type为1
			Intent richIt = new Intent(context, RankListActivity.class);
			richIt.putExtra("id", 1);
			context.startActivity(richIt);
			break;

		case 70: // 排行榜-明星榜
			// 明星榜 传递的type为2
			Intent highSalaryIt = new Intent(context, RankListActivity.class);
			highSalaryIt.putExtra("id", 2);
			context.startActivity(highSalaryIt);
			break;
			
		case 71: // 大屏礼物通道
			Intent bigGiftIt = new Intent(context, BigGiftListActivity.class);
			context.startActivity(bigGiftIt);
			break;
			
		case 72: // 推荐玩的
			Intent gameIt = new Intent(context, GameRecommendActivity.class);
			context.startActivity(gameIt);
			break;
			
		case 73: // 分享赚VIP
			Intent shareVipIt = new Intent(context, ShareVipActivity.class);
			context.startActivity(shareVipIt);
			break;
			
		case 74: // 名人榜
			Intent rankFamousItn = new Intent(context, RankFamousActivity.class);
			context.startActivity(rankFamousItn);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Colour priority is isChannel, then isCarEnter, then mode_day. Exceptions while setting the
	 * colour are swallowed.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		try {
			if (isChannel) {
				// For example, textColor -1 gives opaque white; the default 0 and any other value
				// go through Commtool.exchangeRGBA.
				if (textColor == -1) {
					ds.setColor(Color.argb(0xff, 255, 255, 255));
				} else {
					ds.setColor(Commtool.exchangeRGBA(textColor)); //频道设置的字体颜色
				}
			} else if (isCarEnter){
				ds.setColor(Color.argb(0xff, 255, 186, 0));  //坐骑大屏滚动
			}else {
				if (mode_day) {
					ds.setColor(ds.linkColor);
				} else {
					ds.setColor(Color.argb(255, 84, 123, 164));
				}
			}
		} catch (Exception e) {
		}
		// This sits outside the try, so the underline is removed even if setting the colour fails.
		ds.setUnderlineText(false);
	}

	public boolean isMode_day() {
		return mode_day;
	}

	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
	}

	public boolean isChannel() {
		return isChannel;
	}

	public void setChannel(boolean isChannel) {
		this.isChannel = isChannel;
	}
	
	public void setCarEnter(boolean isCarEnter) {
		this.isCarEnter = isCarEnter;
	}

	/**
	 * Passes only what and obj on to the handler; the extras and arg values are dropped. The
	 * result is handled by the handler created in initHandler.
	 */
	@Override
	public void despatch(Object obj, Object extra1, Object extra2, int what,
			int arg1, int arg2) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * Wraps the error as code 100000, so the handler shows the info text as a toast. code and
	 * extra go into arg2 and arg1, but the handler reads neither.
	 */
	@Override
	public void handleErrorInfo(String info, int code, int extra) {
		Message message = new Message();
		message.what = 100000;
		message.obj = info;
		message.arg1 = extra;
		message.arg2 = code;
		handler.sendMessage(message);
	}

	/**
	 * A value of -1 gives white in channel mode; see updateDrawState.
	 */
	public void setTextColor(long textColor) {
		this.textColor = textColor;
	}

}
