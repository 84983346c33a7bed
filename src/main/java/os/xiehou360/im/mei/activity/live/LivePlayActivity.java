/*
 * Plays a live room's RTMP stream in an IjkVideoView and runs the viewer's side of the room: chat,
 * danmaku, likes, gifts, follows, sharing and leaving. onCreate reads the room and host from the
 * intent, wires views and listeners, and registers broadcast actions. Unless the viewer is the
 * host, it also starts two polling threads that pull room and enter messages from the application
 * and post them to myHandler, which routes them to messageOperation or messageOperationEnter.
 * Network requests are built with a numeric code, and their results come back through despatch or
 * handleErrorInfo, which post to handler so the case with the same number runs on the main thread.
 * The shared run flag keeps the threads alive, animation limits effects to the resumed state, and
 * onDestroy stops playback, ends the threads and credits watch minutes.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elderen.client.live.NotificationServiceLive;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import os.imlianlian.live.widget.SendGiftPopWindow;
import os.imlianlian.live.widget.SharePopWindow;
import os.imlianlian.live.widget.ToggleView;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastActionConfig;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.model.GiftInfo;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.http.request.entity.AccountRequest;
import os.xiehou360.im.mei.http.request.entity.MainRequest;
import os.xiehou360.im.mei.http.request.factory.RequestTypeCode;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.BlurUtil;
import os.xiehou360.im.mei.utils.live.LoadShareInfoUtil;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.utils.live.ShareInfoInterface;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ResizeLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.AndroidMediaController;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Acts as its own player, click, broadcast and chat-row listener, so all these callbacks land on
 * this instance.
 */
public class LivePlayActivity  extends LiveBaseActivity  implements
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnErrorListener, View.OnClickListener,IBroadcastReceiveListener,
		UserInterfaceChat,RequestTypeCode{
	
	/**
	 * 组件
	 */
	private IjkVideoView mVideoView;		//显示rtmp视频的的view
	private AndroidMediaController mMediaController; //视频控制器
    
	/**
	 * 变量
	 */
	private UserInfo userInfo;
	/**
	 * Room data from the intent. Its id filters incoming messages by roomId and goes into the room
	 * requests, and its watch count and income are updated from messages.
	 */
	private LiveInfo liveInfo;
	private String rtmp_url;
	/**
	 * Room password, used only to pick the share hint text and handed to the share popup.
	 */
	private String password;
	/**
	 * 1 means muted: sending and opening the input are refused. A type 33 message naming this user
	 * sets it to 1.
	 */
	private int isForbid; //是否被禁止发言
	/**
	 * 1 when this user manages the host's room. Type 31 and 32 messages change it, and it is
	 * passed to the user popup, except that 0 is passed when the popup shows the host.
	 */
	private int isManager;	//是否是主播的管理员
	private BaseReceiver baseReceiver;
	/**
	 * Time of the last like request as a Commtool date string; it gates addPrise.
	 */
	String lastClickTime;	//最后一次点赞提交时间
	/**
	 * Forwarded to LiveFinishActivity when the live ends.
	 */
	boolean back;	//是否需要显示返回按钮
	/**
	 * True between onResume and onPause. Gift, danmaku and remote-like animations are skipped
	 * while it is false.
	 */
	private boolean animation; //控制是否应该显示动画
	/**
	 * 进入直播间的时间
	 */
	private long startTime;
	/**
	 * BLACK_STATE2 and BLACK_STATE4 block opening the input. Becoming a manager moves 4 to 3 and 2
	 * to 1.
	 */
	private int blackState; //拉黑状态
	
	/**
	 * 组件
	 */
	private Button attend_btn;
	private ImageView img_close; //关闭
	private ImageView gift_img; //礼物
	private ImageView share_img; 
	private RelativeLayout bottom_operation_rl; //底部操作 按钮
	private RelativeLayout bottom_rl; //底部
	private CommDialog commDialog; //等待显示的dialog
	private List<GiftInfo>giftInfos; //礼物列表
	private SendGiftPopWindow sendGiftPopWindow;
	/**
	 * Bottom margin in px (52 dp) for the gift animation view while the keyboard is hidden; 0 is
	 * used while it is shown.
	 */
	private int giftMartin; //礼物摆放位置
	private String liveTitle; //直播的标题
	/**
	 * 1 is a public live; any other value is treated as private for share text and share code.
	 */
	private int liveType; //判断是否是公开直播
	private LinearLayout tip_ll;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * The share fields start with local defaults in onCreate and are replaced when
	 * LoadShareInfoUtil reports server templates.
	 */
	private String shareContent="";
	private String shareTitle;
	private String shareLink;	//分享的链接
	private String name;
	private SharePopWindow sharePopWindow;
	/**
	 * Users fetched by head clicks, keyed by uid, so follow results can update the same object
	 * that the popup's follow listener holds.
	 */
	private HashMap<String, UserInfo> userHashMap = new HashMap<String, UserInfo>(); //用于存储用户信息
	/**
	 * Blurred host-avatar cover shown while the stream loads. It is hidden once playback is
	 * prepared, completes or fails.
	 */
	private LinearLayout mohu_ll; 
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//重置消息
		XiehouApplication.getInstance().ClearMessage();
		// Lets the application queue room messages for this page; onDestroy resets the flag.
		XiehouApplication.getInstance().recive_room_message = true;
		setContentView(R.layout.activity_live_play);
		// getExtras() must be non-null and carry liveInfo and userInfo. userInfo here is the host,
		// not the viewer.
		liveInfo=(LiveInfo) getIntent().getExtras().get("liveInfo"); //直播房间信息
		rtmp_url=getIntent().getStringExtra("rtmp_url");
		System.out.println("rtmp_url---"+rtmp_url);
		password=getIntent().getStringExtra("password");
		userInfo = (UserInfo) getIntent().getExtras().get("userInfo");
		isManager=getIntent().getIntExtra("isManager", 0);
		isForbid=getIntent().getIntExtra("isForbid",0);
		back =getIntent().getBooleanExtra("back", false);
		blackState=getIntent().getIntExtra("blackState", Configs.BLACK_STATE1);
		// Copied for the share text and for LiveFinishActivity.
		liveType=liveInfo.getType();
		liveTitle=liveInfo.getTitle();
		// Initial watcher avatars, replaced every 8 seconds by the 1224 result.
		userInfos=(List<UserInfo>) getIntent().getExtras().get("userInfos"); //前几个观众的头像显示
		//构造分享对象
		if(liveType==1){
			//公开直播
			StringBuffer stringBuffer=new StringBuffer();
			// Default share text, used until the share template callback replaces it.
			stringBuffer.append(userInfo.getName());
			stringBuffer.append("正在直播，一起围观吧！");
			shareContent = stringBuffer.toString();
		}else{
			//私密直播
			StringBuffer stringBuffer=new StringBuffer();
			stringBuffer.append("最私密的视频，给最亲密的你！");
			stringBuffer.append(userInfo.getName());
			stringBuffer.append("想你了，来看看ta吧？");
			shareContent = stringBuffer.toString();
		}
		// The default link carries the room id as lid. The template callback later rebuilds it as
		// share_link plus lid.
		shareLink="http://api.example/liveShare/liveBroadcast.html?_wv=3&lid="+liveInfo.getId();
		shareTitle="暖暖直播，国内首款私密播神器";
		//分享信息
		userconfigShareprefence=new UserconfigShareprefence(this);
		// Stores the share code, link and id 0 in preferences; the template callback later
		// overwrites the id.
		userconfigShareprefence.setAppInfo_String("share_code", liveType==1?Configs.SHARE_CODE_PUBLIC:Configs.SHARE_CODE_PRIVATE); 
		userconfigShareprefence.setAppInfo_String("share_link",shareLink);
		userconfigShareprefence.setAppInfo_Int("share_id", 0); //分享id
		giftMartin=Commtool.dip2px(this, 52);
		//加载播放器库
		IjkMediaPlayer.loadLibrariesOnce(null);
		// Native libraries are loaded before profiling starts; onDestroy calls native_profileEnd
		// to match.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mMediaController = new AndroidMediaController(this, false);
		baseReceiver = new BaseReceiver(this, (IBroadcastReceiveListener) LivePlayActivity.this);
		// Actions routed by onReceive, which matches the system warning action by the same
		// literal.
		String[] fitter = new String[] {
				BroadcastActionConfig.ACTION_LIVE_ROOM_MESSAGE,    //消息回调
				BroadcastActionConfig.ACTION_LIVE_PLAY_FINISH,     //结束播放
				"com.xiehou.action.live_system_warning",           //系统警告情况
				BroadcastActionConfig.ACTION_ATTEND_UNFOLLOW,      //取消关注
				BroadcastActionConfig.ACTION_LEVEL_NOTICE   //等级通知
		};
		baseReceiver.register(fitter);
		// handler must exist before any request or delayed message posts to it. findWidget must
		// run before initWidget and before the code below uses mVideoView.
		initHandler();
		findWidget();
		initWidget();
		setNum(userInfo.getUid()==null?"":userInfo.getUid());
		// Fetches share templates for the public or private code. The callback fills in the host
		// name and city, using empty strings for nulls.
		LoadShareInfoUtil loadShareInfoUtil=new LoadShareInfoUtil(new ShareInfoInterface() {

			@Override
			public void shareInfo(int id, String code, String title,
					String content, String share_link) {
				userconfigShareprefence.setAppInfo_Int("share_id", id); //分享id
				// The server's share_link is used as a prefix, so the room id is appended directly
				// after it.
				shareLink=share_link+"lid="+liveInfo.getId();
				shareTitle=Commtool.formatContent(title, userInfo.getName() == null ? "" : userInfo.getName(), userInfo.getCity()==null?"":userInfo.getCity(), "");
				shareContent=Commtool.formatContent(content, userInfo.getName() == null ? "" : userInfo.getName(), userInfo.getCity()==null?"":userInfo.getCity(), "");
			}
		});
		loadShareInfoUtil.getData(getMyUid(), liveType==1?Configs.SHARE_CODE_PUBLIC:Configs.SHARE_CODE_PRIVATE);
		// The controller is attached but hidden, so no playback controls appear.
		mMediaController.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mMediaController);
		//隐藏所有控制栏
		mMediaController.setVisibility(View.GONE);
		// Starts loading the stream; onPrepared later posts message 2 to drop the blur cover.
		mVideoView.setVideoPath(rtmp_url,1);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.SetAspectRatio(1);
		mVideoView.requestFocus();
		// Every touch shows the bottom bar and hides the input row. A down schedules message 1
		// (close keyboard) after 500 ms, and an up sends a like.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			private int currentX;

			public boolean onTouch(View v, MotionEvent event) {
				bottom_operation_rl.setVisibility(View.VISIBLE);
				input_ll.setVisibility(View.GONE);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getX();
					handler.sendEmptyMessageDelayed(1, 500);
					break;
				case MotionEvent.ACTION_UP:
					currentX = (int) event.getX();
					heartClick();
					// A horizontal swipe of more than 60 dp hides or shows the overlays. If 60 dp
					// converts to 120 px, down at x=100 and up at x=300 gives 200 > 120 and hides
					// them, while down at 300 and up at 100 restores them. Shorter moves change
					// nothing.
					if (currentX-lastX>Commtool.dip2px(LivePlayActivity.this, 60)) {
						//隐藏
						//礼物列表，弹幕列表，礼物池，不国人
						gridview_ll.setVisibility(View.GONE);
						guoren_ll.setVisibility(View.GONE);
						gift_animationview.setVisibility(View.GONE);
						// Hiding danmakuview also stops new danmaku from being drawn or listed,
						// since type 4 handling checks its visibility.
						danmakuview.setVisibility(View.GONE);
						listview.setVisibility(View.GONE);
						bottom_rl.setVisibility(View.GONE);
						// With heart_rl hidden, remote likes play no animation, because addItem
						// checks its visibility.
						heart_rl.setVisibility(View.GONE);
						gif_ll.setVisibility(View.GONE);
						car_ll.setVisibility(View.GONE);
					} else if(lastX-currentX>Commtool.dip2px(LivePlayActivity.this, 60)){
						gridview_ll.setVisibility(View.VISIBLE);
						guoren_ll.setVisibility(View.VISIBLE);
						gift_animationview.setVisibility(View.VISIBLE);
						danmakuview.setVisibility(View.VISIBLE);
						listview.setVisibility(View.VISIBLE);
						bottom_rl.setVisibility(View.VISIBLE);
						heart_rl.setVisibility(View.VISIBLE);
						gif_ll.setVisibility(View.VISIBLE);
						car_ll.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Returning true keeps delivering this gesture's later events here, which the UP
				// branch needs.
				return true;
			}
		});
		// Blur cover built from the host avatar, kept until playback is ready.
		mohu_ll.setVisibility(View.VISIBLE);
		BlurUtil blurUtil=new BlurUtil(mohu_ll, userInfo.getHead());
		blurUtil.setChatBacground();
		setUserinfo(userInfo.getHead(), userInfo.getName(), userInfo.getUid());
		setSubscriptImg(userInfo.getLevel());
		// The follow button shows only when the viewer does not already follow the host.
		attend_btn.setVisibility(userInfo.getIsFollow() > 0 ? View.GONE : View.VISIBLE); //是否显示关注按钮
		setWatching(liveInfo.getWatchCount());
		setScroeInfo(liveInfo.getIncome());
		setOnlineUserImage();
		
		
		// A viewer entering their own room is sent back. The polling threads and the avatar
		// refresh start only in the other branch.
		if (userInfo.getUid().equals(getMyUid())) {
			XiehouApplication.getInstance().showToast("不能进入自己的直播间");
			run = false;
			finish();
		}else{
			buildFirstMessage();
			check();
			// Two threads poll separately: room messages every 200 ms, enter messages every 50 ms.
			checkLiveEnter();
			// Starts the 8-second watcher refresh; case 190 reschedules itself.
			handler.sendEmptyMessageDelayed(190,8*1000);//8秒更新一次头像列表
		}
		startTime=System.currentTimeMillis();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_ll://主持人头像
			// Shows the host's profile through a 1025 request.
			headClick(userInfo.getUid());
			break;
		case R.id.btn_send_msg: //发送消息
			// Muted users are refused before either send path.
			if (isForbid == 1) {
				XiehouApplication.getInstance().showToast("您在此直播间的发言已被禁止");
				return;
			}
			// With the toggle open, a paid danmaku goes through the server; with it closed, a free
			// chat message goes over XMPP.
			if (toggleview.isOpen()) {
				//发送弹幕
				sendDanmaku();
			} else {
				sendMessage();
			}
			break;
		case R.id.img_close:
			close();
			break;
		case R.id.attend_btn:
			// Follows the host. The host object is passed as the request's extra value, and case
			// 1020 reads the followed user from CALLBACK_DATA1.
			setLoading(R.string.operationing, null);
			AccountRequest accountRequest=new AccountRequest(XiehouApplication.getInstance(), this, "http://api.example/call.do?cmd=mobile.relationsHandle",1020);
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("type",1); //关注
			params.put("uid", getMyUid());
			params.put("loginKey", getLoginKey());
			params.put("tid",  userInfo.getUid());
			if(userInfo.getUid().equals(userInfo.getUid())){
				//主播关注
				params.put("lid", liveInfo.getId());
			}
			accountRequest.requestActions(params,0, userInfo);
			break;
		case R.id.guoren_ll: //不国人
			// Opens the contribution ranking for this host and room.
			Intent it=new Intent(LivePlayActivity.this, ContributionRankTotalActivity.class);
			it.putExtra("uid", userInfo.getUid());
			it.putExtra("id", liveInfo.getId());
			startActivity(it);
			break;
		case R.id.heart_rl: //点赞
			closeKeybord();
			heartClick();
			break;
		case R.id.message_img: //显示键盘
			//检查状态，若被拉黑则只提示，不显示输入框
			if(blackState==Configs.BLACK_STATE4 ||  blackState==Configs.BLACK_STATE2){
				XiehouApplication.getInstance().showToast("您已被对方拉黑，无法在其直播间发言，但仍可送礼物");
				//显示提示
			}else{
				//不显示提示
				if (isForbid == 1) {
					XiehouApplication.getInstance().showToast("您在此直播间的发言已被禁止");
					return;
				}
				// Swaps the bottom bar and close button for the input row and opens the keyboard
				// on message_et.
				bottom_operation_rl.setVisibility(View.GONE);
				img_close.setVisibility(View.GONE);
				input_ll.setVisibility(View.VISIBLE);
				message_et.requestFocus();
				Commtool.openKeybord(this, message_et);
			}
			break;
		case R.id.gift_img: //礼物
			// The first tap fetches the gift list, and case 1114 then shows the popup. Later taps
			// reuse the cached list.
			if(giftInfos==null){
				getGiftList();
			}else{
				showGiftPop();
			}
			break;
		case R.id.share_img: //分享
			// The popup is created once and reused.
			if(sharePopWindow==null){
				sharePopWindow=new SharePopWindow(this); 
			}
			// Uses the host avatar as the share image, or a fallback logo when it is blank. The
			// hint is picked by live type and by whether a password is set.
			sharePopWindow.showSharePopwindow(share_img, shareContent, 
					StringUtils.isBlank(userInfo.getHead())?"http://images.example/live_web/logo_256.png":userInfo.getHead(), 
							shareLink, shareTitle,
							liveType==1?"分享直播给你的好友，邀请他们一起来观看吧！":
								(StringUtils.isBlank(password)?"私密直播已开启，邀请你的好友一起观看吧！":"分享密码给你的好友，邀请他们一起观看吧！"), shareLink,password);
			break;
		case R.id.tip_ll:
			// Dismisses the one-time swipe tip.
			tip_ll.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * X at ACTION_DOWN, compared with the UP position to detect a swipe.
	 */
	private int lastX;
	@Override
	public void onResume() {
		super.onResume();
		// Effects resume and playback restarts; the keep-screen-on flag removed in onPause is
		// restored.
		animation = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mVideoView != null)
			mVideoView.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		animation = false;
		// Removes the keep-screen-on flag set in onCreate. onResume adds it back.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and ends the polling threads by clearing run. It also resets the
		// room-message flag set in onCreate.
		mVideoView.stopPlayback();
		mVideoView.release(true);
		mVideoView.stopBackgroundPlay();
		run = false;
		XiehouApplication.getInstance().recive_room_message = false;
		IjkMediaPlayer.native_profileEnd();
		if (baseReceiver != null) {
			// The receiver registered in onCreate is unregistered through the activity.
			unregisterReceiver(baseReceiver);
		}
		//取消弹幕和礼物的
		if (danmakuview.isInit()) {
			danmakuview.clear();
		}
		if (gift_animationview.isInit()) {
			gift_animationview.clearAnimation();
		}
		heart_rl.clearAni(); //清理点赞动画
		//按观看的分钟数增加等级值
		int time=(int) (System.currentTimeMillis()-startTime)/1000/60;
		XiehouApplication.getInstance().addLevelValue(time, getMyUid());
	}

	/**
	 * Button for the insufficient-balance dialog: dismisses it and opens recharge.
	 */
	private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//跳转
			commDialog.dismiss();
			Intent itIntent = new Intent(LivePlayActivity.this, RechargeMainActivity.class);
			startActivity(itIntent);
		}
	};

	/**
	 * 离开直播间
	 */
	private View.OnClickListener existClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			close();
		}
	};

	/**
	 * Shared loop flag for both polling threads. It is cleared next to each finish() in this class
	 * and by myHandler once the page is finishing.
	 */
	boolean run = true;

	/**
	 * 检查收到的聊天信息
	 */
	private void check() {
		// Pulls at most one room message per 200 ms tick and posts it to myHandler. arg1 stays 0,
		// so it goes to messageOperation.
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (run) {
					LiveChatInfo chatMessage = XiehouApplication
							.getInstance().getRoomMessage();
					if (chatMessage != null) {
						Message message = new Message();
						message.obj = chatMessage;
						myHandler.sendMessage(message);
					}
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	/**
	 * 检查收到的进入房间信息
	 */
	private void checkLiveEnter() {
		// Same loop for enter messages at 50 ms, tagged with arg1 = 2 for messageOperationEnter.
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (run) {
					LiveChatInfo chatMessage = XiehouApplication
							.getInstance().getRoomMessageEnter();
					if (chatMessage != null) {
						Message message = new Message();
						message.obj = chatMessage;
						message.arg1=2; //判断为enter
						myHandler.sendMessage(message);
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * enter 消息处理
	 * 类型enter,和退出的有相连的
	 */
	private void judgeEnterType(LiveChatInfo chatMessage) {
		// Type of the last chat row, or -1 when the list is empty.
		int type2 = -1; //消息类型
		try {
			//如果不是进入房间或者离开房间则直接显示
			if(chatMessage.getType()!=6 && chatMessage.getType()!=7 ){
				liveChatInfos.add(chatMessage);
				contentAdapter.notifyDataSetChanged();
				listview.setSelection(liveChatInfos.size() - 1);
			}else {
				//判断是否是连续加入或者减少的
				int size= liveChatInfos.size();
				if (size > 0) {
					type2 = liveChatInfos.get(size - 1).getType();
				}
				// Consecutive enter/leave messages share one row: if the last row is a 6 or 7, its
				// body, name, uid and level are overwritten instead of adding a row. For example,
				// rows [chat, A entered] followed by B entering give [chat, B entered]; the row's
				// type itself is not changed.
				if (type2 == 6 || type2 == 7) {
					liveChatInfos.get(size - 1).setBody(chatMessage.getBody());
					liveChatInfos.get(size - 1).setName(chatMessage.getName());
					liveChatInfos.get(size - 1).setUid(chatMessage.getUid());
					liveChatInfos.get(size - 1).setLevel(chatMessage.getLevel());
					contentAdapter.notifyDataSetChanged();
				} else {
					liveChatInfos.add(chatMessage);
					contentAdapter.notifyDataSetChanged();
					listview.setSelection(liveChatInfos.size() - 1);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Runs on the main thread. Once the page is finishing it only stops polling; otherwise arg1 2
	 * goes to messageOperationEnter and any other value to messageOperation.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				//页面已经关闭
				run = false;
			} else {
				if (msg.obj != null) {
					if(msg.arg1==2){
						LiveChatInfo chatMessage  = (LiveChatInfo) msg.obj;
						messageOperationEnter(chatMessage);
					}else  {
						LiveChatInfo chatMessage  = (LiveChatInfo) msg.obj;
						messageOperation(chatMessage);
					}
				}
			}
		}
	};

	private void messageOperationEnter(LiveChatInfo chatMessage) {
		// Messages for other rooms are ignored; the room id is compared as a string.
		if (chatMessage.getRoomId().equals(liveInfo.getId()+"")) {
			int type = chatMessage.getType();
			// Type 6 is an entry: it is listed and animated, and the watcher count is taken from
			// the message only when someone else entered.
			if (type == 6) {
				if(chatMessage.getUid().equals(getMyUid())){
					//直接显示进入房间，不需要判断
					judgeEnterType(chatMessage);
					setEnterAnimation(chatMessage.getLevel(),chatMessage.getName());
				}else{
					judgeEnterType(chatMessage);
					addCount(chatMessage); //增加用户列表计数
					setEnterAnimation(chatMessage.getLevel(),chatMessage.getName());
				}
			} else if (type == 8) {
				//更新用户观众人数
				liveInfo.setWatchCount(chatMessage.getRoomNum());
				setWatching(chatMessage.getRoomNum());
			} else if(type == 7){
				//自己不更新
				if(!chatMessage.getUid().equals(getMyUid())){
					// A type 7 leave from someone else only updates the count; it adds no row
					// here.
					addCount(chatMessage); //减少用户列表计数
				}
			}
		}
	}
	
	/**
	 * Sets rather than adds: the count comes from the message's room total.
	 */
	private void addCount(LiveChatInfo chatMessage) {
		liveInfo.setWatchCount(chatMessage.getRoomNum());
		setWatching(chatMessage.getRoomNum());
	}




	/**
	 * 接收消息
	 * @param chatMessage
	 */
	private void messageOperation(LiveChatInfo chatMessage) {
		// Same room filter as messageOperationEnter.
		if (chatMessage.getRoomId().equals(liveInfo.getId()+"")) {
			int type = chatMessage.getType();
			// Type 11 is a like. A blank body only animates; otherwise the like is also listed.
			// Own likes are not animated again, because heartClick already did.
			if (type == 11) {
				//点赞消息
				if (StringUtils.isBlank(chatMessage.getBody())) {
					//只播放点赞动画
					if(!chatMessage.getUid().equals(getMyUid())){
						addItem();
					}
				} else {
					liveChatInfos.add(chatMessage);
					contentAdapter.notifyDataSetChanged();
					listview.setSelection(liveChatInfos.size() - 1);
					if(!chatMessage.getUid().equals(getMyUid())){
						addItem();
					}
				}
			} else if (type == 14) {
				//弹幕警告
				if (!StringUtils.isBlank(chatMessage.getBody())) {
					// Type 14 shows a non-blank body as a toast.
					XiehouApplication.getInstance().showToast(chatMessage.getBody());
				}
			} else if (MessageTipUtil.isLiveRoomContentType(chatMessage.getType())) {
				// Content types are listed first, and the subtypes below then adjust state. Type
				// 10 is handled here only if isLiveRoomContentType accepts it.
				judgeEnterType(chatMessage);  // 禁言，管理员设置，取消管理，设置管理员
				// Mute (33), losing manager (32) and becoming manager (31) apply only when the
				// message names the current user.
				if (type == 33 && chatMessage.getUid().equals(getMyUid())) {
					//禁言
					isForbid=1;
				} else if (type == 32 && chatMessage.getUid().equals(getMyUid())) {
					isManager=0;
				} else if (type == 31 && chatMessage.getUid().equals(getMyUid())) {
					//成为主播管理员
					isManager=1;
					// Managers may speak even when blacklisted: 4 becomes 3 and 2 becomes 1, so
					// message_img no longer refuses.
					if(blackState==Configs.BLACK_STATE4){
						blackState=Configs.BLACK_STATE3;
					}else if(blackState==Configs.BLACK_STATE2){
						blackState=Configs.BLACK_STATE1;
					}
					if(commDialog==null){
						commDialog = new CommDialog(LivePlayActivity.this);
					}
					commDialog.showOneButtonDialog("\n恭喜您被主播设为管理员\n", "关闭", null, null);
				}else if (type == 10) {
					//礼物类型
					liveInfo.setIncome(chatMessage.getScore());
					setScroeInfo(chatMessage.getScore());
					if(animation){
						if (chatMessage.getGiftType() == Configs.GIFT_TYPE_GIF
								|| chatMessage.getGiftType() == Configs.GIFT_TYPE_CAR) {
							giftGifAnimation.showContent(chatMessage);
						}else{
							if (!gift_animationview.isInit()) {
								gift_animationview.init(screenWidth);
							}
							gift_animationview.showGiftAnimation(chatMessage);
						}
					}
						
				}
			} else if (type == 4) {
				//显示弹幕
				if(chatMessage.getScore()>0){
					setScroeInfo(chatMessage.getScore()); //发弹幕会增加user分
				}
				// While the overlays are hidden by a swipe, the danmaku is neither drawn nor
				// listed.
				if(danmakuview.getVisibility()!=View.GONE){
					//未处于隐身状态，显示弹幕
					if (!danmakuview.isInit()) {
						danmakuview.init(this, screenWidth);
					}
					if(animation){
						danmakuview.addItem(chatMessage);
					}
					// The danmaku is also listed as a chat row, with its body built via buildBody
					// and gift type 1.
					LiveChatInfo temp=new LiveChatInfo();
					temp.setGiftType(1); //默认1
					temp.setLevel(chatMessage.getLevel());
					temp.setBody(temp.buildBody(1, chatMessage.getBody(), chatMessage.getName()));
					temp.setHead(chatMessage.getHead());
					temp.setName(chatMessage.getName());
					temp.setUid(chatMessage.getUid());
					//弹幕同时显示在聊天列表中
					liveChatInfos.add(temp);
					contentAdapter.notifyDataSetChanged();
					listview.setSelection(liveChatInfos.size() - 1);
				}
			} else if (type == 9) {
				// Type 9 ends the live. The finish page gets the duration, watch count and host
				// data, and this page stops polling and closes.
				Intent itIntent = new Intent(this, LiveFinishActivity.class);
				itIntent.putExtra("time", chatMessage.getLiveTime());
				itIntent.putExtra("watchCount", chatMessage.getWatchCount());
				itIntent.putExtra("id", liveInfo.getId());
				itIntent.putExtra("head", userInfo.getHead()); //主播头像
				itIntent.putExtra("name", userInfo.getName()); //主播名
				itIntent.putExtra("uid", userInfo.getUid()); //主播uid
				itIntent.putExtra("level", userInfo.getLevel()); //主播等级
				itIntent.putExtra("relation", userInfo.getIsFollow()); //主播关系
				itIntent.putExtra("liveType", liveType); 
				itIntent.putExtra("back", back); //是否需要显示返回键
				itIntent.putExtra("liveTitle",liveTitle); //直播的题目
				startActivity(itIntent);
				run = false;
				finish();
			}
		}
	}

	/**
	 * Requests a user's profile (code 1025) relative to this host; case 1025 shows it in a popup.
	 */
	private void headClick(String uid) {
		setLoading(R.string.loading_data, null);
		AccountRequest  accountRequest= new AccountRequest(LivePlayActivity.this, this, "http://api.example/call.do?cmd=user.infoFree",1025);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("uid", getMyUid());
		params.put("tid", uid);
		params.put("anchorId", userInfo.getUid());
		params.put("type", 3);
		accountRequest.requestActions(params,0, null);
	}

	/**
	 * Must run before initWidget and before onCreate configures mVideoView.
	 */
	public void findWidget() {
		findCommWidget();
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		attend_btn = (Button) findViewById(R.id.attend_btn);
		img_close = (ImageView) findViewById(R.id.img_close);
		share_img=(ImageView) findViewById(R.id.share_img);
		bottom_operation_rl = (RelativeLayout) findViewById(R.id.bottom_operation_rl);
		gift_img = (ImageView) findViewById(R.id.gift_img);
		share_img=(ImageView) findViewById(R.id.share_img);
		loading_tv=(LinearLayout) findViewById(R.id.loading_tv);
		bottom_rl=(RelativeLayout) findViewById(R.id.bottom_rl);
		tip_ll=(LinearLayout) findViewById(R.id.tip_ll);
		mohu_ll=(LinearLayout) findViewById(R.id.mohu_ll);
	}
	
	/**
	 * 隐藏加载时的毛玻璃背景
	 */
	private void setLoadingGone(){
			// Called by message 2, onCompletion and onError.
			mohu_ll.setVisibility(View.GONE); //加载图片 & 毛玻璃
	}
	
	/**
	 * 进入直播间后，显示本地配置的提示文字
	 */
	private void buildFirstMessage() {
		// A locally configured greeting is inserted as the first row. Its empty uid makes
		// operation() ignore taps on it.
		String str=SPUtils.get(this, SGUserInfo.textConfig, "").toString();
		if (!StringUtils.isBlank(str)) {
			LiveChatInfo chatInfo = new LiveChatInfo();
			chatInfo.setBody(str);
			chatInfo.setHead("");
			chatInfo.setUid("");
			chatInfo.setName("");
			liveChatInfos.add(0,chatInfo);
			contentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置控件监听
	 */
	public void initWidget() {
		attend_btn.setOnClickListener(this);
		img_close.setOnClickListener(this);
		gift_img.setOnClickListener(this);
		share_img.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		message_img.setOnClickListener(this);
		head_ll.setOnClickListener(this);
		guoren_ll.setOnClickListener(this);
		contentAdapter.setUserInterfaceChat(this);
		heart_rl.setOnClickListener(this);
		loading_tv.setOnClickListener(this);
		//监听输入变化
		message_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only when the trimmed text is non-empty.
				btn_send_msg.setEnabled(!(message_et.getText().toString()
						.trim()).equals(""));
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//观众头像点击
				try{
					// position indexes userInfos, the latest watcher avatar list.
					headClick(userInfos.get(position).getUid());
				}catch(Exception e){
					
				}
			}

		});
		//设置键盘响应
		resizelayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh,int count) {
				// Resize events with count 0 are ignored. A shrinking height is taken as the
				// keyboard opening and hides the header and close button; a growing one restores
				// the bottom bar and hides the input.
				if(count!=0){
					if(h<oldh){
						img_close.setVisibility(View.GONE);
						head_content_ll.setVisibility(View.GONE);
						//调整礼物位置
						setGiftLayout(0);
						
					}else{
						head_content_ll.setVisibility(View.VISIBLE);
						img_close.setVisibility(View.VISIBLE);
						bottom_operation_rl.setVisibility(View.VISIBLE);
						img_close.setVisibility(View.VISIBLE);
						input_ll.setVisibility(View.GONE);
						setGiftLayout(giftMartin); 
					}
					
				}
			}
		});
		tip_ll.setOnClickListener(this);
		// Touching the chat list closes the keyboard. Returning false lets the list still scroll
		// and handle taps.
		listview.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//点击空白处，取消输入
				closeKeybord();
				return false;
			}
			
		});
		toggleview.setOpenListener(new ToggleView.OpenListener() {
			
			@Override
			public void isOpen() {
				// The hint shows the danmaku price when the toggle is on, and the 30-character
				// limit otherwise.
				message_et.setHint(toggleview.isOpen()?"2钻石一条":"一次最多输入30个字哦");
			}
		});
	}
	/**
	 * Restores the bottom bar and close button that opening the input hid.
	 */
	private void closeKeybord() {
		Commtool.closeKeybord(LivePlayActivity.this, message_et);
		bottom_operation_rl.setVisibility(View.VISIBLE);
		img_close.setVisibility(View.VISIBLE);
		input_ll.setVisibility(View.GONE);
	}
	
	/**
	 * 设置礼物动画的位置
	 */
	private void setGiftLayout(int martin) {
		// Full screen width and 160 dp high, placed above the chat list.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth,
				Commtool.dip2px(this, 160));
		
		layoutParams.setMargins(0, 0, 0, martin); 
		layoutParams.addRule(RelativeLayout.ABOVE, listview.getId());
		gift_animationview.setLayoutParams(layoutParams);
	}
	

	@Override
	public void initHandler() {
		super.initHandler();
		// Codes 2, 180 and 190 come from timers and broadcasts. Every other code first calls
		// setUnloading to end the loading state begun by setLoading, then is matched to the
		// request code that produced it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Arrives 500 ms after onPrepared.
				if(msg.what==2){
					//加载完成回调
					setLoadingGone();
					//查看tip
					judgeTip();
				}else if(msg.what==180){
					//系统提示
					if (!isFinishing()) {
						if(commDialog==null){
							commDialog = new CommDialog(LivePlayActivity.this);
						}
						commDialog.showOneButtonDialog(String.valueOf(msg.obj), "确定", "警告", null);
					}
				}else if(msg.what==190){
					// Rescheduling only while not finishing ends the 8-second chain when the page
					// closes.
					if (!isFinishing()) {
						//头像列表
						getHeadData(1);
						handler.sendEmptyMessageDelayed(190,8*1000);//8秒更新一次头像列表
					}
				}else {
					setUnloading();
					switch (msg.what) {
					// Posted by the video touch listener 500 ms after a down.
					case 1:
						Commtool.closeKeybord(LivePlayActivity.this, message_et);
						break;
					case 1114:
						setUnloading();
						giftInfos = (List<GiftInfo>) msg.obj;
						showGiftPop();//显示礼物tip
						break;
					case 1116: //弹幕发送
						// A sent danmaku deducts 2 from the locally stored diamond balance when
						// that balance is positive: 5 becomes 3.
						int diamond=userconfigShareprefence.getIntValue("diamond", 0);
						if(diamond>0){
							userconfigShareprefence.setValue_int("diamond", diamond-2);
						}
						break;
					case 1025: //个人头像点击
						UserInfo headUserInfo=(UserInfo) msg.obj;
						// Cached by uid so that later follow results can update this same object.
						userHashMap.put(headUserInfo.getUid(), headUserInfo); //存入uid
						// Manager controls are withheld (0) when the profile is the host's own.
						showHeadPop(head_ll, headUserInfo, getAttendClickListener(headUserInfo), headUserInfo.getUid().equals(userInfo.getUid())?0:isManager, liveInfo.getId());
						break;
					case 1111: //退出当前直播间
						// The server confirmed the leave request sent by close().
						run = false;
						finish();
						break;
					case 1224://显示观众头像
						// A null list keeps the previous avatars.
						if(msg.obj!=null){
							userInfos=(List<UserInfo>) msg.obj; //前几个观众的头像显示
							setOnlineUserImage();
						}
						break;
					case 1020://关注
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						// The followed user comes back as the request's extra value. The cached
						// popup user is updated, and the follow button too if that user is the
						// host.
						UserInfo u = (UserInfo) msg.getData().get(CALLBACK_DATA1);
						if(userHashMap.get(u.getUid())!=null){
							userHashMap.get(u.getUid()).setIsFollow(1);
						}
						if(u.getUid().equals(userInfo.getUid())){
							userInfo.setIsFollow(1);
							attend_btn.setVisibility(View.GONE);
						}
						//显示了进行更新
						if(userOperationPop!=null){
							userOperationPop.setRelation();
						}
						break;
					case 1021://取消关注
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						UserInfo u1 = (UserInfo) msg.getData().get(CALLBACK_DATA1);
						if(userHashMap.get(u1.getUid())!=null){
							userHashMap.get(u1.getUid()).setIsFollow(0);
						}
						if(u1.getUid().equals(userInfo.getUid())){
							userInfo.setIsFollow(0);
							attend_btn.setVisibility(View.VISIBLE);
						}
						//显示了进行更新
						if(userOperationPop!=null){
							userOperationPop.setRelation();
						}
						break;
					// Failures arrive through handleErrorInfo with what 100000. A message
					// containing 不足 offers recharge; others are toasted.
					case 100000: //错误回调
						String error_msg=String.valueOf(msg.obj);
						if(error_msg.contains("不足")){
							if (commDialog == null) {
								commDialog = new CommDialog(LivePlayActivity.this);
							}
							commDialog.showDialogComm(rechargeClickListener, "亲，你的钻石不足，无法赠送，现在去充值？", null, "取消", "充值", "余额不足");
						}else{
							XiehouApplication.getInstance().showToast(error_msg);
						// arg2 holds handleErrorInfo's second value. When it equals 1111, the
						// leave request's code, the page finishes anyway.
						if(msg.arg2==1111){
							run = false;
							finish();
						}
						}
						break;
					}
				}
			}
		};
	}

	/**
	 * 获取观众头像列表
	 * @param reason 页码
	 */
	private void getHeadData(int reason) {
		// reason is sent as pageIndex and also as the request's second argument; the result
		// arrives as case 1224.
		MainRequest mainRequest=new MainRequest(XiehouApplication.getInstance(), this, "http://api.example/call.do?cmd=live.watchers",1224);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("uid", getMyUid());
		params.put("lid", liveInfo.getId());
		params.put("pageIndex", reason);
		mainRequest.requestActions(params, reason, null);
	}
	
	
	@Override
	public void despatch(Object json, Object json2, Object json3,
			Object json4, int type, int step, int score, int sure) {
		super.despatch(json, json2, json3, json4, type, step, score, sure);
		Message message = new Message();
		message.obj = json;
		message.arg1 = score;
		if (json2 != null) {
			message.getData().putSerializable(CALLBACK_DATA1,(Serializable) json2);
		}
		message.what = type;
		handler.sendMessage(message);
	}
	

	@Override
	public void handleErrorInfo(String toastInfo, String phone, int action,
			int second, int score, int sure) {
		super.handleErrorInfo(toastInfo, phone, action, second, score, sure);
		Message message = new Message();
		message.obj = toastInfo;
		message.arg1 = action;
		message.arg2 = second;
		message.what = 100000;
		handler.sendMessage(message);
	}
	
	/**
	 * 关注事件
	 * @param userInfo
	 * @return
	 */
	public View.OnClickListener getAttendClickListener(final  UserInfo userInfo) {
		// The listener chooses by the user's current isFollow: above 0 sends type 2 with code
		// 1021, otherwise type 1 with 1020, and lid is added only when following the host. The
		// captured user is the same object stored in userHashMap, so a successful follow makes the
		// next click unfollow.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading(R.string.operationing, null);
				AccountRequest accountRequest=new AccountRequest(
						XiehouApplication.getInstance(), LivePlayActivity.this,"http://api.example/call.do?cmd=mobile.relationsHandle",userInfo.getIsFollow() > 0?1021:1020);
				HashMap<String, Object> params=new HashMap<String, Object>();
				params.put("type", userInfo.getIsFollow() > 0 ?2:1); 
				params.put("uid", getMyUid());
				params.put("loginKey", getLoginKey());
				params.put("tid",  userInfo.getUid());
				if(userInfo.getIsFollow()==0 && userInfo.getUid().equals(LivePlayActivity.this.userInfo.getUid())){
					//主播关注
					params.put("lid", liveInfo.getId());
				}
				accountRequest.requestActions(params,0, userInfo);
			}
		};
	}
	
	/**
	 * 获取礼物信息
	 */
	private void getGiftList() {
		setLoading(R.string.loading_data, null);
		MainRequest mainRequest=new MainRequest(XiehouApplication.getInstance(), this,"http://api.example/call.do?cmd=lianlian.gift",1114);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("uid", getMyUid());
		params.put("type", 1);
		mainRequest.requestActions(params,0, null);
	}
	
	/**
	 * 显示礼物
	 */
	private void showGiftPop() {
		// Nothing is shown for a null or empty list. The popup is built once with the balance at
		// that moment, and each show passes the current balance.
		if(giftInfos!=null && giftInfos.size()>0){
			if (sendGiftPopWindow == null) {
				sendGiftPopWindow = new SendGiftPopWindow(this, giftInfos, userconfigShareprefence.getIntValue("diamond", 0), liveInfo.getId(), userInfo.getUid());
			}
			sendGiftPopWindow.showPopwindow(gift_img,userconfigShareprefence.getIntValue("diamond", 0));
		}
	}
	
	/**
	 * 发送弹幕
	 */
	private void sendDanmaku() {
		// Blank input is ignored. The text is sent as body and also passed as the request's extra
		// value, then the input is cleared; success arrives as case 1116.
		if(!message_et.getText().toString().trim().equals("")){
			MainRequest mainRequest=new MainRequest(XiehouApplication.getInstance(), this,"http://api.example/call.do?cmd=lianlian.danmaku",1116);
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("uid", getMyUid());
			params.put("liveId", liveInfo.getId()+"");
			params.put("body", message_et.getText().toString());
			mainRequest.requestActions(params,0, message_et.getText().toString());
			message_et.setText("");
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// The message is built from the trimmed text. Without a connection the input is cleared
		// and nothing is sent; the message is also dropped when no XMPP instance exists.
		if(!message_et.getText().toString().trim().equals("")){
			LiveChatInfo chatMessage = new LiveChatInfo();
			chatMessage.setUid(getMyUid());
			chatMessage.setBody(message_et.getText().toString().trim());
			chatMessage.setName(getMyName());
			chatMessage.setRoomId(liveInfo.getId()+"");
			chatMessage.setTime(Commtool.getCurrentdate());
			boolean connect_state = Commtool.checkConnectState(this);
			if (!connect_state) {
				message_et.setText("");
			} else {
				message_et.setText("");
				if (NotificationServiceLive.getXmpp() != null) {
					NotificationServiceLive.getXmpp().sendLiveRoomMessage(chatMessage);
				}
			}
		}
	}

	/**
	 * A local tap plays one heart animation at once, then sends a rate-limited like request.
	 */
	private void heartClick() {
		if (!heart_rl.isInit()) {
			heart_rl.init();
		}
		heart_rl.addLove();
		addPrise();
	}
	
	
	private void addPrise() {
		//5S 秒内不会增加
		if(Commtool.checkTimeSecond(lastClickTime, 5)){
			lastClickTime=Commtool.getCurrentdate();
			//发送点赞
			MainRequest mainRequest=new MainRequest(XiehouApplication.getInstance(), this,"http://api.example/call.do?cmd=live.likeLive",1117);
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("uid",getMyUid());
			params.put("lid", liveInfo.getId()); 
			mainRequest.requestActions(params,0, null);
		}
	}

	
	/**
	 * 心点赞
	 */
	private void addItem() {
		// Remote likes add 5 hearts, but only while resumed and while the heart view is not hidden
		// by a swipe.
		if(animation){
			if(heart_rl.getVisibility()==View.VISIBLE){
				if (!heart_rl.isInit()) {
					heart_rl.init();
				}
				heart_rl.addLove(5);
			}
		}
	}
	
	/**
	 * 离开直播间
	 */
	private void close() {
		// The server confirms leaving first (type 2, code 1111). The page finishes in case 1111,
		// or on an error whose arg2 is 1111.
		setLoading(R.string.operationing, null);
		MainRequest mainRequest=new MainRequest(XiehouApplication.getInstance(), this,"http://api.example/call.do?cmd=live.enterLeave",1111);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("uid", getMyUid());
		params.put("type", 2);
		params.put("lid",liveInfo.getId());
		mainRequest.requestActions(params, 0,null);
	}

	/**
	 * 确认是否离开
	 */
	private void closeAction() {
		// One dialog instance is reused for warnings, errors and confirmations.
		if (commDialog == null) {
			commDialog = new CommDialog(LivePlayActivity.this);
		}
		commDialog.showDialogComm(existClickListener, "确定离开直播吗?", null, "取消", "确定", "提示");
	}

	/**
	 * 监听返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back does not close directly: it asks for confirmation and returns false. Other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAction();
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	public void onCompletion(IMediaPlayer mp) {
		setLoadingGone();
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// Waits 500 ms before dropping the blur cover and checking the tip.
		handler.sendEmptyMessageDelayed(2,500);
		
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Drops the cover and offers to leave; returning false does not mark the error as handled.
		setLoadingGone();
		if (commDialog == null) {
			commDialog = new CommDialog(LivePlayActivity.this);
		}
		commDialog.showDialogComm(existClickListener, "可能有点小问题，先去看看别的？", null, "取消", "确定", "提示");
		return false;
	}

	@Override
	public void onReceive(Intent intent) {
		// Routes broadcasts: finish, a follow change for the host, system warnings (via case 180),
		// and room or level messages passed straight to myHandler.
		if (BroadcastActionConfig.ACTION_LIVE_PLAY_FINISH.equals(intent.getAction())) {
			//结束页面
			run = false;
			finish();
		}else if(BroadcastActionConfig.ACTION_ATTEND_UNFOLLOW.equals(intent.getAction())){
			int type = intent.getIntExtra("type", 0);
			// type 1 marks the host followed and 2 unfollowed. Other values leave the state
			// unchanged but still refresh the button.
			if (intent.getExtras().get("userInfo") != null) {
				UserInfo u = (UserInfo) intent.getExtras().get("userInfo");
				if (u.getUid().equals(userInfo.getUid())) {
					if (type == 1) {
						userInfo.setIsFollow(1);
					} else if (type == 2) {
						userInfo.setIsFollow(0);
					}
					attend_btn.setVisibility(userInfo.getIsFollow() > 0 ? View.GONE : View.VISIBLE);
				}
			}
		}else if("com.xiehou.action.live_system_warning".equals(intent.getAction())){
			//警告
			String str=intent.getStringExtra("body");
			if(!StringUtils.isBlank(str)){
				Message message=new Message();
				message.what=180;
				message.obj=str;
				handler.sendMessage(message);
			}
		}else if (intent.getAction().equals(BroadcastActionConfig.ACTION_LIVE_ROOM_MESSAGE)|| BroadcastActionConfig.ACTION_LEVEL_NOTICE.equals(intent.getAction())) {
			LiveChatInfo chatMessage = (LiveChatInfo) intent.getExtras().get("liveChatInfo");
			// Level notices are stamped with this room's id so that messageOperation's room filter
			// accepts them.
			if(intent.getAction().equals(BroadcastActionConfig.ACTION_LEVEL_NOTICE)){
				//设置房间号
				chatMessage.setRoomId(liveInfo.getId()+"");
			}
			Message message = new Message();
			message.obj = chatMessage;
			myHandler.sendMessage(message);
		}
	}
	
	@Override
	public void operation(int position, Object obj, int flag) {
		//显示点击用户的信息
		if(obj!=null){
			// Only chat rows with a non-blank uid open a profile.
			if(obj instanceof LiveChatInfo){
				LiveChatInfo chatInfo=(LiveChatInfo) obj;
				if(!StringUtils.isBlank(chatInfo.getUid())){
					closeKeybord();
					headClick(chatInfo.getUid());
				}
			}
		}
	}
	
	@Override
	public String getMyUid(){
		// Read lazily from SPUtils and cached; an absent value becomes an empty string, not null.
		if(myUid==null){
			myUid=SPUtils.get(this, SGUserInfo.uid, "").toString();
		}
		return myUid;
	}
	
	@Override
	public String getLoginKey() {
		if(loginKey==null){
			loginKey=SPUtils.get(this, SGUserInfo.loginKey,"").toString();
		}
		return loginKey;
	}
	
	@Override
	public String getMyName(){
		if(name==null){
			name=SPUtils.get(this, SGUserInfo.name, "").toString();
		}
		return name;
	}

	
	/**
	 * 判断是否需要显示tip
	 */
	private void judgeTip() {
		// Shows the swipe tip the first time only; the preference is cleared right after.
		if(userconfigShareprefence.getAppInfo("live_slide_tip", true)==true){
			tip_ll.setVisibility(View.VISIBLE);
			userconfigShareprefence.setAppInfo_boolean("live_slide_tip", false);
		}
	}
}
