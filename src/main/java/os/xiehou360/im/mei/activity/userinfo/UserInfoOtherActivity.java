/*
 * Shows another user's profile, lets the viewer chat, follow, unfollow, send gifts, block, report
 * and open related screens, and keeps a local database copy of that profile in sync with the
 * server. onCreate draws whatever is cached or passed in, then starts a server profile fetch and a
 * chat-permission check. Every network operation is built with this activity as its callback and
 * an integer code. despatch and handleErrorInfo turn results into Messages for the single Handler,
 * whose switch on that code updates the shared userInfo, the database and the views on the main
 * thread. Broadcasts registered in onCreate keep album, block and follow state in step with other
 * screens, and onDestroy unregisters them and drops the handler.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChatStateInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.CharmPointListActivity;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.FansOtherActivity;
import os.xiehou360.im.mei.activity.GiftReceiveActivity;
import os.xiehou360.im.mei.activity.GiftSendActivity;
import os.xiehou360.im.mei.activity.SettingBlackListActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.live.LiveRecordActivity;
import os.xiehou360.im.mei.activity.marry.MarryChooseGiftActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainOtherActivity;
import os.xiehou360.im.mei.activity.marry.MarryWeddingSiteActivity;
import os.xiehou360.im.mei.activity.master.MasterDiscipleListActivity;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import os.xiehou360.im.mei.activity.tree.LoadingTreeActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.NoteInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.BlackListDao;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.media.IAudioListener;
import os.xiehou360.im.mei.media.VoiceOperation;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.FreshScrollView;

public class UserInfoOtherActivity extends UserinfoBaseActivity implements
		View.OnClickListener, IAudioListener, HttpMsg, HttpMsgMaster, IBroadcastReceiveListener {
	/**
	 * Handler code posted 300 ms after a profile result arrives; its case starts the voice intro
	 * and the car animation.
	 */
	private static final int AUTO_DISPLAY = 199;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Profile being shown. It is replaced wholesale or merged by the 1301 handler case, and
	 * relation and block fields are changed in place by follow and block results.
	 */
	private UserInfo userInfo;
	/**
	 * Null after onDestroy. despatch, handleErrorInfo and decode check it, so results that arrive
	 * late are dropped.
	 */
	private Handler handler;
	private UserInfoDao userInfoDao;
	private FriendDao friendDao;
	private BlackListDao blackListDao;
	private MessageDao messageDao;
	RemoteMessageDao remoteMessageDao;
	String uid;
	/**
	 * Photo list kept beside userInfo. Server results and album broadcasts replace it.
	 */
	private List<UserPhoto> userPhotos = new ArrayList<UserPhoto>();
	/**
	 * Filled only when a profile result carries channel JSON. The channel list item opens a screen
	 * only when this is non-null.
	 */
	private ChannelInfo channelInfo;
	/**
	 * Result of the chat-type check (code 1206). While it is null, tapping chat only starts
	 * another check.
	 */
	private ChatStateInfo chatStateInfo;
	private LinearLayout bottom_tool_ll, bottom_tool_chat_ll, bottom_tool_follow_ll,
			bottom_tool_gift_ll;
	private BaseReceiver baseReceiver;
	private TextView close_tv;
	/**
	 * Handler code that refreshes the VIP row of the first basic list. setBasicInfo posts it 1200
	 * ms after each redraw.
	 */
	private final int UPDATEdATA = 122;
	/**
	 * Read from the launching intent. mainpage is passed on to profile fetches and greet_from to
	 * the chat-type check.
	 */
	private int mainpage, greet_from;
	/**
	 * Rebuilt on each open of the title-bar menu. Its labels are what operationItemClickListener
	 * compares against the view tags.
	 */
	private String[] operationItem;
	private CommDialog commDialog;
	private CommListviewDialog commListviewDialog;
	private VoiceOperation voiceOperation;
	/**
	 * When true, follow requests carry the extra "chatroom" argument.
	 */
	private boolean chatroom;
	/**
	 * Compared with 1 and 2 in the live-item and voice code. The shown code only initialises these
	 * three fields.
	 */
	int liveState = 0;
	int hasSG = 0;
	int liveId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class must run first, because findCommWidget and initCommWidget below fill the
		// inherited view fields that every later step uses.
		super.onCreate(savedInstanceState);
		System.gc();
		// 设置主体布局
		setContentView(R.layout.activity_userinfo_other);
		this.greet_from = getIntent().getIntExtra("greet_from", 0);
		this.mainpage = getIntent().getIntExtra("mainpage", 0);
		chatroom = getIntent().getBooleanExtra("chatroom", false);
		// The launching intent must carry a UserInfo under "userInfo". Only its uid is needed
		// here, unless the local database has no row for that user.
		UserInfo myuserinfo = (UserInfo) getIntent().getExtras().get(
				"userInfo");
		userInfoDao = new UserInfoDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		voiceOperation = new VoiceOperation(this, this);
		// A local row is preferred. Null means the user has never been cached, and the branch
		// below then falls back to the passed-in object.
		userInfo = userInfoDao.getUserinfo(myuserinfo.getUid());
		// These three actions are the only ones onReceive handles.
		String[] fiter = new String[] {
				"com.xiehou.action.userinfo.change_album",
				"com.xiehou.action.userinfo.remove_black",
				"com.xiehou.talk.follow" };
		baseReceiver = new BaseReceiver(this, this);
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		baseReceiver.register(fiter);
		// The handler must exist before initWidget, which posts message 20 to it, and before any
		// operation result can call despatch.
		initHandler();
		findCommWidget();
		initCommWidget();
		initWidget();
		// Cache miss: draw the passed-in data without the title section and request a full profile
		// with no update time and flag 0. A cache hit redraws from the database and asks only for
		// changes since getLastUpdateTime with flag 1. The 1301 handler case chooses between full
		// replacement and merge by msg.arg1.
		if (userInfo == null) {
			userInfo = myuserinfo;
			progress_title.setVisibility(View.VISIBLE);
			setBasicInfo(false);
			// The head URL becomes a one-entry photo list with id -1 and no large image, so the
			// gallery has something to show before the server replies.
			if (Commtool.stringValid(userInfo.getHead())) {
				UserPhoto userPhoto=new UserPhoto();
				userPhoto.setImageSmall(userInfo.getHead());
				userPhoto.setImageLarge("");
				userPhoto.setImageID(-1);
				userPhotos.add(userPhoto);
				scrollgridview.setImageList(
						userInfo.getUserPhotos(), false,
						screenWidth, myPageControlView,
						userInfo.getUid());
			}
			UserinfoOperation userinfoOperation = new UserinfoOperation(
					getApplicationContext(), this,
					1301);
			userinfoOperation.getUserinfo(
					SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
					userInfo.getUid(), null, 0, mainpage);
		} else {
			userPhotos = userInfoDao.getUserPhotosByUid(userInfo.getUid());
			userInfo.setUserPhotos(userPhotos);
			setBasicInfo(true);
			UserinfoOperation userinfoOperation = new UserinfoOperation(
					getApplicationContext(), this,
					1301);
			userinfoOperation.getUserinfo(
					SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
					userInfo.getUid(), userInfo.getLastUpdateTime(), 1, mainpage);
		}
		// Started on every open, so chatStateInfo is usually ready before the chat button is
		// tapped.
		getChatStateInfo();
		uid=userInfo.getUid();
	}
	/**
	 * Asks the server whether the viewer may chat with this user. The result comes back through
	 * despatch as code 1206 and is only stored. It is re-run after every follow, block or unblock
	 * change and after returning from profile editing.
	 */
	private void getChatStateInfo(){
		MainPageOperation mainPageOperation = new MainPageOperation(
				getApplicationContext(), this, 1206);
		mainPageOperation.judeChatType(greet_from, SharedPreEditor.getUserInfo(
				getApplicationContext(), "Uid"), userInfo.getUid());
	}
	/**
	 * Stores the new relation value in memory, in the friend table and in the user table. The
	 * friend row is deleted only when the old value is 1; any other old value inserts it. For
	 * example, following from 0 sets 1 and inserts, and unfollowing from 1 sets 0 and deletes.
	 */
	private void updateRelation(int relation){
		// The DAO is created lazily, on first use.
		if (friendDao == null) {
			friendDao = new FriendDao(XiehouApplication.getInstance()
					.getSqliteInstance());
		}
		if (userInfo.getRelation() == 1) {
			userInfo.setRelation(relation);
			friendDao.deleteOneFriend(userInfo);
		} else {
			userInfo.setRelation(relation);
			friendDao.insertFriend(userInfo);
		}
		userInfoDao.updateRelation(relation, userInfo.getUid());
	}
	/**
	 * Binds the chat, follow and gift buttons to onClick and makes the bottom bar visible. Whether
	 * the follow button shows is decided later by setBasicInfo.
	 */
	private void initBottomToolWidget() {
		bottom_tool_ll = (LinearLayout) findViewById(R.id.bottom_tool_ll);
		bottom_tool_chat_ll = (LinearLayout) findViewById(R.id.bottom_tool_chat_ll);
		bottom_tool_follow_ll = (LinearLayout) findViewById(R.id.bottom_tool_follow_ll);
		bottom_tool_gift_ll = (LinearLayout) findViewById(R.id.bottom_tool_gift_ll);

		bottom_tool_chat_ll.setOnClickListener(this);
		bottom_tool_follow_ll.setOnClickListener(this);
		bottom_tool_gift_ll.setOnClickListener(this);
		bottom_tool_ll.setVisibility(View.VISIBLE);
	}

	private void initWidget() {
		initBottomToolWidget();
		// Comes from the inflated layout held by the base class.
		view.findViewById(R.id.emp_view2).setVisibility(View.VISIBLE);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setText(R.string.back);
		title_tv.setText("");
		title_left_tv.setOnClickListener(this);
		title_right_imagebutton.setOnClickListener(this);
		title_right_imagebutton.setVisibility(View.VISIBLE);
		close_tv = (TextView) findViewById(R.id.close_tv);
		// Pull-to-refresh always asks for a full profile (no update time, flag 0, mainpage 0), so
		// the 1301 case replaces the cached copy. The spinner is marked complete right away, not
		// when data arrives.
		fresh_scrollview.setonRefreshListener(new FreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				progress_title.setVisibility(View.VISIBLE);
				UserinfoOperation userinfoOperation = new UserinfoOperation(
						getApplicationContext(), UserInfoOtherActivity.this,
						1301);
				userinfoOperation.getUserinfo(SharedPreEditor.getUserInfo(
						getApplicationContext(), "Uid"), userInfo.getUid(),
						null, 0, 0);
				fresh_scrollview.onRefreshComplete();
			}
		});
		// Gives focus to the back button so no other view takes it when the screen opens.
		title_left_tv.setFocusable(true);
		title_left_tv.setFocusableInTouchMode(true);
		title_left_tv.requestFocus();
		// Hides the title bar at once (1 ms fade to alpha 0). Message 20, posted 500 ms later,
		// shows it and gives the animator to the scroll view, which then fades the title as the
		// user scrolls.
		viewPropertyAnimator = ViewPropertyAnimator.animate(title_ll);
		viewPropertyAnimator.setDuration(1);
		viewPropertyAnimator.alpha(0);
		handler.sendEmptyMessageDelayed(20, 500);
		me_fans_ll.setOnClickListener(this);
		me_gift_ll.setOnClickListener(this);
		me_medal_ll.setOnClickListener(this);
		auth_img.setOnClickListener(this);
		vip_img.setOnClickListener(this);
		god_img.setOnClickListener(this);
		star_charm_img.setOnClickListener(this);
		star_rich_img.setOnClickListener(this);
		star_love_img.setOnClickListener(this);
		star_gift_img.setOnClickListener(this);
		star_celebrity_img.setOnClickListener(this);
		level_title_ll.setOnClickListener(this);
		img_living.setOnClickListener(this);
		head_img.setOnClickListener(this);
		findViewById(R.id.me_charm_point_ll).setOnClickListener(this);
	}
	/**
	 * A single CommDialog is shared by all dialogs here. It is created lazily, so any code that
	 * dismisses it must run after one of these show calls.
	 */
	private void showBlackDialog(String content){
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm(
				onClickListener, -6, content,
				null);
		
	}
	/**
	 * Covers only limit codes 412, 413 and 414; any other value shows nothing. Each dialog's
	 * confirm button uses getChatLinitClick with the same code. For 412 the extra listener,
	 * chatcClickListener, can still open the chat.
	 */
	private void showChatLimitkDialog(int chatLinitCode,int code){
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		if(chatLinitCode==412){
			commDialog.showDialogComm2(getChatLinitClick(chatLinitCode), MessageTipUtil.getInfoTip(code),
					chatcClickListener, "取消", "完善资料", null);
			
		}
		else if(chatLinitCode==414){
			commDialog.showDialogComm2(getChatLinitClick(chatLinitCode), MessageTipUtil.getVipTip(code),
					null, "取消", "升级会员", null);
			
		}
		else if(chatLinitCode==413){
			commDialog.showDialogComm2(getChatLinitClick(chatLinitCode), "对方设置了只有通过真实认证的用户才可搭讪，是否进行视频认证？",
					null, "取消", "立即认证", null);
			
		}
	}
	/**
	 * Dismisses the shared dialog and opens the chat anyway. It is used as the extra button of the
	 * 412 dialog.
	 */
	View.OnClickListener chatcClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			toChatActivity();
		}
	};
	/**
	 * Sends a request with type 1 under code 2104, and discipleAskClickListener sends type 2 under
	 * code 2105. The handler only shows a toast for each. Neither listener is attached in the
	 * shown code.
	 */
	View.OnClickListener masterAskClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			setLoading(R.string.operation_ing, "正在操作,请稍后...");
			MasterOperation masterOperation = new MasterOperation(
					getApplicationContext(), UserInfoOtherActivity.this, 2104);
			masterOperation.askOperation(getMyUid(), userInfo.getUid(),
					getLoginKey(), 0, 1, null);
		}
	};
	View.OnClickListener discipleAskClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			setLoading(R.string.operation_ing, "正在操作,请稍后...");
			MasterOperation masterOperation = new MasterOperation(
					getApplicationContext(), UserInfoOtherActivity.this, 2105);
			masterOperation.askOperation(getMyUid(), userInfo.getUid(),
					getLoginKey(), 0, 2, null);
		}
	};
	/**
	 * Does nothing unless the uid is numeric and the name is non-null. chatStateInfo must be
	 * non-null, which holds on both callers because judetChat runs only after it is set.
	 */
	private void toChatActivity() {
		if (Commtool.isNumeric(userInfo.getUid())
				&& userInfo.getName() != null) {
			Intent it = new Intent(UserInfoOtherActivity.this,
					ChatActivity.class);
			it.putExtra("uid", userInfo.getUid());
			it.putExtra("name", userInfo.getName());
			it.putExtra("head", userInfo.getHead());
			it.putExtra("dis", userInfo.getDistance());
			it.putExtra("vipLevel", userInfo.getVipLevel());
			// The decoration passed to the chat screen is 2 when the celebrity badge is shown, 1
			// when only the god badge is shown, and absent otherwise.
			if (star_celebrity_img.getVisibility() == View.VISIBLE) {
				it.putExtra("head_decoration", 2);
			} else if (god_img.getVisibility() == View.VISIBLE) {
				it.putExtra("head_decoration", 1);
			}
			if (Commtool.stringValid(userInfo.getHeadBig())) {
				it.putExtra("headbig", userInfo.getHeadBig());
			}
			chatStateInfo.setHobby(userInfo.getLike());
			it.putExtra("chatStateInfo", chatStateInfo);
			startActivity(it);
		}
	}
	/**
	 * Confirm action of the blacklist dialog: it always opens the blacklist settings screen, where
	 * the user can remove the entry.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (commDialog != null) {
				commDialog.dismiss();
			}
			
			Intent it = new Intent(UserInfoOtherActivity.this,
					SettingBlackListActivity.class);
			startActivity(it);
		}
	};
	/**
	 * Builds the confirm action for limit code 412 (profile editing, opened for a result with
	 * request 1301), 414 (VIP screen) or 413 (head-authentication screen). Error 1220 in the
	 * handler reuses code 414.
	 */
	private View.OnClickListener getChatLinitClick(final int chatLinitCode) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commDialog.dismiss();
				if (chatLinitCode == 412) {
					Intent it = new Intent(UserInfoOtherActivity.this,
							UserInfoEditActivity.class);
					it.putExtra("userifno",
							userconfigShareprefence.getUserinfo());
					startActivityForResult(it, 1301);
				} else if (chatLinitCode == 414) {
					Intent it = new Intent(UserInfoOtherActivity.this,
							VipMainActivity.class);
					startActivity(it);
				}else if (chatLinitCode == 413) {
					Intent it = new Intent(UserInfoOtherActivity.this,
							AuthenHeadEnterActivity.class);
					startActivity(it);
				}
			}
		};
	}
	/**
	 * Routes on the server's chat limit code. 400 opens the chat. 411 shows a one-button notice.
	 * 412, 413 and 414 show an action dialog. 404 offers the blacklist screen, and 403 and any
	 * other value show only a toast.
	 */
	private void judetChat(){
		int chatLinitCode = chatStateInfo
				.getChatLimitCode();
		if (chatLinitCode == 400) {
			toChatActivity();
		} else if (chatLinitCode == 411) {
			if (commDialog == null) {
				commDialog = new CommDialog(
						UserInfoOtherActivity.this);
			}
			commDialog
					.showOneButtonDialog(
							MessageTipUtil
									.getRegistTip(chatStateInfo
											.getChatDetailCode()),
							"确定", null, null);
		} else if (chatLinitCode == 412
				|| chatLinitCode == 414
				|| chatLinitCode == 413) {
			showChatLimitkDialog(chatLinitCode,
					chatStateInfo.getChatDetailCode());
		} else if (chatStateInfo.getChatLimitCode() == 404) {
			showBlackDialog("对方在你的黑名里，无法发起聊天，是否从黑名单移除？");
		} else if (chatStateInfo.getChatLimitCode() == 403) {
			XiehouApplication.getInstance().showToast("你在对方的黑名单，无法发起聊天。");
		} else {
			XiehouApplication.getInstance().showToast("聊天受到限制");
		}
	}
	/**
	 * The voice field must look like "url;seconds", for example "a.amr;12", which gives voice URL
	 * "a.amr" and 12 seconds. Anything else, or liveState 1, hides the voice view. The view is
	 * initialised once and reused on later redraws.
	 */
	private void setVoice() {
		if (Commtool.stringValid(userInfo.getVoice())&&liveState!=1) {
			String[] voice = userInfo.getVoice().split(";");
			if (voice.length == 2 && Commtool.isNumeric(voice[1])) {
				userInfo.setVoiceUrl(voice[0]);
				// isNumeric guards this parse. A value too large for an int would still throw
				// here.
				userInfo.setVoiceTime(Integer.valueOf(voice[1]));
				if(!uservoice_view.isInit()){
					uservoice_view.init(UserInfoOtherActivity.this);
				}
				uservoice_view.setVisibility(View.VISIBLE);
				uservoice_view.setContent(userInfo.getVoiceTime());
			} else {
				uservoice_view.setVisibility(View.GONE);
			}
		} else {
			uservoice_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws every profile section from userInfo. hasLocal is false only for the first draw from
	 * uncached data, which skips setTitleInfo. It is called again after each 1301 result.
	 */
	private void setBasicInfo(boolean hasLocal) {
		me_fans_name_tv.setText("粉丝");
		title_tv.setText(NoteInfo.getNoteInfo().getNote(userInfo.getUid(),
				userInfo.getName() == null ? "" : userInfo.getName()));
		imageLoader.download(userInfo.getHead(), head_img);
		Commtool.setGenderAgeBig(userInfo.getAge(),
				userInfo.getGender(), my_age_tv);
		// The location and last-seen views come in three cases. Without a city, only last-seen is
		// shown, as a day difference or the hidden label when the time is missing or "-1". A city
		// of "-1" hides everything. Otherwise the city shows only when a real online time exists.
		if (!Commtool.stringValid(userInfo.getCity())) {
			dis_time_view.setVisibility(View.GONE);
			country_tv.setVisibility(View.GONE);
			if (Commtool.stringValid(userInfo.getOnlineTime())) {
				if (userInfo.getOnlineTime().equals("-1")) {
					lasttime_tv.setText("隐身");
				} else {
					lasttime_tv.setText(Commtool
							.getDaysBetween1(userInfo.getOnlineTime()));
				}
			} else {
				lasttime_tv.setText("隐身");
			}
		}else if(userInfo.getCity().equals("-1")){
			dis_time_view.setVisibility(View.GONE);
			country_tv.setVisibility(View.GONE);
			lasttime_tv.setText("隐身");
		} else {
			if (Commtool.stringValid(userInfo.getOnlineTime())) {
				if (userInfo.getOnlineTime().equals("-1")) {
					dis_time_view.setVisibility(View.GONE);
					country_tv.setVisibility(View.GONE);
					lasttime_tv.setText("隐身");
				} else {
					dis_time_view.setVisibility(View.VISIBLE);
					country_tv.setVisibility(View.VISIBLE);
					country_tv.setText(userInfo.getCity());
					lasttime_tv.setText(Commtool
							.getDaysBetween1(userInfo.getOnlineTime()));
				}
			} else {
				dis_time_view.setVisibility(View.GONE);
				country_tv.setVisibility(View.GONE);
				lasttime_tv.setText("隐身");
			}
		}
		userbasic_listview1.setContentVip(userInfo, 1);
		userbasic_listview1.setOnitemClick(onItemClickListener2);
		userbasic_listview2.setContentMF(userInfo);
		// An empty photo list hides the gallery.
		if (userInfo.getUserPhotos().size() < 1) {
			scrollgridview.setVisibility(View.GONE);
		} else {
			scrollgridview.setImageList(
					userInfo.getUserPhotos(), false,
					screenWidth, myPageControlView,
					userInfo.getUid());
		}
		close_tv.setText(userInfo.getCloseValue() + "亲密");
		loadWall_paper(userInfo.getBackground());
		setVoice();
		if(hasLocal){
			setTitleInfo(userInfo);
		}
		setFourItemView(userInfo,false);
		setStarTag(userInfo.getVipLevel(), userInfo.getIsAuth(), userInfo.getGodIcon(), userInfo.getStarIcons());
		userbasic_listview3.setOnitemClick(onItemClickListener);
		userbasic_listview3.setContentOther(userInfo);
		// Long-pressing the row tagged with the ID label copies the raw uid to the clipboard and
		// shows a toast. Returning true consumes the long press.
		userbasic_listview1.setonitemLongClick(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getTag(R.string.app_name) != null) {
					if (String.valueOf(view.getTag(R.string.app_name)).equals(
							"恋恋号")) {
						ClipboardManager clipboard = (ClipboardManager) UserInfoOtherActivity.this
								.getSystemService("clipboard");
						// 将数字复制到剪切板
						clipboard.setText(userInfo.getUid());
						XiehouApplication.getInstance()
								.showToast("恋恋号已经复制到剪贴板");

					}
				}
				return true;
			}
		});
		loadWall_paper(userInfo.getBackground());
		// The follow button shows only for relation 0 or 3. Those are the values the follow result
		// turns into 1 and 2.
		if (userInfo.getRelation() == 0 || userInfo.getRelation() == 3) {
			bottom_tool_follow_ll.setVisibility(View.VISIBLE);
		} else {
			bottom_tool_follow_ll.setVisibility(View.GONE);
		}
		// Null after onDestroy, so a redraw then posts nothing.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(UPDATEdATA, 1200);
		}
		regist_time.setText(userInfo.getRegTime() == null ? "" : userInfo
				.getRegTime() + " 加入");
		setCharmPointData(userInfo.getCoinContributors());
	}

	/**
	 * Relation 1 or 2 gives four entries (note, unfollow, block, block-and-report); any other
	 * value gives only the last two. The labels must match the tag strings in
	 * operationItemClickListener.
	 */
	private void buildOperationItems() {
		List<String> list = new ArrayList<String>();
		if (userInfo.getRelation() == 1 || userInfo.getRelation() == 2) {
			list.add("备注");
			list.add("取消关注");
		}
		list.add("加入黑名单");
		list.add("拉黑并举报");
		operationItem = list.toArray(new String[list.size()]);

	}
	/**
	 * Handles taps in the first basic list, routing on the label stored in each row's
	 * R.string.app_name tag. Rows without a tag are ignored.
	 */
	AdapterView.OnItemClickListener onItemClickListener2=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view.getTag(R.string.app_name) != null) {
				String tag=String.valueOf(view.getTag(R.string.app_name));
				if (tag.equals("会员")) {
					Intent it = new Intent(UserInfoOtherActivity.this,
							VipMainActivity.class);
					startActivity(it);
				}else if (tag.equals("恋恋说")) {
					Intent it = new Intent(UserInfoOtherActivity.this,
							TalkByUidActivity.class);
					it.putExtra("talk_uid", userInfo.getUid());
					it.putExtra("talk_uname", userInfo.getName());
					startActivity(it);
				}else if (tag.equals("频道") && channelInfo != null) {
					Intent in = new Intent(UserInfoOtherActivity.this,
							ChannelActivity.class);
					in.putExtra("info", channelInfo);
					startActivity(in);
				}else if (tag.equals("直播")) {
					// State 2 opens the user's live recordings. State 1 joins the live room only
					// when a positive liveId is known.
					if(liveState==2){
						Intent intent= new Intent(UserInfoOtherActivity.this,LiveRecordActivity.class);
						intent.putExtra("username", userInfo.getName());
						intent.putExtra("uid", userInfo.getUid());
						startActivity(intent);
					}else if(liveState==1&&liveId>0){
						LiveInfo live=new LiveInfo();
						live.setId(liveId);
						EnterLive enterLive=new EnterLive(UserInfoOtherActivity.this);
						enterLive.setBack(true);
						enterLive.Enter(live);
					}
				}
			}
		}
	};
	/**
	 * Handles the love-tree rows and the disciple row of the third list. For a tree row, the
	 * R.string.about tag picks the target. No tag loads the tree view (type 2). A row whose uid
	 * equals the viewer's stored marryUid opens the viewer's own marriage page. The
	 * wedding-in-progress label fetches marriage info under code 2201. Anything else opens this
	 * user's marriage page.
	 */
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view.getTag(R.string.app_name) != null) {
				if (String.valueOf(view.getTag(R.string.app_name)).equals("小爱情")||String.valueOf(view.getTag(R.string.app_name)).equals("爱情树")) {
					Object content=view.getTag(R.string.about);
					if(content==null){
						Intent it =new Intent(UserInfoOtherActivity.this,LoadingTreeActivity.class);
						it.putExtra("uid", userInfo.getUid());
						it.putExtra("type", 2);
						startActivity(it);
					}
					else if(userconfigShareprefence.getConfig("marryUid", "0").equals(userInfo.getUid())){
						Intent it =new Intent(UserInfoOtherActivity.this,MarryMainActivity.class);
						it.putExtra("uid", getMyUid());
						it.putExtra("self", true);
						startActivity(it);
					}
					else if(String.valueOf(content).equals("婚礼进行中")){
						setLoading(R.string.loading_data, "正在加载数据，请稍后...");
						MarryOperation marryOperation = new MarryOperation(
								getApplicationContext(),
								UserInfoOtherActivity.this, 2201);
						marryOperation.getMarryInfo(getMyUid(), userInfo.getUid(),
								getLoginKey(), false);
					}
					else{
						Intent itIntent = new Intent(
								UserInfoOtherActivity.this,
								MarryMainOtherActivity.class);
						itIntent.putExtra("self", false);
						itIntent.putExtra("uid", userInfo.getUid());
						startActivity(itIntent);
					}
				}else if(String.valueOf(view.getTag(R.string.app_name)).equals("徒弟")){
					Intent it = new Intent(UserInfoOtherActivity.this,
							MasterDiscipleListActivity.class);
					it.putExtra("tid", userInfo.getUid());
					startActivity(it);
				}
			}
		}
    };

	@SuppressLint("HandlerLeak")
	/* 实例化Handler */
	private void initHandler() {
		// The single main-thread dispatcher. Each case number equals the code given to an
		// operation constructor or a delayed post in this class. Code 100000 carries every
		// operation error.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					progress_title.setVisibility(View.GONE);
					fresh_scrollview.onRefreshComplete();
					break;
				case 20:
					title_ll.setVisibility(View.VISIBLE);
					fresh_scrollview.setRelativeLayout(title_ll);
					fresh_scrollview.setWallpaper_rl(wallpaper_rl,
							Commtool.getStatusBarHeight(),
							viewPropertyAnimator, screenWidth);
					break;
				case 122:
					userbasic_listview1.setContentVip(userInfo, 1);
					break;
				// Profile result. Optional channel JSON in the Bundle builds channelInfo, whose
				// list row appears only when the hot value is above 0. arg1 0 stores the new
				// profile and replaces userInfo outright. Any other arg1 updates only the parts
				// flagged dynamic or static, reloads the row and copies over fields not kept
				// locally. The merged copy comes from getUserinfo, so those fields would otherwise
				// be lost.
				case 1301: {
					progress_title.setVisibility(View.GONE);
					if (msg.obj != null && msg.obj instanceof UserInfo) {
						UserInfo newusInfo = (UserInfo) msg.obj;
						Bundle data=msg.getData();
						if(data!=null){
							try {
								String channelJs=(String) data.getSerializable("other_msg");
								if(Commtool.stringValid(channelJs)){
									channelInfo = new ChannelInfo();
									JSONObject jsObj=new JSONObject(channelJs);
									channelInfo.setChannelId(jsObj.optString("channelId", ""));
									channelInfo.setName(jsObj.optString("name", ""));
									channelInfo.setHotValue(jsObj.optInt("hotValue"));
									channelInfo.setImgUrl(newusInfo.getHead());
									if (channelInfo.getHotValue() > 0) {
										userbasic_listview1.setChannelInfo(channelInfo);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						shiming_img.setVisibility(newusInfo.getCardState() == 2 ? View.VISIBLE
								: View.GONE);
						if (msg.arg1 == 0) {
							userInfoDao.insertUserinof(newusInfo);
							userInfoDao.insertPictureList(
									newusInfo.getUserPhotos(),
									userInfo.getUid());
							userInfo = newusInfo;
							userPhotos = newusInfo.getUserPhotos();
							setBasicInfo(true);
						} else {
							if (newusInfo.isHasDynamic()) {
								userInfoDao.updateUserinfoDynamic(newusInfo);
							}
							if (newusInfo.isHasStatic()) {
								userInfoDao.updateUserinfoBasic(newusInfo);
								userInfoDao.insertPictureList(
										newusInfo.getUserPhotos(),
										userInfo.getUid());
							}
							// Reloading from the database loses the transient fields, so the
							// setters below must run after this line and before setBasicInfo.
							userInfo = userInfoDao.getUserinfo(userInfo.getUid());
							userInfo.setAbox(newusInfo.getAbox());
							userInfo.setBlackRelation(newusInfo
									.getBlackRelation());
							userInfo.setMarryInfo(newusInfo.getMarryInfo());
							userInfo.setTreeLevel(newusInfo.getTreeLevel());
							userInfo.setCarAnimation(newusInfo.getCarAnimation());
							userInfo.setHeadBig(newusInfo.getHeadBig());
							if (newusInfo.isHasStatic()) {
								userInfo.setUserPhotos(newusInfo
										.getUserPhotos());
								userPhotos = newusInfo.getUserPhotos();
							}
							setBasicInfo(true);
						}
						if(Commtool.stringValid(userInfo.getEffects())){
							loadAnimation(userInfo.getEffects());
						}
						// Falls back to the server's contributor list when the stored profile has
						// none.
						if(StringUtils.isEmpty(userInfo.getCoinContributors())){
							setCharmPointData(newusInfo.getCoinContributors());
						}
					}
					// These two lines run even when msg.obj is not a UserInfo.
					starCarAnimation(userInfo.getCarAnimation());
					handler.sendEmptyMessageDelayed(AUTO_DISPLAY, 300);
				}
					break;
				// Block succeeded. The user is added to the local blacklist, other screens get an
				// add_black broadcast, the in-memory block relation is updated, and the chat state
				// is checked again. Code 1405 (report) does the same steps in a different order.
				case 1403: {
					setUnloading();
					if(blackListDao==null){
						blackListDao=new BlackListDao(XiehouApplication.getInstance()
								.getSqliteInstance());
					}
					XiehouApplication.getInstance().showToast(
							"成功拉黑，对方已无法向你发送信息。");
					blackListDao.insertBlack(userInfo);
					Intent blackIntent = new Intent(
							"com.xiehou.action.userinfo.add_black");
					blackIntent.putExtra("uid", userInfo.getUid());
					sendBroadcast(blackIntent);
					updateBlack(true);
					getChatStateInfo();
				}
					break;
				// Report succeeded. The report was sent from the block-and-report menu, so the
				// user is also blocked locally.
				case 1405: {
					setUnloading();
					XiehouApplication.getInstance().showToast(
							"举报成功，我们将尽快核实处理。");
					if(blackListDao==null){
						blackListDao=new BlackListDao(XiehouApplication.getInstance()
								.getSqliteInstance());
					}
					updateBlack(true);
					Intent blackIntent = new Intent(
							"com.xiehou.action.userinfo.add_black");
					blackIntent.putExtra("uid", userInfo.getUid());
					sendBroadcast(blackIntent);
					blackListDao.insertBlack(userInfo);
					getChatStateInfo();
				}
					break;
				// Follow succeeded. A non-empty server message replaces the default toast.
				// Relation 0 becomes 1 and 3 becomes 2; any other value is left as is. Other
				// screens get an addfans broadcast.
				case 1406: {
					setUnloading();
					bottom_tool_follow_ll.setVisibility(View.GONE);
					if(msg.obj!=null){
						String message=String.valueOf(msg.obj);
						if(Commtool.stringValid(message)){
							XiehouApplication.getInstance().showToast(message);
						}else{
							XiehouApplication.getInstance().showToast("关注成功");
						}
					}else{
						XiehouApplication.getInstance().showToast("关注成功");
					}
					if(userInfo.getRelation() == 0){
						updateRelation(1);
					}else if (userInfo.getRelation() == 3){
						updateRelation(2);
					}
					Intent addfansIntent = new Intent(
							"com.xiehou.action.friendlist.addfans");
					addfansIntent.putExtra("uid", userInfo.getUid());
					sendBroadcast(addfansIntent);
					getChatStateInfo();
				}
					break;
				// Unfollow succeeded. Relation 1 becomes 0 and 2 becomes 3, the reverse of the
				// follow case, and the follow button shows again.
				case 1407: {
					setUnloading();
					bottom_tool_follow_ll.setVisibility(View.VISIBLE);
					XiehouApplication.getInstance().showToast("取消关注成功！");
					if(userInfo.getRelation() == 1){
						updateRelation(0);
					}else if (userInfo.getRelation() == 2) {
						updateRelation(3);
					}
					Intent deletefansIntent = new Intent(
							"com.xiehou.action.friendlist.deletefans");
					deletefansIntent.putExtra("uid", userInfo.getUid());
					sendBroadcast(deletefansIntent);
					getChatStateInfo();
				}
					break;
				case 2104:
					setUnloading();
					XiehouApplication.getInstance().showToast(
							"拜师请求已发送，等待对方回应");
					break;
				case 2105:
					setUnloading();
					XiehouApplication.getInstance().showToast(
							"收徒请求已发送，等待对方回应");
					break;
				// Only stores the state. The chat button must be tapped again to act on it.
				case 1206:
					if (msg.obj != null && msg.obj instanceof ChatStateInfo) {
						chatStateInfo = (ChatStateInfo) msg.obj;

					}
					break;
				// Marriage info fetched from a tree row. Level 0 opens the wedding site, a level
				// above 0 opens this user's marriage page, and a negative level shows only a
				// toast.
				case 2201: {
					setUnloading();
					if (msg.obj != null && msg.obj instanceof MarryInfo) {
						MarryInfo marryInfo = (MarryInfo) msg.obj;
						if (marryInfo.getMarryLevel() == 0) {
							Intent itIntent = new Intent(
									UserInfoOtherActivity.this,
									MarryWeddingSiteActivity.class);
							itIntent.putExtra("self", false);
							itIntent.putExtra("marryInfo", marryInfo);
							startActivity(itIntent);
						} else if (marryInfo.getMarryLevel() > 0) {
							Intent itIntent = new Intent(
									UserInfoOtherActivity.this,
									MarryMainOtherActivity.class);
							itIntent.putExtra("uid", userInfo.getUid());
							startActivity(itIntent);
						}else{
							XiehouApplication.getInstance().showToast("两人已解除婚姻关系");
						}
					}
				}
					break;
				// The voice plays only when the stored channel_live_state is 0 and the voice view
				// was set up by setVoice.
				case AUTO_DISPLAY:
					if (userconfigShareprefence.getIntConfig("channel_live_state", 0) == 0&&uservoice_view!=null&&uservoice_view.isInit()) {
						uservoice_view.playVoice();
					}
					if(car_animation!=null&&car_animation.isInit()){
						car_animation.startCarAnimation();
					}
					break;
				// Expects msg.obj to be a List of GiftInfo. It opens gift choice with type 1 for
				// this user, with an empty name when none is known.
				case 2203:
					setUnloading();
					@SuppressWarnings("unchecked")
					List<GiftInfo> giftInfos = (List<GiftInfo>) msg.obj;
					Intent it = new Intent(UserInfoOtherActivity.this,
							MarryChooseGiftActivity.class);
					it.putExtra("giftInfos", (Serializable) giftInfos);
					it.putExtra("type", 1);
					it.putExtra("uid", userInfo.getUid());
					it.putExtra("name", userInfo.getName() == null ? ""
							: userInfo.getName());
					startActivity(it);
					break;
				// Errors from any operation. arg1 holds the request code, and 1206 is skipped
				// because the chat-state check never shows a loading view. Error code 1220 opens
				// the VIP dialog, whose button label depends on whether the message contains the
				// literal checked below. Every other error is just shown as a toast.
				case 100000:
					if (msg.arg1 != 1206) {
						setUnloading();
					}
					if(msg.arg2==1220){
						if (commDialog == null) {
							commDialog = new CommDialog(
									UserInfoOtherActivity.this);
						}
						String content=String.valueOf(msg.obj);
						commDialog
								.showDialogComm2(
										getChatLinitClick(414),
										content,
										null,
										"取消",
										content.contains("开通")?"开通会员":"升级",
										null);
					}else{
						XiehouApplication.getInstance().showToast(
								String.valueOf(msg.obj));
					}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Set in initWidget and handed to the scroll view by message 20.
	 */
	ViewPropertyAnimator viewPropertyAnimator;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing voice whenever the screen leaves the foreground.
		if (voiceOperation != null) {
			stopVoice();
		}
		if(uservoice_view!=null&&uservoice_view.isInit()){
			uservoice_view.stopVoice();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before the handler is cleared. Pending delayed messages are
		// removed, and nulling the handler makes later network callbacks do nothing.
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (fresh_scrollview != null) {
			fresh_scrollview.stopCheck();
		}
		super.onDestroy();
	}

	/**
	 * Sends relation action 5 under code 1407, and the follow button sends action 4 under code
	 * 1406. The results are handled in the matching handler cases.
	 */
	private void unFollow() {
		setLoading(R.string.operation_ing, "正在操作,请稍后...");
		RelationOperation relationOperation = new RelationOperation(
				getApplicationContext(), UserInfoOtherActivity.this,
				1407);
		relationOperation.addCancelAtten(
				SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
				5,
				userInfo.getUid(), getLoginKey(),null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		// Each opening rebuilds the item list from the current relation, so the menu reflects
		// follows made since the last opening.
		case R.id.title_right_imagebutton:
			buildOperationItems();
			if (commListviewDialog == null) {
				commListviewDialog = new CommListviewDialog(
						UserInfoOtherActivity.this);
			}
			commListviewDialog
					.showDialogList(operationItem, R.string.operation);
			commListviewDialog.setOnitemClick(operationItemClickListener);
			break;
		case R.id.head_img: {
			Intent it = new Intent(UserInfoOtherActivity.this,
					SquareImageActivity.class);
			it.putExtra("url", userInfo.getHeadBig());
			it.putExtra("small_url", userInfo.getHead());
			it.putExtra("local", false);
			startActivity(it);
		}
			break;
		// A missing chat state only triggers a fetch, so the first tap can seem to do nothing.
		case R.id.bottom_tool_chat_ll:
			if (chatStateInfo == null) {
				getChatStateInfo();
			} else {
				judetChat();
			}
			break;
		case R.id.bottom_tool_follow_ll:
			setLoading(R.string.operation_ing, "正在操作,请稍后...");
			RelationOperation relationOperation2 = new RelationOperation(
					getApplicationContext(), UserInfoOtherActivity.this,
					1406);
			relationOperation2.addCancelAtten(
					SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
					4,
					userInfo.getUid(), getLoginKey(),chatroom?"chatroom":null);
			break;
		case R.id.bottom_tool_gift_ll: {
			Intent it = new Intent(UserInfoOtherActivity.this,
					GiftSendActivity.class);
			it.putExtra("uid", userInfo.getUid());
			it.putExtra("name", userInfo.getName());
			it.putExtra("dis", "");
			it.putExtra("head", userInfo.getHead());
			it.putExtra("other_msg", false);
			startActivity(it);
		}
			break;
		// Every badge opens the same introduction screen without extras.
		case R.id.vip_img:
		case R.id.auth_img:
		case R.id.god_img:
		case R.id.star_celebrity_img:
		case R.id.star_rich_img:
		case R.id.star_charm_img:
		case R.id.star_love_img:
		case R.id.star_gift_img:
			Intent it = new Intent(
					UserInfoOtherActivity.this,
					UserinfoTitleIntroduceActivity.class);
			startActivity(it);
			break;
		case R.id.me_gift_ll:
			it = new Intent(UserInfoOtherActivity.this,
					GiftReceiveActivity.class);
			it.putExtra("self", false);
			it.putExtra("uid", userInfo.getUid());
			startActivity(it);
			break;
		case R.id.me_medal_ll:
			it = new Intent(UserInfoOtherActivity.this,
					UserTitleListActivity.class);
			it.putExtra("uid", userInfo.getUid());
			it.putExtra("gender",  userInfo.getGender());
			startActivity(it);
			break;
		case R.id.level_title_ll:
			it = new Intent(
					UserInfoOtherActivity.this,
					UserLevelDetailActivity.class);
			it.putExtra("self", false);
			it.putExtra("titleType", userInfo.getTitleType());
			it.putExtra("userInfo", userInfo);
			startActivity(it);
			break;
		case R.id.me_charm_point_ll:
			it = new Intent(
					UserInfoOtherActivity.this,
					CharmPointListActivity.class);
			it.putExtra("tid", userInfo.getUid());
			startActivity(it);
			break;
		case R.id.me_fans_ll:
			it = new Intent(UserInfoOtherActivity.this,
					FansOtherActivity.class);
			it.putExtra("uid", userInfo.getUid());
			it.putExtra("gender", userInfo.getGender());
			startActivity(it);
			break;
		case R.id.img_living: {
			if(liveState==1){
				LiveInfo live=new LiveInfo();
				live.setId(liveId);
				EnterLive enterLive=new EnterLive(UserInfoOtherActivity.this);
				enterLive.setBack(true);
				enterLive.Enter(live);
			}
		}
			break;
		default:
			break;
		}

	}
	/**
	 * Second stage of block-and-report: the chosen report type is sent as rowId + 1. Type 0 sends
	 * no description. Any other type attaches this user's chat history. For example, row 2 sends
	 * report type 3 with the history.
	 */
	private AdapterView.OnItemClickListener reportTypeOnItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int index, long rowId) {
			commListviewDialog.dismiss();
			if(rowId>=0){
				int position=(int)rowId;
				setLoading(R.string.operation_ing, "正在操作,请稍后...");
				String des = null;
				if(position != 0){
					if(messageDao == null){
						messageDao = new MessageDao(XiehouApplication.getInstance()
								.getSqliteInstance());
					}
					List<NotificationIQ> chattingRecord = messageDao.getChattingRecord(userInfo.getUid());
					des = ChattingRecordToString(chattingRecord);
				}
				ReportOperation reportOperation = new ReportOperation(
						getApplicationContext(), UserInfoOtherActivity.this,
						1405);
				reportOperation.reportUser(
						SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
						SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"),
						userInfo.getUid(), position+1, des);
			}
		}
	};
	/**
	 * Routes on the tag of the chosen menu row, which carries the label set by
	 * buildOperationItems. Block-and-report does not dismiss the dialog: it swaps in the report
	 * types and hands clicks to reportTypeOnItemClickListener.
	 */
	private AdapterView.OnItemClickListener operationItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view.getTag(R.string.app_name) != null) {
				String tag = view.getTag(R.string.app_name).toString();
				if (tag.equals("加入黑名单")) {
					commListviewDialog.dismiss();
					setLoading(R.string.operation_ing, "正在操作,请稍后...");
					RelationOperation relationOperation = new RelationOperation(
							getApplicationContext(),
							UserInfoOtherActivity.this, 1403);
					relationOperation.addBlack(SharedPreEditor.getUserInfo(
							getApplicationContext(), "Uid"),userInfo.getUid(), getLoginKey());
				} else if (tag.equals("拉黑并举报")) {
					commListviewDialog.updateData(resources.getStringArray(R.array.report_type), R.string.report_type);
					commListviewDialog.setOnitemClick(reportTypeOnItemClickListener);
				} else if (tag.equals("取消关注")) {
					commListviewDialog.dismiss();
					unFollow();
				}else if (tag.equals("备注")) {
					commListviewDialog.dismiss();
					// A note needs both a uid and a name. The note screen is opened for a result,
					// and onActivityResult redraws the title when resultCode is 1304.
					if(Commtool.stringValid(userInfo.getUid())&&Commtool.stringValid(userInfo.getName())){
						Intent it = new Intent(UserInfoOtherActivity.this, RemarkActivity.class);
						it.putExtra("uid", userInfo.getUid());
						it.putExtra("name", userInfo.getName());
						startActivityForResult(it, 1304);
					}
				}
			}

		}
	};

	

	/**
	 * Changes only the in-memory block relation. Adding maps 0 to 1 and 2 to 3, removing maps 1 to
	 * 0 and 3 to 2, and other values stay as they are.
	 */
	private void updateBlack(boolean add) {
		if (add) {
			if (userInfo.getBlackRelation() == 0) {
				userInfo.setBlackRelation(1);
			} else if (userInfo.getBlackRelation() == 2) {
				userInfo.setBlackRelation(3);
			}
		} else {
			if (userInfo.getBlackRelation() == 1) {
				userInfo.setBlackRelation(0);
			} else if (userInfo.getBlackRelation() == 3) {
				userInfo.setBlackRelation(2);
			}
		}
	}

	/**
	 * Joins the records as "name:body" with a "^#" separator, using the sender's name for
	 * direction 0 and the viewer's stored username otherwise. Records A "hi" and B "yo" give
	 * "A:hi^#B:yo" after the trailing separator is cut. Null or empty input gives "".
	 */
	private String ChattingRecordToString(List<NotificationIQ> chattingRecord) {
		String s = "";
		if(chattingRecord != null && chattingRecord.size() > 0){
			String my_name = SharedPreEditor.getUserInfo(this, "username");
			StringBuffer sb = new StringBuffer();
			for(NotificationIQ notificationIQ : chattingRecord){
				if(notificationIQ.getDection() == 0){
					sb.append(notificationIQ.getFromUsername() == null ? "" : notificationIQ.getFromUsername());
				}else{
					sb.append(my_name == null ? "" : my_name);
				}
				sb.append(":");
				sb.append(notificationIQ.getBody());
				sb.append("^#");
			}
			s = sb.substring(0, sb.lastIndexOf("^#"));
		}
		return s;
	}

	/**
	 * Plays the voice only while the activity is alive (non-null handler).
	 */
	@Override
	public void decode() {
		if(handler!=null){
			playVoice();
		}
	}

	@Override
	public void handleMediaError(String err) {
		stopVoice();
		XiehouApplication.getInstance().showToast(
				err);
	}

	@Override
	public void playEnd() {
		stopVoice();
	}

	@Override
	public void playError(String error) {
		stopVoice();
		XiehouApplication.getInstance().showToast(error);
	}

	/**
	 * Bridges operation callbacks onto the main thread. The optional extra goes into the Bundle
	 * under "other_msg", where the 1301 case reads the channel JSON. arg2 and extra are not
	 * forwarded.
	 */
	@Override
	public void despatch(Object obj,Object otherMsg,Object extra, int what, int arg1,
			int arg2) {
		if (handler != null) {
			Message message = new Message();
			if(otherMsg!=null){
				Bundle bundle=new Bundle();
				bundle.putSerializable("other_msg", (Serializable)otherMsg);
				message.setData(bundle);
			}
			message.obj = obj;
			message.what = what;
			message.arg1 = arg1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Sends every failure as code 100000 with arg1 set to the request code and arg2 to the error
	 * code.
	 */
	@Override
	public void handleErrorInfo(String error, int code, int recode) {
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.obj = error;
			message.arg1 = recode;
			message.arg2 = code;
			handler.sendMessage(message);
		}
	}

	/**
	 * Switches on resultCode, not requestCode, so the child screen's result code decides the
	 * action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1304){
			title_tv.setText(NoteInfo.getNoteInfo().getNote(userInfo.getUid(), userInfo.getName()==null?"":userInfo.getName()));
		}else if(resultCode==1301){
			getChatStateInfo();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Intent intent) {
		// An album change for this user, sent by another screen ("self" false), replaces the
		// gallery. An empty list hides it.
		if (intent.getAction().equals("com.xiehou.action.userinfo.change_album")) {
			if (userInfo != null
					&& intent.getExtras().get("userPhotos") != null
					&& !intent.getBooleanExtra("self", false)
					&& intent.getStringExtra("uid") != null
					&& intent.getStringExtra("uid").equals(userInfo.getUid())) {
				userPhotos = (List<UserPhoto>) intent.getExtras().get(
						"userPhotos");
				userInfo.setUserPhotos(userPhotos);
				if (userInfo.getUserPhotos().size() < 1) {
					scrollgridview.setVisibility(View.GONE);
				} else {
					scrollgridview.setImageList(
							userInfo.getUserPhotos(), false,
							screenWidth, myPageControlView,
							userInfo.getUid());
				}
			}

		}else if (intent.getAction().equals("com.xiehou.action.userinfo.remove_black")) {
			String uid = intent.getStringExtra("uid");
			// isNumeric rejects a missing uid before the equals call.
			if (Commtool.isNumeric(uid) && userInfo != null && userInfo.getUid().equals(uid)) {
				updateBlack(false);
				getChatStateInfo();
			}
		}else if (intent.getAction().equals("com.xiehou.talk.follow")) {
			String uid = intent.getStringExtra("uid");
			// A follow made elsewhere gets the same relation update and addfans broadcast as the
			// 1406 case.
			if (Commtool.isNumeric(uid) && userInfo != null && userInfo.getUid().equals(uid)) {
				bottom_tool_follow_ll.setVisibility(View.GONE);
				if(userInfo.getRelation() == 0){
					updateRelation(1);
				}else if (userInfo.getRelation() == 3){
					updateRelation(2);
				}
				Intent addfansIntent = new Intent(
						"com.xiehou.action.friendlist.addfans");
				addfansIntent.putExtra("uid", userInfo.getUid());
				sendBroadcast(addfansIntent);
				getChatStateInfo();
			}
		}
	}

	@Override
	public void playVoice() {
		super.playVoice();
		// Plays the clip if it is already stored, otherwise shows the downloading state and starts
		// a download of the same URL.
		if (Commtool.stringValid(userInfo.getVoiceUrl())) {
			if (voiceOperation.isFileExit(userInfo.getVoiceUrl())) {
				voiceOperation.play(userInfo.getVoiceUrl());
				uservoice_view.setPlaying();
			} else {
				uservoice_view.setDownLoading();
				voiceOperation.downLoadFile(userInfo.getVoiceUrl());
			}
		}
	}
	@Override
	public void stopVoice() {
		// Assumes onCreate has run, because voiceOperation and uservoice_view are used without
		// null checks.
		super.stopVoice();
		voiceOperation.stopPlay();
		uservoice_view.setStop();
	}

	@Override
	public void despatchMaster(Object success, Object fail, Object extra,
			String message, List<Long> followingUids, int totalCount, int followingCount,
			int what) {
		
	}

	@Override
	public void recordError(String error, int position) {
	}
}
