/*
 * Shows the live broadcast feed: a list of FriendDinamicInfo entries filtered by current_type (1
 * to 4), plus pinned personal and system broadcasts in BroadcastTopView and a bottom composer
 * (SquareBottomView2). Server results reach despatch and handleErrorInfo, which post Messages to
 * the Handler built in initHandler, so list swaps, older-page inserts and dialogs all run on the
 * main thread. Pushed broadcasts arrive through BaseReceiver.onReceive, which sorts each one by
 * type, appends it when the current filter accepts it, and starts gift, car, danmaku or festival
 * animations. Big gifts (gift types 4, 6, 7) wait in a queue and play one at a time; each showEnd
 * posts message 1563 to start the next. Voice broadcasts play through VoiceBroadcastOperation,
 * where position -1 stands for the pinned personal broadcast rather than a list row.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.model.ChannelUsrLabelInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelGiftRocketView;
import os.xiehou360.im.mei.activity.channel.ChannelSuperGiftView;
import os.xiehou360.im.mei.activity.channel.GiftShowEnd;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.BroadcastAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceBroadcastOperation;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;
import os.xiehou360.im.mei.widget.AnimationBirthdayView;
import os.xiehou360.im.mei.widget.AnimationCar1View;
import os.xiehou360.im.mei.widget.AnimationCarView;
import os.xiehou360.im.mei.widget.AnimationFestivalView;
import os.xiehou360.im.mei.widget.AnimationGiftView;
import os.xiehou360.im.mei.widget.AnimationGiftView2;
import os.xiehou360.im.mei.widget.AnimationHitView;
import os.xiehou360.im.mei.widget.AnimationKickView;
import os.xiehou360.im.mei.widget.AnimationLoveyouView;
import os.xiehou360.im.mei.widget.BroadcastPopMenu;
import os.xiehou360.im.mei.widget.BroadcastRecordVoiceView2;
import os.xiehou360.im.mei.widget.BroadcastTopView;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.DanmakuView;
import os.xiehou360.im.mei.widget.ResizeLinerLayout;
import os.xiehou360.im.mei.widget.ShipWaveAnimView;
import os.xiehou360.im.mei.widget.SquareBottomView2;

/**
 * The activity is its own listener for list scrolling, network results (HttpMsg_Broadcast),
 * receiver intents, audio playback callbacks and big-gift end events, so every callback can read
 * and change the shared list, the pinned fields and the handler.
 */
public class SquareActivity extends BaseActivity implements OnClickListener,
		AbsListView.OnScrollListener, HttpMsg_Broadcast, IBroadcastReceiveListener,
		ChatAudioListener, GiftShowEnd {
	/**
	 * Request code handed to ReportOperation; despatch turns it into an empty message, and handler
	 * case 1405 closes the loading dialog and shows the report toast.
	 */
	private static final int BROADCAST_MODE = 1405;
	// 提示
	private static final int MSG_GUIDE_TIP = 6;
	/**
	 * Posted 200 ms after FreshData so the list jumps to its last, newest row.
	 */
	private static final int MSG_START = 5;
	/**
	 * Built by handleErrorInfo with the error code in arg2 and the text in obj; codes 600 and 601
	 * open the recharge dialog, any other code is shown as a toast.
	 */
	private static final int MSG_SHOW_DIALOG = 100000;
	/**
	 * Request code for a full reload; the handler replaces friendDinamicInfos with the returned
	 * list.
	 */
	private static final int REFRESH_DATA = 1703;
	/**
	 * Request code for an older page; the handler inserts the returned rows at the top of the
	 * existing list.
	 */
	private static final int REFRESH_MORE_DATA = 1704;
	/**
	 * Posted with a delay of 1000 ms for type-14 broadcasts, so startAnimation runs with sound
	 * once the row is in place.
	 */
	private static final int msg_animation = 120;
	public CommDialog beanDialog;
	public BroadcastRecordVoiceView2 broadcastRecordVoiceView;
	/**
	 * Request code for checkSendbroadcast; the reply's ChannelUsrLabelInfo is copied into
	 * preferences by the handler.
	 */
	private static final int CHECK_BROADCAST_MODE = 1705;
	/**
	 * Rows backing the adapter, oldest first: pushes are appended at the end and older pages go in
	 * at index 0. REFRESH_DATA replaces the reference, so every change is handed to the adapter
	 * again with setFriendDinamicInfos.
	 */
	public List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
	/**
	 * Active filter. Pop-menu positions 0, 1, 2, 3 load types 1, 4, 3, 2, and the title for type t
	 * reads broadcast_pop_type at the index of the menu item that requested it.
	 */
	private int current_type = 1; // 当前页面
	public BroadcastAdapter broadcastAdapter;
	private ChatListView sqare_listview;

	private ResizeLinerLayout resizeLayout;
	private ImageView img_to_bottom; // 滚动到底部图标
	private RelativeLayout operation_rl;
	private ImageView img_operation;
	private Resources resources;
	private RelativeLayout title_rl;

	public SquareBottomView2 squarebottomview;

	public VoiceBroadcastOperation voiceBroadcastOperation;
	private RelativeLayout show_rl;
	private BaseReceiver baseReceiver;

	private Handler handler;
	private LinearLayout square_tip_ll; // 启动广场的提示

	private AnimationCarView animationCarView;
	private AnimationCar1View animationCar1View;
	private AnimationFestivalView animationFestivalView;
	private AnimationLoveyouView animationLoveyouView;
	private AnimationBirthdayView animationBirthdayView;
	private AnimationHitView animationHitView;
	private AnimationKickView animationKickView;

	private AnimationGiftView animationGiftView;
	private AnimationGiftView2 animationGiftView2;

	private BroadcastPopMenu broadcastPopMenu;
	// 置顶广播
	public BroadcastTopView broadcastTopView;

	/**
	 * True while the filter pop menu is showing; flipped by operation_rl clicks and reset by the
	 * dismiss listener, which also swaps the arrow.
	 */
	private boolean open;

	private TextView broadcast_unread_count_tv;
	// 查看资料 @广播 送礼物 举报
	private String[] broadcast_operation = { "查看资料", "@广播", "送礼物", "举报广播" };
	// 广播类型
	private String[] broadcast_pop_type;

	private LinearLayout guide_ll;
	private LinearLayout guide_img1;

	/**
	 * Free-send count kept in preferences and replaced by any non-negative count that comes back
	 * with a REFRESH_DATA result.
	 */
	public int free_count = 1;

	private CommDialog commDialog;

	public ImgHandler mImgHandler;

	private CommListviewDialog commListviewDialog;
	// 大礼物播放动画
	private boolean isBigGiftRun = false;
	/**
	 * FIFO of big-gift broadcasts waiting to play; while isBigGiftRun is true, new ones are only
	 * queued.
	 */
	private List<FriendDinamicInfo> mBigGiftInfos = new ArrayList<FriendDinamicInfo>();
	private ChannelGiftRocketView rocketView;
	private ShipWaveAnimView shipWaveAnimView;
	private ChannelSuperGiftView superGiftView;

	private DanmakuView mDanmakuView; // 弹幕
	/**
	 * Replaced by a page-1 refresh, a pushed broadcast with isSuper > 0, a type-20 push or a
	 * successful own super send.
	 */
	private FriendDinamicInfo personal_top_dinamicInfo; // 个人置顶广播
	/**
	 * Set from a page-1 refresh or from a pushed system broadcast (types 1 to 5) that has isSuper
	 * > 0.
	 */
	private FriendDinamicInfo system_top_dinamicInfo;

	private boolean broadcast_guide_tip; // 置顶引导提示

	private UserconfigShareprefence userconfigShareprefence;

	/**
	 * Set in onResume and cleared in onDestroy; startAnimation and showAutoAnimation act only
	 * while it is true.
	 */
	private boolean enter; // 是否在广场页面
	/**
	 * Only used by filter 4: true when the last page filled 20 rows, so pull-to-refresh asks for
	 * the next page.
	 */
	private boolean hasMoreContact = true;

	private boolean showHead = true; // 是否显示头像

	/**
	 * Big-image paths reported through updateMessageImage; a successful send removes its path, and
	 * onDestroy deletes whatever is left.
	 */
	private List<String> tempImageList = new ArrayList<String>();

	/**
	 * Derived from the night_mode app setting, where 0 means day.
	 */
	private boolean mode_day = true;

	PlaySoundUtil playSoundUtil2;

	@Override
	public void onDestroy() {
		// Drops pending delayed messages (list scroll, animation, sound, next big gift) so none of
		// them reach views after teardown.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		if (baseReceiver != null) {
			// Matches the register call in onCreate.
			unregisterReceiver(baseReceiver);
		}

		Commtool.closeKeybord(this, squarebottomview.broadcast_et);
		enter = false;
		// Sets the app-wide animation flag to busy, so startAnimation and showAutoAnimation start
		// nothing while the feed is closed; onResume clears it again.
		XiehouApplication.getInstance().setAnimaiotn_show(true);

		// Tells other components listening for this action that the feed screen is closing.
		Intent it = new Intent("com.xiehou.square.exist");
		sendBroadcast(it);

		// 清除不用的图片
		XiehouApplication.getInstance()
				.deleteTempFile(tempImageList, null);

		// Clears the app-level marker that onCreate set while this screen exists.
		XiehouApplication.getInstance().isSquare = false;

		if (mDanmakuView.isInit()) {
			mDanmakuView.clear();
		}

		// Both players are stopped inside a try that swallows errors, so the rest of teardown is
		// not interrupted.
		try {
			if (voiceBroadcastOperation != null) {
				voiceBroadcastOperation.stopPlay();
			}
			if (squarebottomview.voiceBroadcastOperation != null) {
				squarebottomview.voiceBroadcastOperation.stop();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_square);

		resources = getResources();

		// Passes this activity as the ChatAudioListener, so decode, playEnd and playError come
		// back here with the row position.
		voiceBroadcastOperation = new VoiceBroadcastOperation(this, this);

		broadcast_pop_type = getResources().getStringArray(
				R.array.broadcast_pop_type);

		userconfigShareprefence = new UserconfigShareprefence(this);
		showHead = userconfigShareprefence.getBooleanConfig("auto_load_head",
				true);

		free_count = userconfigShareprefence.getIntConfig(
				"broadcast_free_count", 0);

		broadcast_guide_tip = userconfigShareprefence.getBooleanConfig(
				"broadcast_guide_tip", false);
		mode_day = userconfigShareprefence.getAppInfo_Int("night_mode", 0) == 0;
		// Head images load when auto_load_head is on; when it is off, they load only if the
		// network type string does not end with the mobile-data label. Example: setting off on
		// Wi-Fi gives true, setting off on mobile data gives false.
		broadcastAdapter = new BroadcastAdapter(this, friendDinamicInfos,
				showHead ? true : !Commtool.getNetworkType(this).endsWith(
						"数据网络"), mode_day, screenWidth);
		broadcastAdapter.setSquareActivity(this);

		// The receiver forwards every matching intent to onReceive, which branches on the action.
		baseReceiver = new BaseReceiver(this, this);

		mImgHandler = new ImgHandler(this, MutilMediaType.sendbroadcast);

		mImgHandler.setCompressAttr(true, MutilMediaType.sendbroadcast);

		String[] str = { "cn.elderen.client.CONNECT_NETWORK",
				"cn.elderen.client.DISCONNECT_NETWORK",
				"cn.elderen.client.CONNECT_SUCCESS",
				"cn.elderen.client.RECONNECTION",
				"cn.elderen.client.client.SHOWMESSAGE",
				"com.xiehou.broadcast.show_animation",
				"com.xiehou.action.unread_notification",
				"android.net.conn.CONNECTIVITY_CHANGE",
				"com.xiehou.action.broadcast_mode",
				"cn.elderen.client.client.SEND_SHOW_MESSAGE" };
		baseReceiver.register(str);

		// The handler is created before any request starts because every result is posted to it;
		// findWidget needs the adapter already built because it attaches it to the list.
		initHandler();
		findWidget();

		// Built after findWidget; setNightMode checks it for null, and setUnread reads its contact
		// count, so it must exist before setUnread runs a few lines later.
		broadcastPopMenu = new BroadcastPopMenu(this, broadcast_pop_type, false);
		broadcastPopMenu.setOnItemClickListener(popmenuItemClickListener);
		broadcastPopMenu.setOndissmissListener(onDismissListener);

		// The composer takes its defaults from the launching intent, then restores any state saved
		// before recreation.
		squarebottomview.setDefaultinfo(getIntent());
		squarebottomview.getDataFromSavedInstanceState(savedInstanceState);

		// 网络切换提示
		showNetworkDialog();

		setUnread();
		// The first load always uses filter 1 because current_type starts at 1; the result lands
		// in despatch as REFRESH_DATA.
		getDataNow(current_type, SharedPreEditor.getUserInfo(this, "Uid"));
		// 点击新消息进入
		if (from_message) {
			setUnreadCount();
		}

		XiehouApplication.getInstance().isSquare = true;

		netWorkState();

		// Night colours are applied only after the views exist; the day look comes from the layout
		// itself.
		if (!mode_day) {
			setNightMode();
		}
	}

	/**
	 * Recolours the title bar, hides the back text, swaps both arrows to night icons and pushes
	 * night mode into the pop menu, top view, composer and adapter. The top view stays visible
	 * only if at least one pinned broadcast exists, in which case it is redrawn.
	 */
	private void setNightMode() {

		title_rl.setBackgroundColor(resources
				.getColor(R.color.square_night_bg_color));

		show_rl.setBackgroundColor(resources
				.getColor(R.color.square_night_bg_title_color));

		title_left_tv.setTextColor(resources
				.getColorStateList(R.color.title_text_night_color));

		Drawable drawable = resources.getDrawable(
				R.drawable.ic_tittle_back_night);

		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		title_left_tv.setCompoundDrawables(drawable, null, null, null);

		title_left_tv.setVisibility(View.GONE);

		title_tv.setTextColor(resources
				.getColor(R.color.title_text_night_color_normal));

		title_right_tv.setTextColor(resources
				.getColorStateList(R.color.title_text_night_color));

		img_operation.setImageResource(R.drawable.img_arrow_bottom_night);

		img_to_bottom.setImageResource(R.drawable.img_slide_to_bottom_night);

		if (broadcastPopMenu != null) {
			broadcastPopMenu.setMode_day(false);
		}

		broadcastTopView.setMode_day(false);

		if (personal_top_dinamicInfo == null
				&& system_top_dinamicInfo == null) {
			broadcastTopView.setVisibility(View.GONE);
		} else {
			broadcastTopView.setVisibility(View.VISIBLE);
			setTopDetail();
		}

		squarebottomview.setMode_day(false);

		broadcastAdapter.setMode_day(mode_day);
		broadcastAdapter.notifyDataSetChanged();
	}

	/**
	 * Mirrors setNightMode with day resources; unlike the night path it leaves the back text's
	 * visibility as it is.
	 */
	public void setDayMode() {

		title_rl.setBackgroundResource(R.drawable.bg_title_bar);

		show_rl.setBackgroundColor(resources
				.getColor(R.color.bg_comm_color));

		title_left_tv.setTextColor(resources
				.getColorStateList(R.color.title_text_color));

		Drawable drawable = resources.getDrawable(
				R.drawable.ic_tittle_back_black);

		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		title_left_tv.setCompoundDrawables(drawable, null, null, null);

		title_tv.setTextColor(resources.getColor(R.color.white));

		img_operation.setImageResource(R.drawable.img_arrow_bottom);

		img_to_bottom.setImageResource(R.drawable.img_slide_to_bottom);

		if (broadcastPopMenu != null) {
			broadcastPopMenu.setMode_day(true);
		}

		broadcastTopView.setMode_day(true);

		if (personal_top_dinamicInfo == null
				&& system_top_dinamicInfo == null) {
			broadcastTopView.setVisibility(View.GONE);
		} else {
			broadcastTopView.setVisibility(View.VISIBLE);
			setTopDetail();
		}

		squarebottomview.setMode_day(true);

		broadcastAdapter.setMode_day(mode_day);
		broadcastAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the title from the connection state in priority order: no network at all shows the
	 * offline text without the spinner; a missing or disconnected push connection shows the
	 * connecting text with the spinner; otherwise the filter title and the menu arrow come back.
	 */
	private void netWorkState() {
		if (!Commtool.isNetworkConnected(this)) {
			title_tv.setText("无网络");
			img_operation.setVisibility(View.GONE);
			progress_title.setVisibility(View.GONE);
		} else if (NotificationService.getXmpp() == null) {
			title_tv.setText("连接中...");
			img_operation.setVisibility(View.GONE);
			progress_title.setVisibility(View.VISIBLE);
		} else if (NotificationService.getXmpp() != null
				&& !NotificationService.getXmpp().isConnected()) {
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
			img_operation.setVisibility(View.GONE);
		} else {
			setCurrentTitleText();
			img_operation.setVisibility(View.VISIBLE);
			progress_title.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs at most while broadcast_head_mode is still true. If head images are on and the network
	 * is mobile data, the flag is cleared before dialog 21 opens, so later connectivity changes do
	 * not show it again unless something sets the flag back.
	 */
	private void showNetworkDialog() {
		if (userconfigShareprefence.getAppInfo("broadcast_head_mode", true)) {
			if (showHead) {
				if (Commtool.getNetworkType(this).contains("数据网络")) {
					userconfigShareprefence.setAppInfo_boolean(
							"broadcast_head_mode", false);
					if (commDialog == null) {
						commDialog = new CommDialog(this);
					}

					commDialog.showDialogComm(changeModeClickListener, 21,
							null, null);
				}
			}
		}
	}

	/**
	 * Asks for confirmation before resending a failed broadcast; the composer is given position,
	 * pin flag, entry and -1 only if a network check passes.
	 */
	public void resend(int position, boolean top,
			FriendDinamicInfo friendDinamicInfo) {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm(getResendClickListener(position, top,
				friendDinamicInfo), -5, "是否重新发送该广播", null);
	}

	private OnClickListener getResendClickListener(final int position,
			final boolean top, final FriendDinamicInfo friendDinamicInfo) {

		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				commDialog.dismiss();
				if (Commtool.NetWorkStatus(SquareActivity.this)) {
					squarebottomview.resend(position, top, friendDinamicInfo,
							-1);
				}
			}
		};
	}

	/**
	 * Confirm button of the mobile-data dialog: opens the settings screen where head loading can
	 * be changed.
	 */
	OnClickListener changeModeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (commDialog != null) {
				commDialog.dismiss();
			}

			Intent it = new Intent(SquareActivity.this, SettingActivity.class);
			startActivity(it);
		}
	};

	/**
	 * Maps menu positions to filter types: 0 to 1 (all), 1 to 4, 2 to 3, 3 to 2. Choosing position
	 * 1 also clears the @ badge, the stored broadcast_count and any listeners' counters before
	 * loading.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			broadcastPopMenu.dismiss();
			switch (position) {
			case 0:
				getDataNow(1, SharedPreEditor.getUserInfo(SquareActivity.this,
						"Uid"));
				break;
			case 1:
				broadcast_unread_count_tv.setVisibility(View.GONE);
				if (broadcastPopMenu.getContact_count() > 0) {
					broadcastPopMenu.clearContact_count();
					userconfigShareprefence.setIntConfig("broadcast_count", 0);
					Intent intent = new Intent("com.xiehou.broadcast.contact.clear");
					sendBroadcast(intent);
				}
				getDataNow(4, SharedPreEditor.getUserInfo(SquareActivity.this,
						"Uid"));
				break;
			case 2:
				getDataNow(3, SharedPreEditor.getUserInfo(SquareActivity.this,
						"Uid"));
				break;
			case 3:
				getDataNow(2, SharedPreEditor.getUserInfo(SquareActivity.this,
						"Uid"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dismissing the menu by any means (outside touch, back) resets the flag and the arrow.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			open = false;
			setOperationImg(open);
		}
	};

	/**
	 * true shows the up arrow (menu open) and false the down arrow, each in the day or night
	 * variant.
	 */
	private void setOperationImg(boolean top) {
		if (top) {
			if (mode_day) {
				img_operation.setImageResource(R.drawable.img_arrow_top);
			} else {
				img_operation.setImageResource(R.drawable.img_arrow_top_night);
			}
		} else {
			if (mode_day) {
				img_operation.setImageResource(R.drawable.img_arrow_bottom);
			} else {
				img_operation.setImageResource(R.drawable.img_arrow_bottom_night);
			}
		}
	}

	/**
	 * Only the five animation views that play sounds are stopped, and only those already created.
	 */
	private void stopPlaySound() {
		if (animationKickView != null) {
			animationKickView.stopPlaySound();
		}
		if (animationFestivalView != null) {
			animationFestivalView.stopPlaySound();
		}
		if (animationBirthdayView != null) {
			animationBirthdayView.stopPlaySound();
		}
		if (animationLoveyouView != null) {
			animationLoveyouView.stopPlaySound();
		}
		if (animationHitView != null) {
			animationHitView.stopPlaySound();
		}
	}

	private void closeArcMenu() {
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Message 302 (posted by playEnd) plays the playback-finished sound, creating the player
		// on first use; every other message first ends the pull-to-refresh spinner.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 302) {
					if (playSoundUtil2 == null) {
						playSoundUtil2 = new PlaySoundUtil(SquareActivity.this,
								R.raw.voice_play_completed);
					}
					playSoundUtil2.PlaySound();
				} else {
					sqare_listview.onRefreshComplete();
					switch (msg.what) {
					case 1405:
						CommLoadingDialog.closeDialog();
						XiehouApplication.getInstance().showToast("举报成功");
						break;
					case REFRESH_DATA:

						// Only a count above -1 is used; if it differs from the cached one it is
						// saved and the composer refreshes its free-count display.
						if (msg.getData().getInt("count") > -1) {
							if (free_count != msg.getData().getInt("count")) {
								free_count = msg.getData().getInt("count");
								userconfigShareprefence.setIntConfig(
										"broadcast_free_count", free_count);
								squarebottomview.resetFreeCount();
							}
						}

						// Swaps in the list from the bundle; FreshData then hands it to the
						// adapter.
						friendDinamicInfos = (List<FriendDinamicInfo>) msg
								.getData().get("broadlist");

						FreshData(msg.arg1);

						CommLoadingDialog.closeDialog();
						break;
					case REFRESH_MORE_DATA:
						List<FriendDinamicInfo> moreDinamicInfos = (List<FriendDinamicInfo>) msg
								.getData().get("broadlist");
						// An empty older page means the start of the feed was reached, so only a
						// toast is shown.
						if (moreDinamicInfos.size() > 0) {
							setMoreData(msg.arg1, moreDinamicInfos);
						} else {
							XiehouApplication.getInstance().showToast("没有更多广播");
						}
						break;
					case msg_animation:

						if (msg.obj != null
								&& msg.obj instanceof FriendDinamicInfo) {
							startAnimation((FriendDinamicInfo) msg.obj, true);
						}
						break;

					case MSG_START:
						if (friendDinamicInfos.size() > 0) {
							sqare_listview.setSelection(friendDinamicInfos
									.size() - 1);
						}
						break;
					case MSG_GUIDE_TIP:
						// Sizes the guide image to the screen width and the pinned area height
						// plus 85 dp, so it lines up over the pinned broadcasts; it is skipped if
						// the top view has since been hidden.
						if (broadcastTopView.getVisibility() == View.VISIBLE) {

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									screenWidth, broadcastTopView
											.getBroadHeight()
											+ Commtool.dip2px(
													SquareActivity.this, 85));
							guide_img1.setLayoutParams(layoutParams);

							guide_ll.setVisibility(View.VISIBLE);
						}
						break;
					// Posted 1000 ms after an @-me broadcast arrives while filter 4 is showing:
					// the stored counter is reset and other listeners are told to clear theirs.
					case 123:
						userconfigShareprefence.setIntConfig("broadcast_count", 0);
						Intent intent = new Intent("com.xiehou.broadcast.contact.clear");
						sendBroadcast(intent);
						setUnreadCount();
						break;
					// 大礼物
					case 1563:
						if (!mBigGiftInfos.isEmpty()) {
							isBigGiftRun = true;
							FriendDinamicInfo info = getGiftInfo();
							showBigGiftNext(info);
						} else {
							isBigGiftRun = false;
						}
						break;

					case CHECK_BROADCAST_MODE:
						// Copies the user's label attributes into preferences; the composer
						// re-reads its text colour even when no info came back.
						ChannelUsrLabelInfo channelUsrLabelInfo = (ChannelUsrLabelInfo) msg.obj;
						if (channelUsrLabelInfo != null) {
							userconfigShareprefence.setValue_int("broast_color",
									channelUsrLabelInfo.getColor());
							userconfigShareprefence.setValue_int("great_icon",
									channelUsrLabelInfo.getIcon());
							userconfigShareprefence.setValue_int("famous",
									channelUsrLabelInfo.getFamous());
							userconfigShareprefence.setValue_int("bigman",
									channelUsrLabelInfo.getBigman());
							userconfigShareprefence.setValue_int("newbie",
									channelUsrLabelInfo.getNewbie());
							userconfigShareprefence.setValue_int("abox",
									channelUsrLabelInfo.getAbox());
						}
						if (squarebottomview != null) {
							squarebottomview.setTextColor();
						}
						break;
					case MSG_SHOW_DIALOG:
						// 601 and 600 are balance errors handled by showAccountDialog; any other
						// code shows the server text.
						if (msg.arg2 == 601 || msg.arg2 == 600) {
							showAccountDialog(msg.arg2);
						} else {
							XiehouApplication.getInstance().showToast(
									String.valueOf(msg.obj));
						}
						CommLoadingDialog.closeDialog();
						break;

					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * Chooses the animation by gift type: 4 super gift, 6 ship, 7 rocket; other types start
	 * nothing.
	 */
	private void showBigGiftNext(FriendDinamicInfo info) {
		switch (info.getGiftType2()) {
		case 4: // 超级礼物
			showSuperGift(info);
			break;
		case 6: // 游轮
			showShipAnim(info);
			break;
		case 7: // 火箭
			showRocketAnim(info);
			break;
		default:
			break;
		}
	}

	/**
	 * type is the page value despatch placed in arg1 and is stored as the new filter. For filter
	 * 4, a page of 20 or more rows means more may follow: 20 rows sets hasMoreContact, 13 clears
	 * it.
	 */
	private void FreshData(int type) {
		broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
		broadcastAdapter.notifyDataSetChanged();
		current_type = type;

		switch (current_type) {
		case 1:
			title_tv.setText(broadcast_pop_type[0]);
			break;
		case 2:
			title_tv.setText(broadcast_pop_type[3]);
			break;
		case 3:
			title_tv.setText(broadcast_pop_type[2]);
			break;
		case 4:
			title_tv.setText(broadcast_pop_type[1]);
			hasMoreContact = friendDinamicInfos.size() >= 20 ? true : false;
			if (broadcastPopMenu.getContact_count() > 0) {
				broadcastPopMenu.clearContact_count();
			}

			break;
		default:
			break;
		}

		// Pinned broadcasts are only rechecked for filter 1, because despatch updates them only
		// when a page-1 refresh arrives.
		setUnread();
		if (current_type == 1) {
			setTop();
		}

		// The scroll to the last row is posted, not done directly, so it runs after the list has
		// processed the data change.
		handler.sendEmptyMessageDelayed(MSG_START, 200);
	}

	/**
	 * Same type-to-title mapping as FreshData, with unknown types falling back to the first title.
	 */
	private void setCurrentTitleText() {
		switch (current_type) {
		case 1:
			title_tv.setText(broadcast_pop_type[0]);
			break;
		case 2:
			title_tv.setText(broadcast_pop_type[3]);
			break;
		case 3:
			title_tv.setText(broadcast_pop_type[2]);
			break;
		case 4:
			title_tv.setText(broadcast_pop_type[1]);
			break;
		default:
			title_tv.setText(broadcast_pop_type[0]);
			break;
		}
	}

	// 更新置顶广播的图片
	public void updateMessageImage(FriendDinamicInfo friendDinamicInfo) {
		if (personal_top_dinamicInfo != null
				&& personal_top_dinamicInfo.getRandowId().equals(
						friendDinamicInfo.getRandowId())) {
			personal_top_dinamicInfo.setImage(friendDinamicInfo.getImage());
			personal_top_dinamicInfo.setImageBig(friendDinamicInfo
					.getImageBig());
			broadcastTopView.updatePersonalView(personal_top_dinamicInfo);
		}
	}

	/**
	 * Records the big image for cleanup, then looks for the row with the same randowId: first at
	 * the given position, else backwards from the end so the newest match wins. With an empty list
	 * only the pinned copy is checked; an out-of-range position throws inside the try and nothing
	 * is updated.
	 */
	public void updateMessageImage(FriendDinamicInfo friendDinamicInfo,
			int position) { // 更新列表中广播的图片

		tempImageList.add(friendDinamicInfo.getImageBig());

		if (friendDinamicInfos.size() == 0) {
			updateMessageImage(friendDinamicInfo);
		} else {

			try {
				if (friendDinamicInfos.get(position).getRandowId()
						.equals(friendDinamicInfo.getRandowId())) {
					friendDinamicInfos.get(position).setImage(
							friendDinamicInfo.getImage());
					friendDinamicInfos.get(position).setImageBig(
							friendDinamicInfo.getImageBig());
					broadcastAdapter.notifyDataSetChanged();
					updateMessageImage(friendDinamicInfo);
				} else {
					for (int i = friendDinamicInfos.size() - 1; i >= 0; i--) {
						if (friendDinamicInfos
								.get(i)
								.getRandowId()
								.equals(friendDinamicInfo.getRandowId())) {
							friendDinamicInfos.get(i).setImage(
									friendDinamicInfo.getImage());
							friendDinamicInfos.get(i).setImageBig(
									friendDinamicInfo.getImageBig());
							broadcastAdapter.notifyDataSetChanged();
							updateMessageImage(friendDinamicInfo);
							break;
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * state 0 means the send succeeded. If the row at position matches by randowId it is updated
	 * and the code continues to the success handling below; a match found by the backwards search
	 * returns right away, skipping that handling; with no match, only the handling below runs.
	 */
	public void updateMessageList(FriendDinamicInfo friendDinamicInfo,
			int position, int state) { // 更新广播的发送状态 (0:发送成功)
		squarebottomview.setImageStatus();

		try {
			if (friendDinamicInfos.get(position).getRandowId()
					.equals(friendDinamicInfo.getRandowId())) {
				friendDinamicInfos.get(position).setBroadcastState(state);
				broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
				broadcastAdapter.notifyDataSetChanged();
			} else {
				// 找到有相同randomID的最后的一个进行更新
				if (friendDinamicInfos.size() > 0) {
					for (int i = friendDinamicInfos.size() - 1; i >= 0; i--) {
						if (friendDinamicInfos
								.get(i)
								.getRandowId()
								.equals(friendDinamicInfo.getRandowId())) {
							friendDinamicInfos.get(i).setBroadcastState(state);
							broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
							broadcastAdapter.notifyDataSetChanged();
							return;
						}
					}
				}

			}
		} catch (Exception e) {

		}

		// The incoming entry gets the state, and its randowId is emptied so later lookups by
		// randowId no longer match it.
		friendDinamicInfo.setBroadcastState(state);
		friendDinamicInfo.setRandowId("");
		// A successful send with isSuper > 0 becomes the pinned personal broadcast: the top view
		// is redrawn, the edit box hidden and the light animation started at the sender's level.
		if (state == 0
				&& friendDinamicInfo.getIsSuper() > 0) {
			personal_top_dinamicInfo = friendDinamicInfo;
			setTopAdd();
			squarebottomview.setEditViewGone();
			broadcastTopView.startLightAnimation(personal_top_dinamicInfo
					.getUserLevelMax());
		}

		// A successful type-14 send hides the edit box and schedules its animation 1000 ms later
		// through msg_animation.
		if (state == 0
				&& friendDinamicInfo.getType() == 14) {

			squarebottomview.setEditViewGone();
			Message message = new Message();
			message.obj = friendDinamicInfo;
			message.what = msg_animation;
			handler.sendMessageDelayed(message, 1000);
		}

		// Once an image broadcast is sent, its path leaves tempImageList, so onDestroy will not
		// delete it.
		if (state == 0
				&& Commtool.stringValid(friendDinamicInfo.getImageBig())) {
			tempImageList.remove(friendDinamicInfo.getImageBig());
		}
	}

	/**
	 * Redraws the top view only when the pinned entries differ from the ones it holds, comparing
	 * first which are null and then getId. Example: view holds personal A and no system entry,
	 * fields hold A and system S: redraw; fields and view both hold A and S: no redraw.
	 */
	private void setTop() { // 刷新和点击进入时判断是否改变
		if (personal_top_dinamicInfo == null
				&& system_top_dinamicInfo == null) {
			broadcastTopView.setVisibility(View.GONE);
		} else {
			broadcastTopView.setVisibility(View.VISIBLE);
			if (broadcastTopView.personal_top_dinamicInfo == null
					&& broadcastTopView.system_top_dinamicInfo == null) {
				setTopDetail();
			} else {
				if (broadcastTopView.personal_top_dinamicInfo == null) {
					if (personal_top_dinamicInfo == null) {
						if (broadcastTopView.system_top_dinamicInfo == null) {
							if (system_top_dinamicInfo == null) {
							} else {
								setTopDetail();
							}
						} else {
							if (system_top_dinamicInfo == null) {
								setTopDetail();
							} else {
								if (system_top_dinamicInfo.getId() != broadcastTopView.system_top_dinamicInfo
										.getId()) {
									setTopDetail();
								}
							}
						}
					} else {
						setTopDetail();
					}
				} else {
					if (personal_top_dinamicInfo == null) {
						setTopDetail();
					} else {
						if (personal_top_dinamicInfo.getId() != broadcastTopView.personal_top_dinamicInfo
								.getId()) {
							setTopDetail();
						} else {
							if (broadcastTopView.system_top_dinamicInfo == null) {
								if (system_top_dinamicInfo == null) {
								} else {
									setTopDetail();
								}
							} else {
								if (system_top_dinamicInfo == null) {
									setTopDetail();
								} else {
									if (system_top_dinamicInfo.getId() != broadcastTopView.system_top_dinamicInfo
											.getId()) {
										setTopDetail();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the top view from both pinned fields, using the adapter's current head setting,
	 * then checks whether the guide should appear.
	 */
	private void setTopDetail() {
		broadcastTopView.setBroadcastInfo(personal_top_dinamicInfo,
				system_top_dinamicInfo, this, broadcastAdapter.isShowHead(),
				screenWidth);

		showGuideTip();
	}

	/**
	 * Unlike setTop, redraws unconditionally whenever a pinned entry exists, since a new broadcast
	 * has just replaced one.
	 */
	private void setTopAdd() { // 添加广播时进行判断
		if (personal_top_dinamicInfo == null
				&& system_top_dinamicInfo == null) {
			broadcastTopView.setVisibility(View.GONE);
		} else {
			broadcastTopView.setVisibility(View.VISIBLE);
			broadcastTopView.setBroadcastInfo(personal_top_dinamicInfo,
					system_top_dinamicInfo, this, broadcastAdapter.isShowHead(),
					screenWidth);
			showGuideTip();
		}
	}

	/**
	 * A pinned voice broadcast (type 16) from another user whose audio is not stored locally yet
	 * is marked unplayed (hasRead 1).
	 */
	private void judgetTopPersonisRead() {
		if (personal_top_dinamicInfo != null
				&& personal_top_dinamicInfo.getType() == 16) {
			if (!personal_top_dinamicInfo.getUid().equals(
					SharedPreEditor.getUserInfo(this, "Uid"))
					&& !voiceBroadcastOperation.isFileExit(personal_top_dinamicInfo
							.getSoundUrl())) {
				personal_top_dinamicInfo.setHasRead(1);
			}
		}
	}

	/**
	 * Results for a filter the user has since left are dropped. Older rows go in at the top and
	 * the selection moves to the last inserted row to keep the reading position: 15 older rows
	 * select index 14.
	 */
	private void setMoreData(int type,
			List<FriendDinamicInfo> moreFriendDinamicInfos) {
		if (type == current_type) {
			friendDinamicInfos.addAll(0, moreFriendDinamicInfos);
			broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
			broadcastAdapter.notifyDataSetChanged();
			sqare_listview.setSelection(moreFriendDinamicInfos.size() - 1);
		}
	}

	/**
	 * Filter 2 never shows the @ badge; the others show the pop menu's contact count when it is
	 * above zero.
	 */
	private void setUnread() {
		if (current_type == 2) {
			broadcast_unread_count_tv.setVisibility(View.GONE);
		} else {
			int unread_count = broadcastPopMenu.getContact_count();
			if (unread_count > 0) {
				broadcast_unread_count_tv.setVisibility(View.VISIBLE);
				broadcast_unread_count_tv.setText(String.valueOf(unread_count));
			} else {
				broadcast_unread_count_tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the loading indicator and requests the full list for a type with the stored Uid and
	 * loginCode; the reply arrives in despatch tagged REFRESH_DATA.
	 */
	private void getDataNow(int type, String uid) {
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		BroadcastOperation broadcastOperation = new BroadcastOperation(
				getApplicationContext(), this, REFRESH_DATA);
		broadcastOperation.getBroadcastList(type,
				SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
				SharedPreEditor.getUserInfo(getApplicationContext(),
						"loginCode"));
	}

	/**
	 * id is a row id to load before for filters 1 to 3 and a page number for filter 4; the reply
	 * arrives tagged REFRESH_MORE_DATA.
	 */
	private void getDataBefore(int type, String uid, int id) {
		BroadcastOperation broadcastOperation = new BroadcastOperation(
				getApplicationContext(), this, REFRESH_MORE_DATA);
		broadcastOperation.getBeforeBroadcastList(type, uid, id,
				SharedPreEditor.getUserInfo(getApplicationContext(),
						"loginCode"));
	}

	/**
	 * Shown once: the preference is cleared first, and the overlay appears 1000 ms later through
	 * MSG_GUIDE_TIP if the top view is still visible then.
	 */
	private void showGuideTip() {
		if (broadcastTopView.getVisibility() == View.VISIBLE) {
			if (broadcast_guide_tip) {
				userconfigShareprefence.setBooleanConfig("broadcast_guide_tip",
						false);
				handler.sendEmptyMessageDelayed(MSG_GUIDE_TIP, 1000);
			}
		}
	}

	@SuppressLint("NewApi")
	private void findWidget() {
		square_night = true;
		findTitleView();

		broadcastRecordVoiceView = (BroadcastRecordVoiceView2) findViewById(R.id.chat_record_voice_view);

		title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		guide_ll = (LinearLayout) findViewById(R.id.guide_ll);
		guide_img1 = (LinearLayout) findViewById(R.id.guide_img1);

		broadcast_unread_count_tv = (TextView) findViewById(R.id.broadcast_unread_count_tv);
		img_operation = (ImageView) findViewById(R.id.img_operation);

		sqare_listview = (ChatListView) findViewById(R.id.chatting_lv);

		broadcastTopView = (BroadcastTopView) findViewById(R.id.broadcast_top_view);

		img_to_bottom = (ImageView) findViewById(R.id.img_to_bottom);

		squarebottomview = (SquareBottomView2) findViewById(R.id.squarebottomview);
		// The composer receives the activity and screen size before the record view and resize
		// layout are linked to it.
		squarebottomview.setActivity(this, screenWidth, screenHeight);

		broadcastRecordVoiceView.setSquareBottomView(squarebottomview);

		operation_rl = (RelativeLayout) findViewById(R.id.operation_rl);

		square_tip_ll = (LinearLayout) findViewById(R.id.square_tip_ll);

		resizeLayout = (ResizeLinerLayout) findViewById(R.id.resizelayout);

		show_rl = (RelativeLayout) findViewById(R.id.show_rl);
		show_rl.setOnClickListener(this);

		operation_rl.setOnClickListener(this);
		img_to_bottom.setOnClickListener(this);

		sqare_listview.setOnScrollListener(this);
		squarebottomview.setResizeLinearLayout(resizeLayout, menuListener);

		square_tip_ll.setOnClickListener(this);

		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		guide_ll.setOnClickListener(this);

		title_left_tv.setText(from_message ? R.string.message : R.string.back);

		sqare_listview.setAdapter(broadcastAdapter);

		// Touching the list closes the keyboard, shows the bottom bar and folds every composer
		// panel back to its collapsed state; returning false lets the list still scroll and handle
		// taps.
		sqare_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Commtool.closeKeybord(SquareActivity.this,
						squarebottomview.broadcast_et);

				setBottomVisible(View.VISIBLE);

				squarebottomview.operation_gridview.setVisibility(View.GONE);
				squarebottomview.scrollface_operation.setVisibility(View.GONE);
				squarebottomview.img_broadcast_hide.setVisibility(View.GONE);
				squarebottomview.img_broadcast_more.setVisibility(View.VISIBLE);
				squarebottomview.face_operation_rl.setVisibility(View.GONE);

				squarebottomview.setBroadcast_type_llVisit(View.GONE);

				closeArcMenu();

				return false;
			}
		});

		// Pull-to-refresh reloads everything when the list is empty and otherwise asks for rows
		// older than the top one.
		sqare_listview.setonRefreshListener(new ChatListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (friendDinamicInfos.size() == 0) {
					getDataNow(current_type,
							SharedPreEditor.getUserInfo(SquareActivity.this,
									"Uid"));
				} else {

					// Filter 1 anchors on the first row that is not a super (pinned-style) row
					// within the first two: row 0 if normal, else row 1 if normal, else row min(2,
					// size-1). Example: size 1 with a super row uses row 0; rows 0 and 1 super in
					// a list of 5 uses row 2.
					int id = -1;
					if (current_type == 1) {
						if (friendDinamicInfos.get(0).getIsSuper() == 0) {
							id = Integer.parseInt(friendDinamicInfos.get(0).getId());
						} else {
							if (friendDinamicInfos.size() > 1
									&& friendDinamicInfos.get(1).getIsSuper() == 0) {
								id = Integer.parseInt(friendDinamicInfos.get(1).getId());
							} else {
								id = Integer.parseInt(friendDinamicInfos.get(
										Math.min(2, friendDinamicInfos.size() - 1)).getId());
							}
						}

						getDataBefore(
								current_type,
								SharedPreEditor.getUserInfo(SquareActivity.this,
										"Uid"), id);
					} else {
						if (current_type == 4) {
							if (hasMoreContact) {
								// Filter 4 pages by count, 20 rows per page: 40 loaded rows
								// request page 3.
								id = (friendDinamicInfos.size() / 20) + 1;
								getDataBefore(
										current_type,
										SharedPreEditor.getUserInfo(
												SquareActivity.this, "Uid"), id);
							} else {
								XiehouApplication.getInstance().showToast(
										"没有更多广播");
								// Nothing is requested, so the spinner has to be ended here rather
								// than by the handler.
								sqare_listview.onRefreshComplete();
							}
						} else {
							// Filters 2 and 3 anchor on the top row's id with no super-row
							// skipping.
							id = Integer.parseInt(friendDinamicInfos.get(0).getId());
							getDataBefore(
									current_type,
									SharedPreEditor.getUserInfo(
											SquareActivity.this, "Uid"), id);
						}
					}
				}
			}
		});

		// One-time startup tip: the preference is cleared as soon as it is shown.
		if (userconfigShareprefence.getBooleanConfig("broadcast_tip", false)) {
			userconfigShareprefence.setBooleanConfig("broadcast_tip", false);
			square_tip_ll.setVisibility(View.VISIBLE);
		}

		mDanmakuView = (DanmakuView) findViewById(R.id.dmview);
	}

	public void send() {
		squarebottomview.send();
	}

	@Override
	public void deleteFaceImage() {
		squarebottomview.deleteFaceImage();
	}

	@Override
	public void setFace(int nameId, int decodeId) {
		squarebottomview.setFace(nameId, decodeId);
	}

	@Override
	public void setFaceContent(String str) {
		squarebottomview.setFaceContent(str);
	}

	/**
	 * Hides the jump button and selects the last row the adapter holds, if any.
	 */
	public void scroToBottom() {
		img_to_bottom.setVisibility(View.GONE);
		if (broadcastAdapter.getFriendDinamicInfos().size() > 0) {
			sqare_listview.setSelection(broadcastAdapter.getFriendDinamicInfos()
					.size() - 1);
		}
	}

	/**
	 * Own broadcasts appear right away only under filters 1 and 3, matching where pushed own
	 * broadcasts are listed.
	 */
	public void addMyBroadcast(FriendDinamicInfo friendDinamicInfo) { // 添加自己发的广播
		if (current_type == 1 || current_type == 3) {
			friendDinamicInfos.add(friendDinamicInfo);
			broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
			broadcastAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gift types 1 and 2 need a non-empty gif name and reuse one overlay view each, added to
	 * show_rl on first use. Type 3 plays in the top view. Types 4, 6 and 7 are queued, and
	 * playback starts only when no big gift is running; the entry dequeued is the queue head,
	 * which is the new one only if the queue was empty.
	 */
	private void showGiftAnimation(FriendDinamicInfo friendDinamicInfo,
			String gifName, int giftType) {
		switch (giftType) {
		case 1:
			if (Commtool.stringValid(gifName)) {
				XiehouApplication.getInstance().setAnimaiotn_show(true);
				if (animationGiftView == null) {
					animationGiftView = new AnimationGiftView(this);
					show_rl.addView(animationGiftView);
				}
				animationGiftView.reSetView(friendDinamicInfo, gifName);
			}
			break;
		case 2:
			if (Commtool.stringValid(gifName)) {
				XiehouApplication.getInstance().setAnimaiotn_show(true);
				if (animationGiftView2 == null) {
					animationGiftView2 = new AnimationGiftView2(this,
							screenWidth, screenHeight);
					show_rl.addView(animationGiftView2);
				}
				animationGiftView2.reSetView(friendDinamicInfo, gifName);
			}
			break;
		case 3:// 星玉
			broadcastTopView.showStarGift(friendDinamicInfo);
			break;
		case 4: // 超级礼物
		{
			mBigGiftInfos.add(friendDinamicInfo);
			if (!isBigGiftRun) {
				FriendDinamicInfo info = getGiftInfo();
				showSuperGift(info);
			}

		}
			break;

		case 6: // 游轮
			mBigGiftInfos.add(friendDinamicInfo);
			if (!isBigGiftRun) {
				FriendDinamicInfo info = getGiftInfo();
				showShipAnim(info);
			}
			break;

		case 7: // 火箭
		{
			// Rocket entries get this fixed icon before being queued, whatever icon they arrived
			// with.
			String url = "http://cdn.example/channel/gift/gif/80041_02.png";
			friendDinamicInfo.setGiftIcon(url);
			friendDinamicInfo.setGiftIcon(url);
			mBigGiftInfos.add(friendDinamicInfo);
			if (!isBigGiftRun) {
				FriendDinamicInfo info = getGiftInfo();
				showRocketAnim(info);
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * The ship view fills show_rl, is created once and stays attached between plays; setImpl(this)
	 * routes its end to showEnd.
	 */
	private void showShipAnim(FriendDinamicInfo info) {
		isBigGiftRun = true;
		if (shipWaveAnimView == null) {
			shipWaveAnimView = new ShipWaveAnimView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			show_rl.addView(shipWaveAnimView, params);
		}

		if (!shipWaveAnimView.isBitmapInit()) {
			shipWaveAnimView.initBitmap();
		}

		shipWaveAnimView.setImpl(this);
		shipWaveAnimView.setGiftContent(info);
	}

	/**
	 * The rocket view is created, sized and its bitmaps loaded on first use; showEnd removes it,
	 * so the next rocket rebuilds it.
	 */
	private void showRocketAnim(FriendDinamicInfo info) {
		isBigGiftRun = true;
		if (rocketView == null) {
			rocketView = new ChannelGiftRocketView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			show_rl.addView(rocketView, params);
		}
		if (!rocketView.isInit()) {
			rocketView.init(screenWidth, screenHeight);
		}
		if (!rocketView.isBitmapInit()) {
			rocketView.initBitmap();
		}
		rocketView.setImpl(this);
		rocketView.setGiftValue(info);
	}

	/**
	 * Takes the queue head; an empty queue throws inside remove, which is caught, so null is
	 * returned.
	 */
	private synchronized FriendDinamicInfo getGiftInfo() {
		FriendDinamicInfo info = null;
		try {
			info = mBigGiftInfos.remove(0);
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * The big-image field carries a ';'-separated car effect: the first part must be "1" and there
	 * must be exactly four parts; part two picks the car view ("1" or "2") and parts three and
	 * four go to reSetView. Example "1;2;a;b" plays AnimationCar1View with "a" and "b". Nothing
	 * runs while another animation shows or the screen is not entered.
	 */
	private void showAutoAnimation(FriendDinamicInfo friendDinamicInfo) {
		String images = friendDinamicInfo.getImageBig();
		if (!XiehouApplication.getInstance().isAnimaiotn_show() && enter) {
			if (Commtool.stringValid(images)) {
				String[] strings = images.split(";");
				if (strings[0].equals("1")) {
					if (strings.length == 4) {
						XiehouApplication.getInstance()
								.setAnimaiotn_show(true);
						if (strings[1].equals("1")) {
							if (animationCarView == null) {
								animationCarView = new AnimationCarView(this,
										screenWidth, screenHeight);
								// The car view is attached only if it initialised; a failed view
								// is still kept and reused.
								if (animationCarView.isInit()) {
									show_rl.addView(animationCarView);
								}
							}
							animationCarView
									.setAvatarAndTip(friendDinamicInfo);
							animationCarView.reSetView(strings[2], strings[3]);
						} else if (strings[1].equals("2")) {
							if (animationCar1View == null) {
								animationCar1View = new AnimationCar1View(this,
										screenWidth, screenHeight);
								if (animationCar1View.isInit()) {
									show_rl.addView(animationCar1View);
								}
							}
							animationCar1View
									.setAvatarAndTip(friendDinamicInfo);
							animationCar1View
									.reSetView(strings[2], strings[3]);
						}
					}
				}
			}
		}
	}

	@Override
	public void onReceive(Intent intent) {
		FriendDinamicInfo friendDinamicInfo = null;
		if (intent.getAction().equals("cn.elderen.client.client.SHOWMESSAGE")) {
			NotificationIQ notificationIQ = (NotificationIQ) intent
					.getExtras().get("notificationEntity");
			String body = notificationIQ.getBody();
			System.out.println(body);

			if (Commtool.stringValid(body)) {
				friendDinamicInfo = notificationIQ
						.unshelFriendDinamicInfo(body);

				// 如果从推送过来的消息不属于广场相关的不予以执行
				if (isMyBroadcastType(friendDinamicInfo)) {
					int id = friendDinamicInfo.getType();
					// 如果是系统广播之类
					if (id == 1 || id == 2 || id == 4 || id == 3 || id == 5) {

						// 系统置顶
						if (friendDinamicInfo.getIsSuper() > 0) {
							system_top_dinamicInfo = friendDinamicInfo;
							setTopAdd();
						}

						if (current_type == 1 || current_type == 2) {
							friendDinamicInfos.add(friendDinamicInfo);
							broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
							broadcastAdapter.notifyDataSetChanged();
							setUnread();
						}

						if (id == 5) {
							showAutoAnimation(friendDinamicInfo);
						} else {
							showGiftAnimation(friendDinamicInfo,
									friendDinamicInfo.getGiftIcon(),
									friendDinamicInfo.getGiftType2());
						}

					} else {
						// A voice broadcast counts as played (0) when its audio is already stored,
						// otherwise as unplayed (1).
						if (friendDinamicInfo.getType() == 16) { // 声音
							if (voiceBroadcastOperation
									.isFileExit(friendDinamicInfo.getSoundUrl())) {
								friendDinamicInfo.setHasRead(0);
							} else {
								friendDinamicInfo.setHasRead(1);
							}
						}

						// Gift-animation broadcasts choose the effect from the giftAnimation field
						// rather than giftType2.
						if (friendDinamicInfo.getType() == 17) { // 礼物动画

							showGiftAnimation(friendDinamicInfo,
									friendDinamicInfo.getGiftIcon(),
									friendDinamicInfo.getGiftAnimation());
						}

						// 弹幕
						if (friendDinamicInfo.getType() == 18) {
							showDanmuAnimation(friendDinamicInfo);
						}

						// 致Top等级的广播
						if (friendDinamicInfo.getIsSuper() > 0) {
							personal_top_dinamicInfo = friendDinamicInfo;
							judgetTopPersonisRead();
							setTopAdd();
							broadcastTopView.startLightAnimation(personal_top_dinamicInfo
									.getUserLevelMax());
						}

						if (id == 14) {
							Message message = new Message();
							message.obj = friendDinamicInfo;
							message.what = msg_animation;
							handler.sendMessageDelayed(message, 1000);
						}

						if (id == 20) {
							personal_top_dinamicInfo = friendDinamicInfo;
							judgetTopPersonisRead();
							setTopAdd();
							broadcastTopView.startLightAnimation(personal_top_dinamicInfo
									.getUserLevelMax());
						}

						// 自己发的广播
						if (friendDinamicInfo.getUid() != null
								&& friendDinamicInfo.getUid().equals(SharedPreEditor
								.getUserInfo(getApplicationContext(), "Uid"))) {
							if (current_type == 1 || current_type == 3) {
								if (friendDinamicInfo.getType() != 18) {
									friendDinamicInfos.add(friendDinamicInfo);
									broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
									broadcastAdapter.notifyDataSetChanged();
								}
							}
						} else if (Commtool.stringValid(friendDinamicInfo
								.getUids())
								&& isContactMe(friendDinamicInfo.getUids())) {
							// @我的广播
							if (current_type == 1 || current_type == 4) {
								friendDinamicInfos.add(friendDinamicInfo);
								broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
								broadcastAdapter.notifyDataSetChanged();
								// 一起显示在所有中
								if (current_type == 1) {
									broadcastPopMenu.setContact_count();
									setUnread();
								} else {
									handler.sendEmptyMessageDelayed(123,
											1000);
								}

							} else {
								// 只提示未读数
								broadcastPopMenu.setContact_count();
								setUnread();
							}

						} else {
							// 其他人的广播
							if (current_type == 1) {
								friendDinamicInfos.add(friendDinamicInfo);
								broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
								broadcastAdapter.notifyDataSetChanged();
							}
						}

					}
				}
			}
		} else if (intent.getAction().equals("com.xiehou.broadcast.show_animation")) {

			// Animations requested by other components play without sound, unlike pushed type-14
			// ones.
			if (intent.getExtras() != null
					&& intent.getExtras().get("friendDinamicInfo") != null) {
				friendDinamicInfo = (FriendDinamicInfo) intent.getExtras()
						.get("friendDinamicInfo");
				startAnimation(friendDinamicInfo, false);
			}
		} else if ("cn.elderen.client.client.SEND_SHOW_MESSAGE".equals(intent
								.getAction())) {

						// A sent-message event refreshes the user's label info through
						// checkSendbroadcast.
						checkSendbroadcast(1);

		} else if (intent.getAction().equals("com.xiehou.action.unread_notification")) {
			// 从新消息进入时更新未读数
			if (from_message) {
				setUnreadCount();
			}
		} else if (intent.getAction().equals(
				"android.net.conn.CONNECTIVITY_CHANGE")) {
			// 网络切换提示
			showNetworkDialog();
		} else if (intent.getAction().equals(
				"com.xiehou.action.broadcast_mode")) {

			// The head-mode change is read again from preferences and passed to the adapter, which
			// redraws on its next data change.
			showHead = userconfigShareprefence.getBooleanConfig(
					"auto_load_head", true);

			// When auto-loading is off, heads load only off mobile data.
			if (showHead) {
				broadcastAdapter.setShowHead(showHead);
			} else {
				broadcastAdapter.setShowHead(!Commtool.getNetworkType(
						getApplicationContext()).contains("数据网络"));
			}

		} else if (intent.getAction().equals(
				"cn.elderen.client.CONNECT_NETWORK")) {
			title_tv.setText("连接中...");
			img_operation.setVisibility(View.GONE);
			progress_title.setVisibility(View.VISIBLE);
		} else if (intent.getAction().equals(
				"cn.elderen.client.DISCONNECT_NETWORK")) {
			title_tv.setText("无网络");
			progress_title.setVisibility(View.GONE);
			img_operation.setVisibility(View.GONE);
		} else if (intent.getAction().equals(
				"cn.elderen.client.CONNECT_SUCCESS")) {
			setCurrentTitleText();
			progress_title.setVisibility(View.GONE);
			img_operation.setVisibility(View.VISIBLE);
		} else if (intent.getAction().equals(
				"cn.elderen.client.RECONNECTION")) {
			title_tv.setText("连接中...");
			img_operation.setVisibility(View.GONE);
			progress_title.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The danmaku view is made visible and initialised with the screen width on first use; each
	 * item is then added to its running display.
	 */
	private void showDanmuAnimation(FriendDinamicInfo info) {
		mDanmakuView.setVisibility(View.VISIBLE);
		if (!mDanmakuView.isInit()) {
			mDanmakuView.init(screenWidth);
		}
		mDanmakuView.addItem(info);
	}

	/**
	 * uids holds entries separated by "^@#", each made of two parts joined by "^#"; the second
	 * part is compared with the stored Uid and the loop stops at the first match. Example
	 * "a^#100^@#b^#200" with Uid 200 returns true; entries without exactly two parts are skipped.
	 */
	public boolean isContactMe(String uids) {
		String[] users = uids.split("\\^@#");

		String[] userArr;

		boolean contact_me = false;

		for (int i = 0; i < users.length && !contact_me; i++) {
			userArr = users[i].split("\\^#");
			if (userArr.length == 2) {
				if (userArr[1].equals(SharedPreEditor.getUserInfo(this, "Uid"))) {
					contact_me = true;
				}
			}
		}

		return contact_me;
	}

	/**
	 * Accepts types 1 to 5, 10 to 18 and 20; every other type is dropped by onReceive.
	 */
	private boolean isMyBroadcastType(FriendDinamicInfo friendDinamicInfo) {
		int type = friendDinamicInfo.getType();
		return type == 1 || type == 2 || type == 3 || type == 4 || type == 5
				|| type == 10 || type == 11 || type == 12 || type == 13
				|| type == 14 || type == 15 || type == 16 || type == 17
				|| type == 18 || type == 20;
	}

	/**
	 * Gif codes 1611 to 1615 each pick an overlay view created on first use; any other code
	 * neither plays nor marks the animation flag busy. The sound flag is passed to the view.
	 */
	private void startAnimation(FriendDinamicInfo friendDinamicInfo,
			boolean makeSound) {
		if (!XiehouApplication.getInstance().isAnimaiotn_show() && enter) {
			if (friendDinamicInfo != null) {
				switch (friendDinamicInfo.getGifCode()) {
				case 1611:
					XiehouApplication.getInstance().setAnimaiotn_show(true);
					if (animationFestivalView == null) {
						animationFestivalView = new AnimationFestivalView(this,
								screenWidth, screenHeight);
						show_rl.addView(animationFestivalView);
					}
					animationFestivalView.reSetView(makeSound);
					break;
				case 1612:
					XiehouApplication.getInstance().setAnimaiotn_show(true);
					if (animationLoveyouView == null) {
						animationLoveyouView = new AnimationLoveyouView(this,
								screenWidth, screenHeight);
						show_rl.addView(animationLoveyouView);
					}
					animationLoveyouView.reSetView(
							friendDinamicInfo.getGifHead(), makeSound);
					break;
				case 1613:
					XiehouApplication.getInstance().setAnimaiotn_show(true);
					if (animationBirthdayView == null) {
						animationBirthdayView = new AnimationBirthdayView(this,
								screenWidth, screenHeight);
						show_rl.addView(animationBirthdayView);
					}
					animationBirthdayView.reSetView(friendDinamicInfo
							.getGifName(), makeSound);
					break;
				case 1614:
					XiehouApplication.getInstance().setAnimaiotn_show(true);
					if (animationHitView == null) {
						animationHitView = new AnimationHitView(this,
								screenWidth, screenHeight);
						show_rl.addView(animationHitView);
					}
					animationHitView.setVisibility(View.VISIBLE);
					animationHitView.reSetView(friendDinamicInfo.getGifHead(),
							makeSound);
					break;
				case 1615:
					XiehouApplication.getInstance().setAnimaiotn_show(true);
					if (animationKickView == null) {
						animationKickView = new AnimationKickView(this,
								screenWidth, screenHeight);
						show_rl.addView(animationKickView);
					}
					animationKickView.setVisibility(View.VISIBLE);
					animationKickView.reSetView(friendDinamicInfo.getGifHead(),
							makeSound);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Offers the four actions in broadcast_operation; the click handler is rebuilt each time so it
	 * refers to this entry.
	 */
	public void showOperationDialog(
			final FriendDinamicInfo friendDinamicInfo) {
		if (commListviewDialog == null) {
			commListviewDialog = new CommListviewDialog(this);
		}
		commListviewDialog.showDialogList(broadcast_operation,
				R.string.operation);
		commListviewDialog.setOnitemClick(getOnItemClick(friendDinamicInfo));
	}

	public void showPictureDialog() {
		if (commListviewDialog == null) {
			commListviewDialog = new CommListviewDialog(this);
		}
		commListviewDialog.showDialogList(getResources().getStringArray(
				R.array.add_photo_type), R.string.add_photo);
		commListviewDialog.setOnitemClick(pictureClickListener);
	}

	public void choosePic() {
		mImgHandler.chooseFromPic();
	}

	public void chooseCamera() {
		mImgHandler.chooseFromPhoto();
	}

	/**
	 * Item id 0 picks from the gallery and 1 takes a photo; the result comes back through
	 * onActivityResult.
	 */
	AdapterView.OnItemClickListener pictureClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			commListviewDialog.dismiss();
			if (id >= 0) {
				int index = (int) id;
				if (index == 0) {
					choosePic();
				} else if (index == 1) {
					chooseCamera();
				}
			}
		}
	};

	/**
	 * Index 0 opens the own profile when the author is this user and otherwise another user's
	 * profile; 1 adds the author to the @ list; 2 opens the gift screen for the author; 3 asks to
	 * confirm a report.
	 */
	private AdapterView.OnItemClickListener getOnItemClick(
			final FriendDinamicInfo friendDinamicInfo) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				commListviewDialog.dismiss();
				if (id >= 0) {
					int index = (int) id;
					if (index == 0) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(friendDinamicInfo.getUid());
						userInfo.setName(friendDinamicInfo.getName());
						userInfo.setHead(friendDinamicInfo.getHead());

						if (userInfo.getUid().equals(SharedPreEditor.getUserInfo(
								SquareActivity.this, "Uid"))) {
							Intent itIntent = new Intent(SquareActivity.this,
									UserInfoSelfActivity.class);
							startActivity(itIntent);
						} else {
							Intent itIntent = new Intent(SquareActivity.this,
									UserInfoOtherActivity.class);
							itIntent.putExtra("userInfo", userInfo);
							itIntent.putExtra("greet_from", 2);
							startActivity(itIntent);
						}
					} else if (index == 1) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(friendDinamicInfo.getUid());
						userInfo.setName(friendDinamicInfo.getName());
						userInfo.setHead(friendDinamicInfo.getHead());
						addContacts(userInfo);

					} else if (index == 2) {
						Intent it = new Intent(SquareActivity.this,
								GiftSendActivity.class);
						it.putExtra("uid", friendDinamicInfo.getUid());
						it.putExtra("name", friendDinamicInfo.getName());
						it.putExtra("dis", "");
						it.putExtra("head", friendDinamicInfo.getHead());
						it.putExtra("other_msg", false);
						startActivity(it);
					} else if (index == 3) {
						showSquareReportDialog("确定要举报该广播吗？", "举报广播",
								getReportClickListener(friendDinamicInfo));
					}
				}
			}
		};
	}

	private void showSquareReportDialog(String str, String title,
			OnClickListener onClickListener) {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm2(onClickListener, str, null, "取消", "确定",
				title);
	}

	/**
	 * On confirm, reports the entry with category 5 and its id as text; the reply returns through
	 * despatch as BROADCAST_MODE.
	 */
	private OnClickListener getReportClickListener(
			final FriendDinamicInfo friendDinamicInfo) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commDialog != null) {
					commDialog.dismiss();
				}
				CommLoadingDialog.showDialog(SquareActivity.this,
						"正在操作,请稍后...", R.string.loading_data);
				ReportOperation reportOperation = new ReportOperation(
						getApplicationContext(), SquareActivity.this,
						BROADCAST_MODE);
				reportOperation.reportBroadcast(SharedPreEditor.getUserInfo(
						SquareActivity.this, "Uid"), SharedPreEditor
						.getUserInfo(SquareActivity.this, "loginCode"),
						friendDinamicInfo.getUid(), 5, friendDinamicInfo
								.getId()
								+ "", friendDinamicInfo.getBody(), null);
			}
		};
	}

	/**
	 * The composer's @ list is rebuilt first so the limit and the duplicate check see current
	 * content; at most 5 users, with duplicates rejected by uid.
	 */
	public void addContacts(UserInfo userInfo) {
		squarebottomview.buidUserinfos();
		int size = squarebottomview.userInfos.size();
		if (size < 5) {
			for (int i = 0; i < size; i++) {
				if (squarebottomview.userInfos.get(i).getUid()
						.equals(userInfo.getUid())) {
					XiehouApplication.getInstance().showToast("已@了该用户");
					return;
				}
			}

			List<UserInfo> list = new ArrayList<UserInfo>();
			list.add(userInfo);
			squarebottomview.addContact(list, null);

		} else {
			XiehouApplication.getInstance().showToast("最多只能@5个人");
		}
	}

	@Override
	public void sendOperation() {
		send();
	}

	/**
	 * Clears the loading flag, the title spinner and the loading dialog together.
	 */
	@Override
	public void setUnloading() {
		if (loading) {
			loading = false;
		}
		progress_title.setVisibility(View.GONE);
		CommLoadingDialog.closeDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1307 returns the users picked for @: they go into the composer, its panels
		// fold and the keyboard opens on the input.
		if (resultCode == 1307) {
			if (data.getExtras() != null
					&& data.getExtras().get("userInfos") != null) {
				String code = data.getExtras().getString("code");
				@SuppressWarnings("unchecked")
				List<UserInfo> userInfos = (List<UserInfo>) data.getExtras()
						.get("userInfos");

				squarebottomview.addContact(userInfos, code);
				squarebottomview.face_operation_rl.setVisibility(View.GONE);
				squarebottomview.img_broadcast_hide.setVisibility(View.GONE);
				squarebottomview.img_broadcast_more.setVisibility(View.VISIBLE);
				Commtool.openKeybord(this, squarebottomview.broadcast_et);
			}
		} else {
			int rt = mImgHandler.activityResult(requestCode, resultCode, data);

			// Other results go through the image handler: 2 means the picture is too small, 11
			// means a compressed thumbnail is ready to attach.
			if (rt == 2) {
				XiehouApplication.getInstance().showToast("图片太小，无法上传");

			} else if (rt == 11) {
				File f = new File(mImgHandler.getUploadCompressThumbnailImgPath());
				if (f.exists()) {

					Bitmap bitmap = FileUtil.getImage(f.getAbsolutePath());
					if (bitmap != null) {
						/* 选择图片成功 */
						squarebottomview.face_operation_rl.setVisibility(View.GONE);
						squarebottomview.img_broadcast_hide.setVisibility(View.GONE);
						squarebottomview.img_broadcast_more.setVisibility(View.VISIBLE);

						// Always-scroll transcript mode keeps the list pinned to the bottom as
						// rows arrive after the image is attached.
						sqare_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

						scroToBottom();
						Commtool.openKeybord(this, squarebottomview.broadcast_et);
						squarebottomview.setImage(bitmap, mImgHandler
								.getUploadCompressThumbnailImgPath());
					} else {
						// An unreadable thumbnail file is deleted so it is not picked up again.
						XiehouApplication.getInstance().showToast("选择照片出错");
						f.delete();
					}

				} else if (rt == 5 || rt == 10 || rt == 12 || rt == 4) {
					XiehouApplication.getInstance().showToast(
							"图片操作出错" + rt);
				}
			}
		}
	}

	public void contactPerson(FriendDinamicInfo friendDinamicInfo) {

	}

	@Override
	public void sendErrorInfo(FriendDinamicInfo errorBroadcast, int errorType,
			String errorMessage, int countType, int time, int beanId) {

	}

	@Override
	public void despatchCount(int great_icon, int famous, Object tick,
			Object current_tick) {
		// Only the icon value from this callback is kept.
		userconfigShareprefence.setValue_int("great_icon", great_icon);
	}

	/**
	 * Tapping a voice row marks it played, also marking the pinned copy when it shares the sound
	 * URL. If audio is playing it is stopped and its playing flag cleared (position < 0 means the
	 * pinned entry); the tapped row then starts unless it is the one that was playing, which makes
	 * a second tap stop it.
	 */
	public void soundOperation(int position, FriendDinamicInfo friendDinamicInfo) {
		try {
			if (friendDinamicInfo.getHasRead() > 0) {
				friendDinamicInfos.get(position).setHasRead(0);
				broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);

				if (personal_top_dinamicInfo != null
						&& personal_top_dinamicInfo.getType() == 16
						&& personal_top_dinamicInfo.getSoundUrl().equals(
								friendDinamicInfo.getSoundUrl())) {
					personal_top_dinamicInfo.setHasRead(0);
					setTopDetail();
				}

			}

			if (voiceBroadcastOperation.isPlaying()) {
				voiceBroadcastOperation.stopPlay();

				if (voiceBroadcastOperation.getMyPosition() < 0) {
					if (personal_top_dinamicInfo != null
							&& personal_top_dinamicInfo.getType() == 16) {
						personal_top_dinamicInfo.setPlaying(0);
						setTopDetail();
					}
				} else {
					friendDinamicInfos.get(voiceBroadcastOperation
							.getMyPosition()).setPlaying(0);
				}
				if (position != voiceBroadcastOperation.getMyPosition()) {
					playVoice(position, friendDinamicInfo, true);
				}

			} else {
				playVoice(position, friendDinamicInfo, true);
			}
			broadcastAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			System.out.println("---" + Commtool.getErrorStack(e, -1));
		}
	}

	/**
	 * Marks as played the type-16 rows among the last 8 whose sound URL matches the pinned one.
	 * Example: 20 rows scans indices 19 down to 12; fewer than 8 rows scans them all.
	 */
	public void updateSound() {
		try {
			int dd = 0;
			boolean keepFind = true;
			int size = friendDinamicInfos.size();
			if (size - 8 >= 0) {
				dd = size - 8;
			}
			for (int i = size; i > dd && keepFind; i--) {
				FriendDinamicInfo friendDinamicInfo = friendDinamicInfos
						.get(i - 1);
				if (friendDinamicInfo.getType() == 16
						&& friendDinamicInfo.getSoundUrl().equals(
								personal_top_dinamicInfo.getSoundUrl())) {
					friendDinamicInfos.get(i - 1).setHasRead(0);
					broadcastAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Tapping the pinned voice: marks it played in the list too, then toggles. If the pinned entry
	 * itself was playing it just stops; if a list row was playing, that row stops and the pinned
	 * entry starts; if nothing played it starts.
	 */
	public void soundOperationTop() {
		if (personal_top_dinamicInfo != null
				&& personal_top_dinamicInfo.getType() == 16) {
			try {
				if (personal_top_dinamicInfo.getHasRead() > 0) {
					personal_top_dinamicInfo.setHasRead(0);
					updateSound();
				}

				if (voiceBroadcastOperation.isPlaying()) {
					voiceBroadcastOperation.stopPlay();

					if (voiceBroadcastOperation.getMyPosition() < 0) {
						personal_top_dinamicInfo.setPlaying(0);
						setTopDetail();
					} else {
						int dd = voiceBroadcastOperation.getMyPosition();
						personal_top_dinamicInfo.setPlaying(1);
						setTopDetail();
						playVoice(-1, personal_top_dinamicInfo, true);
						friendDinamicInfos.get(dd).setPlaying(0);
						broadcastAdapter.notifyDataSetChanged();
					}
				} else {
					playVoice(-1, personal_top_dinamicInfo, true);
				}
			} catch (Exception e) {
				System.out.println("------" + Commtool.getErrorStack(e, -1));
			}
		}
	}

	/**
	 * Counts the click, then records position so callbacks know which row is active. Stored audio
	 * marks the row (or the pinned entry for negative positions) as playing and starts playback;
	 * missing audio is downloaded only when makeLoad is true, and decode later calls back with
	 * makeLoad false.
	 */
	private void playVoice(int position,
			FriendDinamicInfo friendDinamicInfo, boolean makeLoad) {
		userconfigShareprefence.addOneClick(
				ClickAnalysisConfigs.PAGE_MESSAGE_BROADCAST_VOICE, 0);
		try {
			voiceBroadcastOperation.setMyPosition(position);

			if (voiceBroadcastOperation.isFileExit(friendDinamicInfo
					.getSoundUrl())) {
				if (position >= 0) {

					friendDinamicInfos.get(position).setPlaying(1);
					broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
					broadcastAdapter.notifyDataSetChanged();
				} else {
					if (personal_top_dinamicInfo != null
							&& personal_top_dinamicInfo.getType() == 16) {
						personal_top_dinamicInfo.setPlaying(1);
						setTopDetail();
					}
				}
				voiceBroadcastOperation.playUrl(
						friendDinamicInfo.getSoundUrl(), position);

			} else {
				if (makeLoad) {
					voiceBroadcastOperation.downLoadFile(
							friendDinamicInfo.getSoundUrl(), position);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Callback given to the composer's resize layout; false means the panel was closed.
	 */
	public interface MenuListener {
		public void operationBack(boolean hide);
	}

	MenuListener menuListener = new MenuListener() {
		@Override
		public void operationBack(boolean open) {
			if (!open) {
				closeArcMenu();
			}
		}

	};

	/**
	 * Playback callback with a row position: plays it only if nothing else is playing, with -1
	 * meaning the pinned voice and other out-of-range positions ignored; makeLoad is false, so no
	 * further download is started.
	 */
	@Override
	public void decode(int position) {
		if (voiceBroadcastOperation != null
				&& !voiceBroadcastOperation.isPlaying()) {
			if (position < 0) {
				if (personal_top_dinamicInfo != null
						&& personal_top_dinamicInfo.getType() == 16) {
					playVoice(position, personal_top_dinamicInfo, false);
				}
			} else {
				if (position < friendDinamicInfos.size()) {
					playVoice(position, friendDinamicInfos.get(position), false);
				}
			}
		}
	}

	@Override
	public void handleMediaError(String eror, int position) {

	}

	/**
	 * Clears the finished entry's playing flag and, 150 ms later, plays the completion sound via
	 * message 302; only positions below the list size are handled, which includes the negative
	 * pinned case.
	 */
	@Override
	public void playEnd(int position) {
		try {
			if (position < friendDinamicInfos.size()) {
				if (position < 0) {
					if (personal_top_dinamicInfo != null
							&& personal_top_dinamicInfo.getType() == 16) {
						personal_top_dinamicInfo.setPlaying(0);
						setTopDetail();
					}
				} else {
					friendDinamicInfos.get(position).setPlaying(0);
					broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
					broadcastAdapter.notifyDataSetChanged();
				}

				handler.sendEmptyMessageDelayed(302, 150);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the error and clears the playing flag of the row or, for negative positions, of the
	 * pinned entry.
	 */
	@Override
	public void playError(String error, int position) {
		XiehouApplication.getInstance().showToast(error);
		try {
			if (position < 0) {
				if (personal_top_dinamicInfo != null
						&& personal_top_dinamicInfo.getType() == 16) {
					personal_top_dinamicInfo.setPlaying(0);
					setTopDetail();
				}
			} else {
				friendDinamicInfos.get(position).setPlaying(0);
				broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
				broadcastAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void recordError(String eror, int position) {
	}

	/**
	 * 601 reports a low bean balance and 600 a low diamond balance, both offering to recharge;
	 * other codes are ignored.
	 */
	@Override
	public void showAccountDialog(int type) {
		if (type == 601 || type == 600) {
			if (beanDialog == null) {
				beanDialog = new CommDialog(this);
			}
			beanDialog.showAccountDialog(onClickListener, type == 601 ? "你的魔豆余额不足，是否充值？"
					: "你的钻石余额不足，是否充值？", "确定", type == 601 ? "魔豆余额不足"
					: "钻石余额不足");
		}
	}

	/**
	 * A negative bean value offers paying with diamonds only; otherwise beans plus diamonds.
	 * Example: bean 30, diamond 2 names 30 beans and 2 diamonds.
	 */
	@Override
	public void showBeanDialog(int diamond, int bean,
			OnClickListener onClickListener) {
		if (beanDialog == null) {
			beanDialog = new CommDialog(this);
		}

		StringBuffer stringBuffer = new StringBuffer();
		if (bean < 0) {
			stringBuffer.append("你的魔豆余额不足，是否使用");
			stringBuffer.append(diamond);
			stringBuffer.append("钻石进行支付？");
		} else {
			stringBuffer.append("你的魔豆余额不足，是否使用");
			stringBuffer.append(bean);
			stringBuffer.append("魔豆+");
			stringBuffer.append(diamond);
			stringBuffer.append("钻石进行支付？");
		}

		beanDialog.showAccountDialog(onClickListener, stringBuffer.toString(),
				"确定", "魔豆余额不足");
	}

	/**
	 * Confirm button of the balance dialogs: closes the dialog and opens the recharge screen.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (beanDialog != null) {
				beanDialog.dismiss();
			}
			Intent itIntent = new Intent(SquareActivity.this,
					RechargeMainActivity.class);
			startActivity(itIntent);
		}
	};

	/**
	 * Optional hook for showing or hiding the bottom bar; without a registered hook,
	 * setBottomVisible(int) does nothing.
	 */
	public interface BottomVisible {
		void showBottomVisible(int visible);
	}

	private BottomVisible mBottomVisible;

	public void setBottomVisible(BottomVisible bottomVisible) {
		mBottomVisible = bottomVisible;
	}

	public void setBottomVisible(int visible) {
		if (mBottomVisible != null) {
			mBottomVisible.showBottomVisible(visible);
		}
	}

	// 超级礼物
	private void showSuperGift(FriendDinamicInfo info) {
		isBigGiftRun = true;
		if (superGiftView == null) {
			superGiftView = new ChannelSuperGiftView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			show_rl.addView(superGiftView, params);
		}
		if (!superGiftView.isInit()) {
			superGiftView.init(screenWidth);
		}

		superGiftView.setEndImpl(this);
		superGiftView.setGiftValue(info);
	}

	/**
	 * Asks the server for the user's label info; the reply comes back through despatch as
	 * CHECK_BROADCAST_MODE.
	 */
	private void checkSendbroadcast(int type) {
		BroadcastOperation broadcastOperation = new BroadcastOperation(
				getApplicationContext(), this, CHECK_BROADCAST_MODE);
		broadcastOperation.CheckBroadcast(SharedPreEditor.getUserInfo(
				getApplicationContext(), "Uid"), type);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Marks the screen as entered and clears the animation flag, so pushed broadcasts can
		// animate again.
		enter = true;

		XiehouApplication.getInstance().setAnimaiotn_show(false);

		checkSendbroadcast(1);

		netWorkState();
	}

	/**
	 * Stops animation sounds and voice playback, clearing the playing flag of whatever was active,
	 * and sends any recording still in progress instead of dropping it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopPlaySound();

		try {
			if (voiceBroadcastOperation.isPlaying()) {
				voiceBroadcastOperation.stopPlay();
				if (voiceBroadcastOperation.getMyPosition() < 0) {
					if (personal_top_dinamicInfo != null
							&& personal_top_dinamicInfo.getType() == 16) {
						personal_top_dinamicInfo.setPlaying(0);
						setTopDetail();
					}
				} else {
					friendDinamicInfos.get(voiceBroadcastOperation
							.getMyPosition()).setPlaying(0);
					broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
					broadcastAdapter.notifyDataSetChanged();
				}
			}

			if (broadcastRecordVoiceView.isRecording()) {
				broadcastRecordVoiceView.send();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		// Any click hides the startup tip.
		square_tip_ll.setVisibility(View.GONE);
		closeArcMenu();
		switch (v.getId()) {
		case R.id.title_left_tv:
			// Leaves the screen; onDestroy does the cleanup.
			finish();
			break;
		case R.id.title_right_tv:
			Intent it = new Intent(this, BigGiftListActivity.class);
			startActivity(it);
			break;
		case R.id.operation_rl:
			if (open) {
				open = false;
				setOperationImg(open);
				broadcastPopMenu.dismiss();
			} else {
				open = true;
				setOperationImg(open);
				broadcastPopMenu.showPopwindow(v);
			}
			break;
		case R.id.img_to_bottom:
			scroToBottom();
			break;
		case R.id.guide_ll:
			guide_ll.setVisibility(View.GONE);
			broadcast_guide_tip = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Back first closes overlays in order: guide, startup tip, then the composer's face panel.
	 * Returning false without calling super means the press is not passed on, so the activity
	 * stays open.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (guide_ll.getVisibility() == View.VISIBLE) {
					guide_ll.setVisibility(View.GONE);
					return false;
				} else if (square_tip_ll.getVisibility() == View.VISIBLE) {
					square_tip_ll.setVisibility(View.GONE);
					return false;
				} else if (squarebottomview.face_operation_rl.getVisibility() == View.VISIBLE) {
					squarebottomview.operation_gridview.setVisibility(View.GONE);
					squarebottomview.img_broadcast_hide.setVisibility(View.GONE);
					squarebottomview.img_broadcast_more.setVisibility(View.VISIBLE);
					squarebottomview.setBroadcast_type_llVisit(View.GONE);
					squarebottomview.face_operation_rl.setVisibility(View.GONE);
					return false;
				}
			}

		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Shows the jump-to-bottom button when there are at least 5 rows and more than one row
		// lies below the last visible one. Example: 10 rows with last visible position 7 gives 3 >
		// 1, so it shows.
		try {
			if (broadcastAdapter.getFriendDinamicInfos().size() >= 5) {
				if (broadcastAdapter.getFriendDinamicInfos().size()
						- sqare_listview.getLastVisiblePosition() > 1) {
					img_to_bottom.setVisibility(View.VISIBLE);
				} else {
					img_to_bottom.setVisibility(View.GONE);
				}
			} else {
				img_to_bottom.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list is told its first visible index on every scroll.
		sqare_listview.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void despatch(Object list, Object personal, Object system, int type,
			int page, int extra) {
		// List results go to the handler with the type in what and the page in arg1; full reloads
		// also carry the free count. Pinned entries are replaced here, before the message is
		// handled, only for a page-1 full reload, and a null clears them.
		if (type == REFRESH_DATA || type == REFRESH_MORE_DATA) {
			Message message = new Message();
			message.what = type;
			message.arg1 = page;
			if (type == REFRESH_DATA) {
				message.getData().putInt("count", extra);
			}
			message.getData().putSerializable("broadlist",
					(Serializable) list);

			if (type == REFRESH_DATA && page == 1) {
				if (personal == null) {
					personal_top_dinamicInfo = null;
				} else {
					personal_top_dinamicInfo = (FriendDinamicInfo) personal;
				}

				if (system == null) {
					system_top_dinamicInfo = null;
				} else {
					system_top_dinamicInfo = (FriendDinamicInfo) system;
				}

			}

			handler.sendMessage(message);
		} else if (type == BROADCAST_MODE) {
			handler.sendEmptyMessage(type);
		} else if (type == CHECK_BROADCAST_MODE) {
			Message message = new Message();
			message.what = type;
			message.arg2 = extra;
			message.obj = personal;
			handler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String string, int errorCode, int mode) {
		Message message = new Message();
		message.what = MSG_SHOW_DIALOG;
		message.arg2 = errorCode;
		message.obj = string;
		handler.sendMessage(message);
	}

	@Override
	public void showEnd(int giftType) {
		// The super-gift and rocket views are removed and dropped after each play; the ship view
		// stays attached. Message 1563 follows after 10 ms to start the next queued gift.
		if (giftType == 4 && superGiftView != null) {
			show_rl.removeView(superGiftView);
			superGiftView = null;
		}

		if (giftType == 7 && rocketView != null) {
			show_rl.removeView(rocketView);
			rocketView = null;
		}
		handler.sendEmptyMessageDelayed(1563, 10);
	}
}
