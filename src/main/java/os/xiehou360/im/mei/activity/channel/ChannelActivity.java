/*
 * Runs one chat channel screen: it loads the channel's state from the server, shows the scrolling
 * message list, pulls or publishes the live audio, manages up to four guest mic seats and plays
 * gift animations on top of the chat. Server replies come in through despatch and handleErrorInfo,
 * which wrap them in Messages whose what is the page code. They are posted to the single Handler
 * built in initHandler, so every reply is handled on the main thread. Pushed channel events arrive
 * through onReceive from the BaseReceiver registered in onCreate. Shared flags such as mIsLiver,
 * mLiving, mIsConference and isQueueChannel decide whether the screen pulls a stream, pushes one
 * or joins a conference, and finish tears this down through destroyResource.
 */
package os.xiehou360.im.mei.activity.channel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.ChannelCheckInfo;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelUserStateInfo;
import com.cn.nortenex.andengine.model.ChannelUserValueInfo;
import com.cn.nortenex.andengine.model.ChannelUsrLabelInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.google.gson.Gson;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.ManitoMainActivity;
import os.xiehou360.im.mei.activity.SettingActivity;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.activity.channel.model.RTCInfo;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.entity.Hemotion;
import os.xiehou360.im.mei.newincrease.entity.HemotionAnimEntity;
import os.xiehou360.im.mei.newincrease.widget.ChannelHemotionPop;
import os.xiehou360.im.mei.newincrease.widget.HemotionView;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.AnimationCar1View;
import os.xiehou360.im.mei.widget.AnimationCarView;
import os.xiehou360.im.mei.widget.ChannelBottomView;
import os.xiehou360.im.mei.widget.ChannelTopView;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.ResizeLinerLayout;
import os.xiehou360.im.mei.widget.ShipWaveAnimView;

/**
 * The implemented interfaces are the callback points the rest of the app uses to reach this
 * screen: list scrolling, the two HTTP result interfaces (despatch and handleErrorInfo), broadcast
 * delivery through onReceive, and the at-me, queue-closed and gift-end callbacks that child views
 * are given through setAtMeImpl, setCloseImpl and setEndImpl or setImpl.
 */
public class ChannelActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, HttpMsg_Broadcast ,HttpMsg,
        HttpMsg_Gift_Trade,IBroadcastReceiveListener,UpdateAtMeImpl,ChannelQueueCloseImpl,GiftShowEnd {

    /**
     * Used both as the log tag and as the tag of the screen wake lock taken in onResume.
     */
    private final static String TAG = ChannelActivity.class.getName();
    private TextView tv_playing_status;
    private TextView tv_channel_domion;
    private TextView tv_channel_hot;
    public ChannelBottomView channelBottomView;  //底部布局，里面包含输入框
    public ChannelTopView channelTopView;
    public ChannelAdapter broadcastAdapter;
    public List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
    private BaseReceiver baseReceiver; //广播

    private ChatListView sqare_listview;
    private LinearLayout ll_has_more;
    private LinearLayout.LayoutParams mAtMeParams;
    private ImageButton title_right_detail;
    private RelativeLayout title_rl;     //顶部原来的区域
    private RelativeLayout show_rl;

    private ImageView guide_new_img;  //新手引导
    private Bitmap mBitGuideNew;  //新手引导

    /**
     * Counts messages that arrived while the list was not scrolled to its last row; hasMoreMsg
     * raises it and the badge, and reaching the bottom or tapping the badge sets it back to 0.
     */
    private int mHasNewMsg = 0;
    private TextView has_new_msg_cnt;
    private ImageView img_to_bottom;

    /**
     * Role of the current user in this channel as the server reports it in request 6054; confirm
     * broadcasts set it to 1 (type 4) or 0 (type 5). A value above 0 lets the user take the empty
     * mic, and 2 lets the manage popup open for any target in case 6048.
     */
    public int mIdType = 0;
    /**
     * True while the current user is the one on the main mic; it decides whether downMicro and
     * stopConference treat the user as the publisher.
     */
    public boolean mIsLiver = false;
    /**
     * Set as soon as startConference is asked to run and cleared by stopConference; case 6097
     * reads it to decide whether the liver must join or leave the guest conference.
     */
    public boolean mIsConference = false;
    /**
     * Loop condition of the 10 second poll thread in getCheckDataTimer; setting it false ends the
     * loop after the current sleep.
     */
    private boolean mRun = false;
    /**
     * Guards getCheckDataTimer so that at most one poll thread is started for the life of this
     * activity, even when setQueueView runs again after each state reply.
     */
    private boolean mIsFirst = true;
    /**
     * Kept as a decimal string because every request builder converts it with Long.valueOf; an
     * empty or non-numeric value would make those requests throw NumberFormatException.
     */
    public String mChannelId = "";
    public String mChannelName = "";
    /**
     * Uid of whoever is on the main mic, or empty when nobody is; compared against getMyUid to
     * decide whether a confirm broadcast may ask this user to go on mic.
     */
    private String mLiverUid = "";
    private String title = null;
    private ImageView ic_channel_musicer;
    private ImageView ic_channel_musicer_idtype;
    private ChannelInfo mChannelInfo;
    /**
     * Profile of the user on the main mic, or null when the mic is free; a null value switches the
     * mic icon to its empty image and blanks the title.
     */
    public UserInfo mUserInfoMusicer;

    private ImageView iv_add_queue;

    /**
     * These values match the negative what codes the handler treats as push failures: -104 to -108
     * end in the network toast, -102 in the audio encoding toast and -101 in the microphone toast,
     * and all of them call pushErrorAction.
     */
    private final int RtmpErr = -104;
    private final int UrlErr = -105;
    private final int ConnectErr = -106;
    private final int StreamErr = -107;
    private final int SpeedErr = -108;
    private final int AudioOpenErr = -101;
    private final int AudioCodecErr = -102;

    /** 礼物用到的控件 **/
    private ChannelGiftAnimationVeiw giftAmimationView;
    private ChannelGiftRocketView rocketView;
    private ChannelSuperGiftView superGiftView;  //超级礼物
    private ShipWaveAnimView shipWaveAnimView;
    private Bitmap mBitTop;

    /**
     * The four mic seat arrays run in parallel: index i holds the widgets of the seat whose seq is
     * i + 1, as getMicroInfo fills them.
     */
    private TextView tv_absent_array[] = new TextView[4];
    private ImageView iv_micro_head_array[] = new ImageView[4];
    private TextView tv_micro_position_array[] = new TextView[4];
    private ImageView iv_micro_icon_array[] = new ImageView[4];
    private HemotionView iv_micro_hemotion[] = new HemotionView[4];
    /**
     * Each seat frame carries the GuestLiveApplyInfo of its occupant as its view tag, or null when
     * empty; clicks and hemotion animations read the occupant back from that tag.
     */
    private FrameLayout fl_micro_array[] = new FrameLayout[4];

    private ResizeLinerLayout resizeLayout;
    private ImageButton ib_micro_control;
    private LinearLayout ll_micro_show;
    private LinearLayout ll_micro_all;

    private String mEventUrl;
    private ImageView iv_event,iv_marry, iv_god;
    /**
     * mGetBm lets initBitmap decode the header image only until the first decode has been applied
     * in case -1090.
     */
    private boolean mGetBm = true,mGetData = true;
    public boolean mIsForbid =false;
    /**
     * 90dp in pixels, the base top offset for normal gift animations; showGiftNormalAnimation and
     * showGiftStar add the top view's height and 20 to it.
     */
    private int mHeightTmp;
    /**
     * Number of unread messages that mention the current user; only the first one (count 1)
     * records its id and avatar in the at-me badge.
     */
    private int mUnReadMsg = 0;
    private String mMarryUid = "";
    private ImageView iv_at_me,iv_hot1,iv_hot2,iv_hot3;
    private ImageView[] mIvHots = new ImageView[3];
    private LinearLayout ll_at_me;
    private LinearLayout rl_middle; //聊天区域;
    private int mHeight = 0;
    /**
     * Channel value shown in tv_channel_domion; case 19088 animates the label to it and case 6083
     * sets it directly.
     */
    private int mChannelStone = 0;
    /**
     * Random id of the first unread message that mentions the user; showAtMeMsg scrolls to the row
     * with this id.
     */
    private String mAtMeMsgId = "";  //艾特自己的消息id;
    public View rootView;
    private List<Hemotion> hemotions;
    private CommDialog commDialog;
    private CommListviewDialog commListviewDialog;
    /**
     * Hot rank of the channel; 0 shows an empty hot label, any other value shows it with the hot
     * background.
     */
    private int mChannelHotRank = 0;
    /**
     * Seconds on air; the 19086 and 19087 ticks add 1 each second and setPlayingTime formats it.
     */
    private int mChannelPlayTime = 0;
    private ChannelSendGiftPopWindow sendGiftPopWindow; //礼物窗口
    private UserconfigShareprefence userconfigShareprefence;
    private ChannelConferenceApplyListPopupWindow conferenceApplyListPopupWindow;
    /**
     * Holds the history list from request 6054 until case 15414 moves it in front of the chat;
     * while it is not empty, new live messages are appended here too so they end up after the
     * history rather than before it.
     */
    private List<FriendDinamicInfo> mMsgInfoTmp = new ArrayList<>();
    private ChannelUserStateInfo stateInfo;

    public boolean isQueueChannel = false;
    private ChannelOperationNormalPop mNormalPop;
    private ChannelOperationMngerPop mMngerPop;

    /**
     * True when the server marks the queue channel closed (negative status) or a type 18 message
     * closes it; chat messages are then ignored and the back key leaves without a dialog.
     */
    private boolean isQueueChannelClosed = false;

    private ChannelQueueClosedView queueCloseView;

    private ChannelQueuePop mQueuePop;

    /**
     * Screen wake lock held while this screen is resumed; onResume replaces it each time and
     * onDestroy releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    private AnimationCarView animationCarView;
    private AnimationCar1View animationCar1View;

    /**
     * Last list of guest mic applications from reply 6097; mic seats, the apply popup and the
     * four-seat limit check are all computed from it.
     */
    private List<GuestLiveApplyInfo> mGuestLiveApplyInfos;
    /**
     * Subset of mGuestLiveApplyInfos that ChannelConferenceHelper reports as in the conference; it
     * is null until the first 6097 reply has been handled.
     */
    public List<GuestLiveApplyInfo> connectMicro;
    private boolean mIsFirstMicro;
    /**
     * Room name and token for the liver's own conference, stored from replies 6088 and 6090 and
     * used when guests are connected while the liver is publishing.
     */
    private RTCInfo mainMcRTCInfo;
    /**
     * Live id sent with sendDownPush; it must hold a number before that call, because it is
     * converted with Long.valueOf.
     */
    private String mPullId;
    /**
     * Head url of the latest god event, or empty; showEventImg treats a non-empty value as a
     * reason to show the god icon instead of the event banner.
     */
    private String mGodInfo = "";
    /**
     * True while the current user is publishing on the main mic; leaving the screen in this state
     * goes through the step-down dialog and sendDownPush(1) instead of the plain exit request.
     */
    private boolean mLiving = false;

    /**
     * Shown by the mobile data warning dialog; it closes that dialog and opens the settings
     * screen.
     */
    View.OnClickListener changeModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commDialog != null) {
                commDialog.dismiss();
            }
            Intent it = new Intent(ChannelActivity.this, SettingActivity.class);
            startActivity(it);
        }
    };

    /**
     * Stops the push and the conference, drops every pending handler message so no timer or
     * delayed reply runs on a finished screen, stops the four seat animations and releases the RTC
     * manager. RTCMediaStreamingManager.deinit pairs with the init done in onCreate and
     * onNewIntent.
     */
    public void destroyResource() {
        stopPush();
        stopConference();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < iv_micro_hemotion.length; i++) {
            // Assumes findWidget has filled all four slots; the array starts with null entries.
            iv_micro_hemotion[i].stopAnimation();
        }
        if (mRTCMediaStreamingMgr != null) {
            mRTCMediaStreamingMgr.destroy();
        }
        RTCMediaStreamingManager.deinit();
        mRTCMediaStreamingMgr = null;
        mStreamingProfile = null;
    }

    /**
     * The order matters: the handler must exist before findWidget, whose initBitmap thread posts
     * to it, and findWidget must run before channelBottomView is used.
     * RTCMediaStreamingManager.init has to come before initRTCMediaStreamingManager can build a
     * manager later on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        Log.i(TAG, "onCreate");
        userconfigShareprefence = new UserconfigShareprefence(this);
        // Converted once here so the gift animation offset arithmetic works in pixels.
        mHeightTmp = Commtool.dip2px(this, 90);
        // The caller must put a ChannelInfo under "info"; without it the next line throws a
        // NullPointerException.
        mChannelInfo = (ChannelInfo) getIntent().getSerializableExtra("info");
        mChannelId = mChannelInfo.getChannelId();
        mChannelName = mChannelInfo.getName();
        mUnReadMsg = 0;
        // Status 0 is a normal channel, any other status a queue channel, and a negative status a
        // closed queue channel; for example status -1 gives isQueueChannel true and
        // isQueueChannelClosed true.
        isQueueChannel = mChannelInfo.getStatus() == 0? false : true;
        isQueueChannelClosed = mChannelInfo.getStatus() < 0? true : false;
        broadcastAdapter = new ChannelAdapter(this, friendDinamicInfos);
        broadcastAdapter.setChannelActivity(this);
        // The receiver calls back into onReceive for every action listed below; onDestroy
        // unregisters it.
        baseReceiver = new BaseReceiver(this, this);
        String[] actions = {"com.xiehou.action.unread_notification", "cn.elderen.client.CONNECT_NETWORK",
                "cn.elderen.client.DISCONNECT_NETWORK", "cn.elderen.client.CONNECT_SUCCESS",
                "cn.elderen.client.RECONNECTION", "android.net.conn.CONNECTIVITY_CHANGE",
                "com.xiehou.action.broadcast_mode", "com.xiehou.channel.messsage",
                "com.xiehou.channel.confirm.messsage", "com.xiehou.channel.message_state",
                "com.xiehou.channel.info.update", "os.imlianlian.send.invent.succ", "com.channel.play.successed",
                "com.xiehou360.play.audio.error", "com.xiehou.channel.guest_apply", "com.xiehou.channel.send.hemotion"};
        baseReceiver.register(actions);
        initHandler();
        findWidget();
        channelBottomView.setDefaultinfo(getIntent());
        channelBottomView.getDataFromSavedInstanceState(savedInstanceState);
        channelBottomView.showGiftMsgLabel();
        // Warns once about mobile data and then sets the current connection text in the title.
        showNetworkDialog();
        netWorkState();
        // When the intent already carries a play url, pulling starts before the state reply
        // arrives; case 6054 later restarts it from the live info it receives.
        if (StringUtils.isNotEmpty(mChannelInfo.getPlayUrl())) {
            pushUrl = mChannelInfo.getPlayUrl();
            startPlay(pushUrl);
            Log.i(TAG, "page = 431");
        }
        // Requests the entry state (6054), the gift list (6067), the guest mic list (6097) and the
        // hemotion list (6101); their replies all come back through the handler, in no fixed
        // order.
        getDataNow();
        getGiftList();
        RTCMediaStreamingManager.init(getApplicationContext(), 0);
        // Makes the first 6097 reply open the seat panel when someone is already connected.
        mIsFirstMicro = true;
        getConectedMicroData();
        // Hides the seat bar on queue channels, which do not use guest mics.
        hideConnectedMicro();
        sendListHemotion();
    }

    /**
     * Reuses this activity for another (or the same) channel: the old state is cleared, the new
     * ChannelInfo is read and the entry state is requested again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        RTCMediaStreamingManager.init(getApplicationContext(), 0);
        System.out.println("-------------onNewIntent-------");
        // Stops push and conference and empties the chat before the new channel's data arrives, so
        // no rows from the previous channel stay in the list.
        clearData();
       mChannelInfo = (ChannelInfo) intent.getSerializableExtra("info");
        // Playback is stopped only when the channel id changes, so reopening the same channel
        // keeps the audio running until the new state reply restarts it.
        if(!mChannelId.equals(mChannelInfo.getChannelId())) {
            stopPlay();
        }
        mChannelId = mChannelInfo.getChannelId();
       mChannelName = mChannelInfo.getName();
        mUnReadMsg = 0;
        isQueueChannel = mChannelInfo.getStatus() == 0? false : true;
        // Same rule as onCreate: a negative status marks the queue channel closed.
        isQueueChannelClosed = mChannelInfo.getStatus() >= 0? false : true;
       // mGetData is forced to false here, so the entry state is requested on every new intent.
       mGetData = false;
        if(!mGetData) {
            getDataNow();
        }
       getConectedMicroData();
    }

    /**
     * Runs after finish, which has already called destroyResource; here the capture is stopped,
     * the receiver and wake lock are released and the header bitmap is recycled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy:");
        if (mRTCMediaStreamingMgr != null) {
            mRTCMediaStreamingMgr.stopCapture();
        }
        mRun = false;
        // With this button set to null, showNormalPop and showOwnerMngerOperation no longer open
        // popups after the screen is gone.
        title_right_imagebutton = null;
        if (baseReceiver != null)
            unregisterReceiver(baseReceiver);
        if (mWakeLock != null)
            mWakeLock.release();
        Commtool.closeKeybord(this, channelBottomView.broadcast_et);
        // Tells other screens to refresh their channel data now that this channel screen is
        // closing.
        sendBroadcast(new Intent("com.xiehou.channel.main_data.update"));
       // Sets the application animation flag to true while away from this screen; onResume sets it
       // to false, and showAutoAnimation plays entry animations only while it is false.
       XiehouApplication.getInstance().setAnimaiotn_show(true);
        // The background drawable is dropped before mBitTop is recycled below, because Android
        // throws when a view tries to draw a recycled bitmap.
        title_rl.setBackgroundDrawable(null); // 程序退出清空背景
        /**手动释放*/
        if (mBitTop != null) {
            mBitTop.recycle();
            mBitTop = null;
        }
       stopGiftTimer();
        if (giftAmimationView != null) {
            giftAmimationView.clearAnimation();
        }
        System.gc();
    }

    /**
     * Marks the channel as the active screen and re-enables entry animations before refreshing the
     * title from the current connection state.
     */
    @Override
    public void onResume() {
        super.onResume();
        XiehouApplication.getInstance().setChannelState(true);
       XiehouApplication.getInstance().setAnimaiotn_show(false);
        PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (pManager != null) {
            // A lock left from an earlier resume is released before a new one is created, so
            // resuming twice never holds two locks at once.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the user is on this screen;
            // ON_AFTER_RELEASE keeps it lit a little longer after release.
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, TAG);
            mWakeLock.acquire();
        }
        netWorkState();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The page argument is not read; the list is rebound and message 5 scrolls to the last row 200
     * ms later, after the list has had time to lay out.
     */
    private void FreshData(int page) {
        broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
        broadcastAdapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(5, 200);
    }

    /**
     * Single-argument form has an empty body; the two-argument form calls it after each update.
     */
    public void updateMessageImage(FriendDinamicInfo friendDinamicInfo) {
    }

    // 刷新消息图片
    public void updateMessageImage(FriendDinamicInfo friendDinamicInfo,
                                   int position) {
        // An empty list has no row to match, so only the no-op overload is called.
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
                        if (friendDinamicInfos.get(i).getRandowId()
                                .equals(friendDinamicInfo.getRandowId())) {

                            friendDinamicInfos.get(i).setImage(
                                    friendDinamicInfo.getImage());
                            friendDinamicInfos.get(i).setImageBig(
                                    friendDinamicInfo.getImageBig());
                            broadcastAdapter.notifyDataSetChanged();
                            updateMessageImage(friendDinamicInfo);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same search as updateMessageImage, but for the send state: the row at position is checked
     * first, then the list is scanned from the end, and the first row with the same random id gets
     * the new state.
     */
    public void updateMessageList(FriendDinamicInfo friendDinamicInfo,
                                  int position, int state) {

        try {
            if (friendDinamicInfos.get(position).getRandowId()
                    .equals(friendDinamicInfo.getRandowId())) {
                friendDinamicInfos.get(position).setBroadcastState(state);
                broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                broadcastAdapter.notifyDataSetChanged();
            } else {
                for (int i = friendDinamicInfos.size() - 1; i >= 0; i--) {

                    if (friendDinamicInfos.get(i).getRandowId()
                            .equals(friendDinamicInfo.getRandowId())) {
                        friendDinamicInfos.get(i).setBroadcastState(state);
                        broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                        broadcastAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // The passed object is updated even if no row matched, so a caller holding it sees the new
        // state.
        friendDinamicInfo.setBroadcastState(state);
    }

    /**
     * 更新状态
     * */
    public void updateMessageList(String mobileId, int state) {

        // Finds the last row with the given mobile id; if none matches, nothing changes. For
        // example, with ids a, b, a and mobileId a, i ends at 2 and row 2 is updated.
        FriendDinamicInfo friendDinamicInfo = null;
        int i = 0;
        if (friendDinamicInfos.size() > 0) {
            for (i = friendDinamicInfos.size() - 1; i >= 0; i--) {
                if (friendDinamicInfos.get(i).getRandowId().equals(mobileId)) {
                    friendDinamicInfo = friendDinamicInfos.get(i);
                    break;
                }
            }
        }
        if (friendDinamicInfo != null)
            updateMessageList(friendDinamicInfo, i, state);

    }

    /**
     * Delays the top padding removal by 200 ms through message 1130.
     */
    public void hideBigGiftView() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1130, 200);// 200ms之后隐藏
        }
    }

    /**
     * Removing the padding lets the chat area take the space the top gift banner used.
     */
    public void hideTopView() {
        rl_middle.setPadding(0, 0, 0, 0);
    }

    private Handler handler;

    /**
     * The Handler is created on the main thread, so every server reply and timer tick below runs
     * on the UI thread and may touch views directly. Each what code is either a page code used
     * with ChannelRequest, one of the negative codes from the bitmap threads and push errors, a
     * timer code, or 100000 for errors.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after finish has started are dropped, so no view update or
                // new request runs on a closing screen.
                if(isFinishing())
                    return;
                // Every message ends any pull-to-refresh spinner on the chat list, whatever its
                // code.
                sqare_listview.onRefreshComplete();
                switch (msg.what) {
                    // Re-enables the mic icon 6 seconds after a publish request, so repeated taps
                    // cannot send several requests at once.
                    case -1091:
                        ic_channel_musicer.setEnabled(true);
                        break;
                    // The header bitmap was decoded in initBitmap; mGetBm becomes false so it is
                    // not decoded again.
                    case -1090:
                        mGetBm = false;
                        title_rl.setBackgroundDrawable(new BitmapDrawable(mBitTop));
                        break;
                    // Posted by either bitmap thread when decoding fails; the screen shows a toast
                    // and closes.
                    case -1089:
                        XiehouApplication.getInstance().showToast("读取图片失败，请稍后再试！");
                        finish();
                        break;
                    case -1020:
                        guide_new_img
                                .setBackgroundDrawable(new BitmapDrawable(mBitGuideNew));
                        break;
                    // Every push error code clears the liver state through pushErrorAction before
                    // the toast tells the user what failed.
                    case -108:
                    case -107:
                    case -106:
                    case -105:
                    case -104:
                        pushErrorAction();
                        XiehouApplication.getInstance().showToast("网络连接失败，请重新上麦");
                        break;
                    case -102:
                        pushErrorAction();
                        XiehouApplication.getInstance().showToast("音频编码配置失败");
                        break;
                    case -101:
                        pushErrorAction();
                        XiehouApplication.getInstance().showToast("麦克风打开失败，请检查麦克风权限");
                        break;
                    // Scrolls to the last row, if there is one.
                    case 5:
                        if (friendDinamicInfos.size() > 0) {
                            sqare_listview.setSelection(friendDinamicInfos.size() - 1);
                        }
                        break;
                    // Posted with the mute duration as its delay; it lifts the mute and updates
                    // the input bar.
                    case 1099:
                        mIsForbid = false;
                        channelBottomView.setForbid(mIsForbid);
                        break;
                    case 1130:
                        hideTopView();
                        break;
                    case 1405:
                        XiehouApplication.getInstance().showToast("举报成功，我们将尽快核实处理。");
                        break;
                    // Reply to sendFollowUser; the uid followed is in other_msg and is broadcast
                    // so the fans list can refresh.
                    case 1406: {
                        XiehouApplication.getInstance().showToast((String) msg.obj);
                        String tid1 = msg.getData().getString("other_msg");
                        if (mNormalPop != null) {
                            mNormalPop.updateFollowedData(true);
                        }
                        // 更新粉丝列表 UI
                        Intent addfansIntent = new Intent("com.xiehou.action.friendlist.addfans");
                        addfansIntent.putExtra("uid", tid1);
                        sendBroadcast(addfansIntent);
                        break;
                    }
                    // Posted by showEnd after a big gift animation finishes: the next queued gift
                    // starts, or isBigGiftRun is cleared so the next arriving gift starts at once.
                    case 1563: {
                        if (!mBigGiftInfos.isEmpty()) {
                            isBigGiftRun = true;
                            FriendDinamicInfo info = getGiftInfo();
                            showBigGiftNext(info);
                        } else {
                            isBigGiftRun = false;
                        }
                        break;
                    }
                    // Reply to sendGetUserState. A target outside the channel only gets a toast;
                    // otherwise the manage popup opens when the target has id type 0, or when the
                    // current user has id type 2, whatever the target's type.
                    case 6048: {
                        boolean isShutup = (Boolean) msg.obj;
                        boolean isout = msg.getData().getBoolean("other_msg");
                        String friend = (String) msg.getData().getSerializable("other2_msg");
                        int useridtype = msg.arg2;
                        if (isout) {
                            XiehouApplication.getInstance().showToast("该用户当前不在频道内");
                        } else if (useridtype == 0 || mIdType == 2) {
                            showOwnerMngerOperation(friend, isShutup, useridtype);
                        }
                        break;
                    }
                    // Reply to sendUserStateInChannel, whose state value comes back in obj: 1 mute
                    // for 3 minutes, 2 kick for 10 minutes, 3 lift the mute.
                    case 6049: {
                        int type = (Integer) msg.obj;
                        if (type == 1) {
                            XiehouApplication.getInstance().showToast("已禁言3分钟");
                        } else if (type == 2) {
                            XiehouApplication.getInstance().showToast("已踢出频道10分钟");
                        } else if (type == 3) {
                            XiehouApplication.getInstance().showToast("已取消禁言");
                        }
                        break;
                    }
                    // Both the down-mic push and the server's drop of the publisher end here;
                    // every stream is stopped, and arg1 equal to 1 (the exit path of sendDownPush)
                    // also closes the screen.
                    case 6052:
                    case 6100: {
                        Log.i(TAG, "ExtendRequestTypeCode.CHANNEL_V2_DROP_PUBLISH");
                        mLiving = false;
                        setUnloading();
                        stopPlay();
                        stopPush();
                        stopConference();
                        int closetype = msg.arg1;
                        if (closetype == 1) {  //1表示退出
                            finish();
                        }
                        break;
                    }
                    // Reply to sendExitData: all media is stopped, the screen closes, and the
                    // application forgets both the active and the minimised channel.
                    case 6053:
                        CommLoadingDialog.closeDialog();
                        stopPush();
                        stopConference();
                        stopPlay();
                        stopGiftTimer();
                        finish();
                        XiehouApplication.getInstance().setChannelState(false);
                        XiehouApplication.getInstance().cleanMinimizeChannelData();
                        break;
                    // Entry state reply from getDataNow. It sets the user's role, mute state,
                    // label prefs and queue mode, then, unless the channel is closed, loads the
                    // history, the hot data, the current mic holder, the play timer and the event
                    // icons.
                    case 6054: {
                        stateInfo = (ChannelUserStateInfo) msg.obj;
                        mIdType = stateInfo.getIdType();
                        mChannelInfo = stateInfo.getChannelInfo();
                        // isForbid() doubles as the mute time in milliseconds; any value above 0
                        // means muted.
                        mIsForbid = stateInfo.isForbid() > 0?true : false;
                        // If the reply has no ChannelInfo, the one from the intent is used, so
                        // mChannelInfo is not null below.
                        if (mChannelInfo == null)
                            mChannelInfo = (ChannelInfo) getIntent().getSerializableExtra(
                                    "info");
                        mChannelName = mChannelInfo.getName();
                        isQueueChannel = mChannelInfo.getStatus() == 0 ? false : true;
                        ChannelUsrLabelInfo labelInfo = stateInfo.getLabelInfo();
                        userconfigShareprefence.setBooleanConfig("channel_HasBeginnerGift", stateInfo.isHasBeginnerGift());
                        // labelInfo is read only inside the null check below, so a missing label
                        // info skips the guide check.
                        if (labelInfo != null) {
                            checkGuideFlag(labelInfo.getNewbie());
                            userconfigShareprefence.setValue_int(
                                    "broast_color", labelInfo.getColor());
                            userconfigShareprefence.setValue_int(
                                    "great_icon",
                                    labelInfo
                                            .getIcon());
                            userconfigShareprefence.setValue_int(
                                    "famous",
                                    labelInfo
                                            .getFamous());
                            userconfigShareprefence.setValue_int(
                                    "bigman",
                                    labelInfo
                                            .getBigman());
                            userconfigShareprefence.setValue_int(
                                    "newbie",
                                    labelInfo
                                            .getNewbie());
                            userconfigShareprefence.setValue_int(
                                    "abox",
                                    labelInfo
                                            .getAbox());
                        }
                        // Must run after isQueueChannel is updated, since it switches the queue
                        // button, the value row and the poll thread on that flag.
                        setQueueView();

                        if (channelBottomView != null) {
                            channelBottomView.setTextColor();
                            channelBottomView.setListQueueView();
                        }

                        CommLoadingDialog.closeDialog();
                        // For a closed queue channel the closed overlay is shown and the break
                        // skips history, stream and timers, so nothing plays behind the overlay.
                        isQueueChannelClosed = mChannelInfo.getStatus() < 0? true : false;
                        if (mChannelInfo.getStatus() < 0) {
                            addQueueClose(stateInfo.getClosedMsg());
                            break;
                        }
                        // History arrives in other_msg; it is parked in mMsgInfoTmp and message
                        // 15414 is posted with no delay to merge it, after this message has been
                        // handled.
                        mMsgInfoTmp = (List<FriendDinamicInfo>) msg.getData().getSerializable("other_msg");//历史记录
                        handler.sendEmptyMessageDelayed(15414, 0);
                        // Hot heads, value and rank exist only for normal channels; queue channels
                        // keep their old values.
                        if (stateInfo.getCheckInfo() != null  && !isQueueChannel) {
                            setBroadHotest(stateInfo.getCheckInfo().getHead());
                            mChannelStone = stateInfo.getCheckInfo().getValue();
                            mChannelHotRank = stateInfo.getCheckInfo().getHotNo();
                        }
                        if (stateInfo.getLiveInfo() != null) {
                            mPullId = String.valueOf(stateInfo.getLiveInfo().getId());
                        }
                        // Cleared first, so a reply without a musicer leaves no stale uid behind.
                        mLiverUid = "";
                        if (stateInfo.getMusicer() != null) {
                            mUserInfoMusicer = stateInfo.getMusicer();
                            mLiverUid = mUserInfoMusicer.getUid();
                            // The user is the liver, and is marked as living, exactly when the mic
                            // holder's uid equals their own.
                            mIsLiver = getMyUid().equals(mLiverUid);
                            mLiving = getMyUid().equals(mLiverUid);
                            channelBottomView.setIsLiver(mIsLiver);
                            setImageHead(mUserInfoMusicer.getHead(), ic_channel_musicer);

                            setChannelHot();

                            setMusicerIdType(stateInfo.getMusicIdType());
                            title_tv.setText(mUserInfoMusicer.getName()); // 主播
                        } else {
                            mUserInfoMusicer = null;
                            mIsLiver = false;
                            mLiving = false;
                            if (isQueueChannel) {
                                ic_channel_musicer.setImageResource(R.drawable.ic_channel_queue_default);
                            } else {
                                ic_channel_musicer.setImageResource(R.drawable.ic_channel_up_wheat);
                            }
                            channelBottomView.setIsLiver(false);
                            tv_channel_hot.setVisibility(View.GONE);
                            title_tv.setText("");
                        }

                        // Both play timers are removed before one is restarted below, so a second
                        // state reply does not leave two ticks running and count time twice.
                        handler.removeMessages(19086);
                        handler.removeMessages(19087);
                        // With live info, the play time starts from the server's up seconds; a
                        // listener pulls the stream, while the liver keeps the push it already
                        // has.
                        if (stateInfo.getLiveInfo() != null) {
                            mChannelPlayTime = stateInfo.getLiveInfo().getUpSecond();
                            if (!mIsLiver) {
                                pushUrl = stateInfo.getLiveInfo().getPullRtmp();
                                startPlay(pushUrl);
                                Log.i(TAG,"page = 741");
                            }
                            tv_playing_status.setText("正在直播");
                            handler.sendEmptyMessageDelayed(19087, 1000);
                        } else {
                            // Without live info nothing is on air, so pulling stops and the status
                            // shows the empty mic text.
                            stopPlay();
                            tv_playing_status.setText(R.string.channel_upplaying);
                        }
                        channelBottomView.setForbid(mIsForbid);
                        // The mute ends after the server's duration; for example isForbid() 180000
                        // posts 1099 three minutes later.
                        if (mIsForbid)
                            handler.sendEmptyMessageDelayed(1099, stateInfo.isForbid());
                        if (stateInfo.getGiftMsg() != null) {
                            setBigGiftView(stateInfo.getGiftMsg());
                            handler.sendEmptyMessageDelayed(1129, 200);
                        }
                        // Showing the god or marry icon also hides the event banner; see
                        // showGodInfo and showMarryInfo.
                        if (stateInfo.getGodInfo() != null) {
                            showGodInfo(stateInfo.getGodInfo().getHead(),
                                    stateInfo.getGodInfo().getRemainedNum());
                        }
                        if (stateInfo.getMarryInfo() != null) {
                            showMarryInfo(stateInfo.getMarryInfo().getHead(),
                                    stateInfo.getMarryInfo().getThead());
                            mMarryUid = stateInfo.getMarryInfo().getUid();
                        } else {
                            mMarryUid = "";
                        }
                        if (stateInfo.getBannerInfo() != null) {
                            setImageEvent(stateInfo.getBannerInfo().getImgUrl(), stateInfo
                                    .getBannerInfo().getLinkUrl());
                        }
                        // Starts the value count-up 100 ms later, after the layout changes above.
                        handler.sendEmptyMessageDelayed(19088, 100);
                        break;
                    }
                    // Reply to sendLiveConfirm on a queue channel. When arg2 is 1, arg1 is a
                    // number of seconds after which this user steps down; for example 300 posts
                    // 10459 after 300000 ms.
                    case 6058:
                        XiehouApplication.getInstance().showToast("已确认上麦");
                        if (msg.arg2 == 1) {
                            sendQueueTimeDesc(msg.arg1);
                        }
                        break;
                    // Gift list reply; the diamond count comes in arg2 and the bean count in arg1,
                    // and both are stored for the gift popup.
                    case 6067:
                        giftInfos = (List<GiftInfo>) msg.obj;
                        userconfigShareprefence.setValue_int("diamond", msg.arg2);
                        userconfigShareprefence.setValue_int("bean", msg.arg1);
                        break;
                    case 6076:
                        XiehouApplication.getInstance().showToast((String) msg.obj);
                        break;
                    case 6077:
                        XiehouApplication.getInstance().showToast("举报成功，我们将尽快核实处理。");
                        break;
                    // User card reply from sendGetChannelUserInfo: the profile is in obj, the
                    // channel values in other_msg, and the target uid in other2_msg, which decides
                    // if the card is the user's own.
                    case 6078: {
                        UserInfo userInfo = (UserInfo) msg.obj;
                        ChannelUserValueInfo channelUserValueInfo = (ChannelUserValueInfo) msg
                                .getData().getSerializable("other_msg");
                        String tid = msg.getData().getString("other2_msg");
                        boolean isSelf = getMyUid().equals(tid);
                        showNormalPop(userInfo, channelUserValueInfo, isSelf);
                        break;
                    }
                    // Reply to the 10 second poll (sendCheckData): the heads, value and rank are
                    // refreshed, and the rank label is shown only while someone is on the mic.
                    case 6083: {
                        ChannelCheckInfo checkInfo = (ChannelCheckInfo) msg.obj;
                        setBroadHotest(checkInfo.getHead());
                        mChannelStone = checkInfo.getValue();
                        mChannelHotRank = checkInfo.getHotNo();
                        tv_channel_domion.setText("" + mChannelStone);
                        if (mUserInfoMusicer != null) {
                            setChannelHot();
                        } else {
                            tv_channel_hot.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Reply to sendAddQueue: the join button flies out and resets.
                    case 6085:
                        hideAddQueueView();
                        break;
                    // Both the publish reply (6088) and the invite accept reply (6090) carry the
                    // RTC room the liver joins when guests connect.
                    case 6088:
                        mainMcRTCInfo = (RTCInfo) msg.obj;
                        break;
                    case 6090:
                        mainMcRTCInfo = (RTCInfo) msg.obj;
                        break;
                    // After applying (6091) or cancelling (6098) a guest mic, the apply list is
                    // requested again so the popup and seats match the server.
                    case 6091:
                    case 6098:
                        sendListApplyPublishGuestRequest();
                        break;
                    // Reply to sendStartPublishGuestRequest: with room data, the guest stops
                    // pulling the stream, builds a conference-only manager (role 2) and joins the
                    // room.
                    case 6093: {
                        GuestLiveInfo guestLiveInfo2 = (GuestLiveInfo) msg.obj;
                        RTCInfo rtcInfo2 = (RTCInfo) msg.getData().getSerializable("other_msg");
                        if(rtcInfo2 != null) {
                            stopPlay();
                            initRTCMediaStreamingManager(2);
                            Log.i(TAG, "rtcInfo = " + rtcInfo2);
                            if (rtcInfo2 != null) {
                                startConference(String.valueOf(rtcInfo2.getRoomName()), rtcInfo2.getToken());
                            }
                        }
                        break;
                    }
                    // Guest mic list reply: other2_msg holds the user's own application, if any.
                    // The popup, the seats and connectMicro are refreshed, and then the liver's
                    // conference is started or stopped to match.
                    case 6097: {
                        mGuestLiveApplyInfos = (List<GuestLiveApplyInfo>) msg.obj;
                        msg.getData().getLong("other_msg");
                        GuestLiveApplyInfo selfGuestApply = (GuestLiveApplyInfo) msg.getData()
                                .getSerializable("other2_msg");
                        showApplyListView(mGuestLiveApplyInfos, selfGuestApply);
                        getMicroInfo(mGuestLiveApplyInfos);
                        // On the first list after entry, the seat panel is opened if anyone is
                        // connected; later lists leave the panel as the user set it.
                        if (mIsFirstMicro) {
                            mIsFirstMicro = false;
                            if(connectMicro.size() > 0)
                                showAndHideMicroLayout();
                        }
                        // The liver leaves the conference when the last guest is gone, and joins
                        // it when guests exist, the liver is not yet in it and the liver's room
                        // data is known.
                        if (connectMicro.size() == 0 && mIsLiver && mIsConference) {
                            stopConference();
                        } else if (connectMicro.size() > 0 && mIsLiver && !mIsConference && mainMcRTCInfo != null) {//如果有人在连麦且还是主播，且没连麦
                            startConference(String.valueOf(mainMcRTCInfo.getRoomName()), mainMcRTCInfo.getToken());
                        }
                        break;
                    }
                    // Hemotion list from sendListHemotion; the user's own seat click shows it.
                    case 6101:
                        hemotions = (List<Hemotion>) msg.obj;
                        break;
                    // Posted by sendQueueTimeDesc when the queue turn ends: the user steps down
                    // with type 0, so the screen stays open.
                    case 10459:
                        sendDownPush(0, getMyUid(), "");
                        break;
                    // Posted by update with the gift area type in arg1, so the at-me badge moves
                    // below that area.
                    case 10589:
                        updateGiftHight(msg.arg1);
                        break;
                    // Posted every 10 seconds by the poll thread; it sends the hot data request.
                    case 10781:
                        sendCheckData();
                        break;
                    // Posted by showGiftPop 50 ms after the keyboard closes, so the popup opens
                    // once the keyboard has gone.
                    case 10896: {
                        UserInfo userInfo2 = (UserInfo) msg.obj;
                        showPopGift(userInfo2);
                        break;
                    }
                    // Puts the parked history in front of the existing rows and scrolls to the
                    // end; later live messages stop being parked once the buffer is cleared here.
                    case 15414:
                        if (!mMsgInfoTmp.isEmpty()) {
                            friendDinamicInfos.addAll(0, mMsgInfoTmp);
                            mMsgInfoTmp.clear();
                            broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                            broadcastAdapter.notifyDataSetChanged();
                            sqare_listview.setSelection(friendDinamicInfos.size() - 1);
                        }
                        break;
                    // Counts seconds without updating the status text; the 19087 tick also
                    // refreshes the label.
                    case 19086:
                        mChannelPlayTime++;
                        handler.sendEmptyMessageDelayed(19086, 1000);
                        break;
                    // Adds one second and reposts itself, so the status shows the live time or the
                    // queue countdown each second.
                    case 19087:
                        mChannelPlayTime++;
                        setPlayingTime();
                        handler.sendEmptyMessageDelayed(19087, 1000);
                        break;
                    // Animates the value label from its current text to mChannelStone.
                    case 19088:
                        ChannelNumAnim.startAnim(tv_channel_domion, mChannelStone);
                        break;
                    // Errors from both handleErrorInfo overloads: arg1 holds the error code. Code
                    // 6054 also closes the screen, code 6051 re-enables the mic icon, and code
                    // 6083 gets no toast; every path closes the loading dialog.
                    case 100000:
                        if (msg.arg1 == 6054) {
                            XiehouApplication.getInstance().showToast(
                                    String.valueOf(msg.obj));
                            stopPush();
                            stopPlay();
                            stopConference();
                            finish();
                        } else if (msg.arg1 == 6051) {
                            ic_channel_musicer.setEnabled(true);
                            XiehouApplication.getInstance().showToast(
                                    String.valueOf(msg.obj));
                        } else if (msg.arg1 != 6083) {
                            XiehouApplication.getInstance().showToast(
                                    String.valueOf(msg.obj));
                        }
                        CommLoadingDialog.closeDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The guide image is shown only when the user is new (newbie 1) and guideFlag is still true;
     * the flag is then saved as false, so it appears once per install.
     */
    private void checkGuideFlag(int newbie) {
        // 新手标签
        userconfigShareprefence.setValue_int("newbie",
                               newbie);
        boolean guideFlag = userconfigShareprefence
                .getBooleanConfig("guideFlag", true);
        if (newbie == 1 && guideFlag) {
            guide_new_img.setVisibility(View.VISIBLE);
            initGuideBitmap();
            userconfigShareprefence.setBooleanConfig(
                    "guideFlag", false);
        } else {
            guide_new_img.setVisibility(View.GONE);
        }
    }

    /**
     * Called from case 1563 with the next queued gift; showGiftAnimation queues only types 4, 6
     * and 7, which are the three cases here.
     */
    private void showBigGiftNext(FriendDinamicInfo info) {
        switch (info.getGiftType2()) {
            case 4:
                showSuperGift(info);
                break;
            case 6:
                showShipAnim(info);
                break;
            case 7:
                showRocketAnim(info);
                break;
        }
    }

    /**
     * Formats the time on air as hh:mm:ss. For 125 seconds, minute is 2, so the text is 00:02:05;
     * for 3725 seconds, minute is 62, so hour 1, minute 2 and second 3725 - 3600 - 120 = 5 give
     * 01:02:05.
     */
    private void setPlayingTime() {
        int second, minute, hour;
        String retStr = "";
        minute = mChannelPlayTime / 60;
        if (minute < 60) {
            second = mChannelPlayTime % 60;
            retStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
        } else {
            hour = minute / 60;
            minute = minute % 60;
            second = mChannelPlayTime - hour * 3600 - minute * 60;
            retStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }

        // On a queue channel the mic is held for 300 seconds: at 240 seconds the label shows 60
        // seconds left, and at 300 the liver state is cleared and both timers are removed.
        if (mUserInfoMusicer != null) {
            if (isQueueChannel) {
                if (300 - mChannelPlayTime <= 0) {
                    pushErrorAction();
                    tv_playing_status.setText(R.string.channel_upplaying);
                    handler.removeMessages(19086);
                    handler.removeMessages(19087);
                } else {
                    tv_playing_status.setText("倒计时  " + (300 - mChannelPlayTime) + " 秒");
                }
            } else {
                tv_playing_status.setText(getString(R.string.now_live) + retStr);
            }
        } else {
            tv_playing_status.setText(R.string.channel_upplaying);
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes 07; other values, including negatives, are
     * written as they are.
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Shows the loading dialog and requests the entry state; case 6054 or the error case 100000
     * closes the dialog.
     */
    private void getDataNow() {
        setLoading2(R.string.channel_entry_loading,null);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(this, this, 6054)
                .sendRequest(map, 0, null);
    }

    /**
     * Type 1 shows the admin badge on the mic icon, type 2 the owner badge, and any other type
     * hides it.
     */
    private void setMusicerIdType(int type) {
        switch (type) {
            case 1:
                ic_channel_musicer_idtype.setImageResource(R.drawable.ic_channel_admin);
                ic_channel_musicer_idtype.setVisibility(View.VISIBLE);
                break;
            case 2:
                ic_channel_musicer_idtype.setImageResource(R.drawable.ic_channel_master);
                ic_channel_musicer_idtype.setVisibility(View.VISIBLE);
                break;
            default:
                ic_channel_musicer_idtype.setVisibility(View.GONE);
                break;
        }
    }

    public void getConectedMicroData() {
        sendListApplyPublishGuestRequest();
    }

    /**
     * Gift list request; case 6067 stores the list and the balances used by showPopGift.
     */
    private void getGiftList() {
        ChannelRequest request = new ChannelRequest(this, this, 6067);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        request.sendRequest(map, 0, null);
    }

    public void hideEventImg() {
        iv_event.setVisibility(View.GONE);
        iv_marry.setVisibility(View.GONE);
        iv_god.setVisibility(View.GONE);
    }

    /**
     * Shows the mobile data warning at most once: the stored flag is set to false before the
     * dialog opens. The network type string is matched against its mobile data label.
     */
    private void showNetworkDialog() {
        if (userconfigShareprefence.getAppInfo("broadcast_head_mode", true)
                && Commtool.getNetworkType(this).contains("数据网络")) {
            userconfigShareprefence.setAppInfo_boolean("broadcast_head_mode", false);
            if (commDialog == null)
                commDialog = new CommDialog(this);
            commDialog.showDialogComm(changeModeClickListener, 21, null, null);
        }
    }

    /**
     * Asks before resending a failed message; the dialog's confirm button calls the listener built
     * below.
     */
    public void resend(int position, boolean top, FriendDinamicInfo friendDinamicInfo) {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.showDialogComm(getResendClickListener(position, top, friendDinamicInfo), -5,
                getString(R.string.dialog_rebroadcasting), null);
    }

    /**
     * Resend that passes a jewel cost on to the input bar; the plain resend passes -1.
     */
    public void resendWithJewel(int position, boolean top, FriendDinamicInfo friendDinamicInfo, int jewel) {
        channelBottomView.resend(position, top, friendDinamicInfo, jewel);
    }

    /**
     * The resend runs only when the network is reachable at the moment of the click; otherwise the
     * dialog just closes.
     */
    private View.OnClickListener getResendClickListener(final int position, final boolean top,
                                                        final FriendDinamicInfo friendDinamicInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                if (Commtool.NetWorkStatus(ChannelActivity.this)) {
                    channelBottomView.resend(position, top, friendDinamicInfo, -1);
                }
            }
        };
    }

    /**
     * Clears every trace of the liver: the stream and conference stop, both timers end, and the
     * mic icon returns to the empty queue or up-mic image. On a queue channel the join button
     * comes back through showQueueView.
     */
    private void pushErrorAction() {
        mLiverUid = "";
        mLiving = false;
        mIsLiver = false;
        mUserInfoMusicer = null;
        stopPush();
        stopConference();
        channelBottomView.setIsLiver(mIsLiver);
        handler.removeMessages(19086);
        handler.removeMessages(19087);
        if (isQueueChannel) {
            showQueueView();
            ic_channel_musicer.setImageResource(R.drawable.ic_channel_queue_default);
        } else {
            ic_channel_musicer.setImageResource(R.drawable.ic_channel_up_wheat);
        }
        title_tv.setText("");
        setMusicerIdType(0);
        tv_playing_status.setText(R.string.channel_upplaying);
    }

    /**
     * time is in seconds; the step-down message 10459 is posted after time * 1000 ms.
     */
    private void sendQueueTimeDesc(int time) {
        handler.sendEmptyMessageDelayed(10459, time * 1000);
    }

    /**
     * Flies the join button 15dp left and 71dp down while it fades to half opacity and half size
     * over 800 ms. At the end the button is hidden and animated back, so it is in its original
     * place when shown again.
     */
    private void hideAddQueueView() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0f, -Commtool.dip2px(this, 15));
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0f, Commtool.dip2px(this, 71));
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f);
        PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f);
        PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_add_queue, pvhX, pvhY, pvhAlpha, scalex, scaley);
        objectAnimator.setDuration(800);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv_add_queue.setVisibility(View.GONE);
                resetAddQueueView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancellation just cancels the animator; the end callback does the hiding and the
                // reset.
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Runs while the button is hidden, so its position, size and opacity are restored before
     * setVisibility shows it again.
     */
    private void resetAddQueueView() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", -Commtool.dip2px(this, 15), 0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", Commtool.dip2px(this, 71), 0f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f);
        PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_add_queue, pvhX, pvhY, pvhAlpha, scalex, scaley);
        objectAnimator.setDuration(800);
        objectAnimator.start();
    }

    /**
     * A repeat count of 2 makes the shake play three times.
     */
    private void shakeView(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.channel_shake_view);
        anim.setRepeatCount(2);
        view.startAnimation(anim);
    }

    /**
     * The label stays visible even with rank 0, but its text is then empty.
     */
    private void setChannelHot() {
        tv_channel_hot.setVisibility(View.VISIBLE);
        if(mChannelHotRank == 0) {
            tv_channel_hot.setText("");
        } else {
            tv_channel_hot.setBackgroundResource(R.drawable.bg_channel_hot);
            tv_channel_hot.setText("热" + mChannelHotRank);
        }
    }

    /**
     * Runs every 10 seconds from the poll thread through message 10781; case 6083 applies the
     * reply.
     */
    private void sendCheckData() {
            Log.i(TAG, "sendCheckData");
            ChannelRequest request = new ChannelRequest(this, this, 6083);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", Long.valueOf(getMyUid()));
            map.put("loginKey", getLoginKey());
            map.put("channelId", Long.valueOf(mChannelId));
            request.sendRequest(map, 0, null);
    }

    /**
     * Shows up to three top contributor heads. Extra heads are cut off, and empty slots get the
     * dot image; for example one head fills slot 0 and gives slots 1 and 2 the dot. The top marker
     * is made visible only when at least one head exists.
     */
    private void setBroadHotest(List<String> heads) {

        if (heads == null) {
            heads = new ArrayList<String>();
        }
        if (heads.size() > 3) {
            heads = heads.subList(0, 3);
        }
        int i = 0;
        for (i = 0; i < heads.size(); i++) {
            findViewById(R.id.iv_top).setVisibility(View.VISIBLE);
            setImageHead(heads.get(i), mIvHots[i]);
        }
        for (i = heads.size(); i < 3; i++) {
            mIvHots[i].setImageResource(R.drawable.ic_channel_point_char);
        }
    }

    /**
     * A big gift banner lasts 30 minutes from the gift's time. A gift sent 10 minutes ago gives
     * 1800000 - 600000 = 1200000 ms left.
     */
    private void setBigGiftView(FriendDinamicInfo info) {
        int timeToGone = 1000 * 60 * 30;
        long time = System.currentTimeMillis() - Commtool.getLongTypeTime(info.getTime());
        timeToGone = (int) (timeToGone - time);
        channelTopView.setBigGiftView(info, timeToGone);
    }

    /**
     * Loads the avatar as a circle, with the default avatar while loading; Glide caches both the
     * source and the result on disk.
     */
    private void setImageHead(String url, ImageView imageView) {
        Glide.with(this).load(url).transform(new CircleTransform(this)).placeholder(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * The banner link gets the user's uid and login key added, with & if the link already has a
     * query and ? otherwise, so "page?a=1" becomes "page?a=1&uid=...&id=...".
     */
    private void setImageEvent(String url, String clickUrl) {
        Glide.with(XiehouApplication.getInstance()).load(url).placeholder(R.drawable.img_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_event);
        if (clickUrl.contains("?")) {
            mEventUrl = clickUrl + "&uid=" + getMyUid() + "&id=" + getLoginKey();
        } else {
            mEventUrl = clickUrl + "?uid=" + getMyUid() + "&id=" + getLoginKey();
        }
    }

    /**
     * The title shows the connection state first: no network, then connecting while the XMPP
     * connection is missing or not connected, and otherwise the name of the mic holder or an empty
     * text.
     */
    private void netWorkState() {
        if (!Commtool.isNetworkConnected(this)) {
            title_tv.setText("无网络"); // 没网络
        } else if (NotificationService.getXmpp() == null) {
            title_tv.setText("正在连接");
        } else if (NotificationService.getXmpp() != null
                && !NotificationService.getXmpp().isConnected()) {
            title_tv.setText("正在连接");
        } else {
            title_tv
                    .setText(mUserInfoMusicer == null ? "" : mUserInfoMusicer.getName()); // 正常状态
        }
    }

    /**
     * Binds the views and wires every click to onClick. It also starts the header bitmap decode,
     * sets up the queue view and fills the four seat arrays that getMicroInfo and the hemotion
     * messages rely on.
     */
    private void findWidget() {
        square_night = true;
        guide_new_img = (ImageView) findViewById(R.id.guide_new_img);
        guide_new_img.setOnClickListener(this);

        ic_channel_musicer = (ImageView) findViewById(R.id.ic_channel_musicer);
        ic_channel_musicer_idtype = (ImageView) findViewById(R.id.ic_channel_musicer_idtype);
        tv_playing_status = (TextView) findViewById(R.id.tv_playing_status);
        tv_channel_domion = (TextView) findViewById(R.id.tv_channel_domion);
        tv_channel_hot = (TextView) findViewById(R.id.tv_channel_hot);
        title_right_detail = (ImageButton) findViewById(R.id.title_right_detail);
        title_right_imagebutton = (ImageButton) findViewById(R.id.title_right_imagebutton);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_right_detail.setOnClickListener(this);
        title_right_imagebutton.setOnClickListener(this);
        ic_channel_musicer.setOnClickListener(this);

        title_rl = (RelativeLayout) findViewById(R.id.title_rl);

        rl_middle = (LinearLayout) findViewById(R.id.rl_middle);

        sqare_listview = (ChatListView) findViewById(R.id.chatting_lv);

        // 有最新消息
        ll_has_more = (LinearLayout) findViewById(R.id.ll_has_more);
        has_new_msg_cnt = (TextView) findViewById(R.id.has_new_msg_cnt);

        iv_event = (ImageView) findViewById(R.id.iv_event);
        iv_event.setOnClickListener(this);
        // Decodes the header background on a background thread; case -1090 applies it.
        initBitmap();

        //艾特自己
        iv_at_me = (ImageView) findViewById(R.id.iv_at_me);
        ll_at_me = (LinearLayout) findViewById(R.id.ll_at_me);

        channelTopView = (ChannelTopView) findViewById(R.id.broadcast_top_view);
        channelTopView.setChannelActivity(this, screenWidth);
        img_to_bottom = (ImageView) findViewById(R.id.img_to_bottom);

        channelBottomView = (ChannelBottomView) findViewById(R.id.squarebottomview);
        channelBottomView.setActivity(this, screenWidth, screenHeight);
        resizeLayout = (ResizeLinerLayout) findViewById(R.id.resizelayout);

        show_rl = (RelativeLayout) findViewById(R.id.show_rl);
        show_rl.setOnClickListener(this);

        img_to_bottom.setOnClickListener(this);
        sqare_listview.setOnScrollListener(this);
        channelBottomView.setResizeLinearLayout(resizeLayout);
        iv_hot1 = (ImageView) findViewById(R.id.iv_channel_point_1);
        iv_hot2 = (ImageView) findViewById(R.id.iv_channel_point_2);
        iv_hot3 = (ImageView) findViewById(R.id.iv_channel_point_3);

        mIvHots[0] = iv_hot1;
        mIvHots[1] = iv_hot2;
        mIvHots[2] = iv_hot3;

        sqare_listview.setAdapter(broadcastAdapter);
        // Touching the chat closes the keyboard and the emoji panels and restores the event icons;
        // returning false lets the list still scroll.
        sqare_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Commtool.closeKeybord(ChannelActivity.this, channelBottomView.broadcast_et);
                channelBottomView.scrollface_operation.setVisibility(View.GONE);
                channelBottomView.face_operation_rl.setVisibility(View.GONE);
                channelBottomView.setBroadcast_type_llVisit();
                showEventImg();
                return false;
            }
        });
        iv_god = (ImageView) findViewById(R.id.iv_god);
        iv_marry = (ImageView) findViewById(R.id.iv_marry);

        iv_god.setVisibility(View.GONE);
        iv_marry.setVisibility(View.GONE);
        iv_god.setOnClickListener(this);
        iv_marry.setOnClickListener(this);
        ll_at_me.setOnClickListener(this);
        ll_at_me.setVisibility(View.GONE);
        ll_has_more.setOnClickListener(this);

        // A long press on the mic holder opens the manage popup through sendGetUserState, which
        // only sends when the user may manage others.
        ic_channel_musicer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mUserInfoMusicer != null) {
                    sendGetUserState(mUserInfoMusicer.getUid());
                }
                return true;
            }
        });
        findViewById(R.id.ll_right_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Commtool.closeKeybord(ChannelActivity.this, channelBottomView.broadcast_et);
                channelBottomView.scrollface_operation.setVisibility(View.GONE);
                channelBottomView.face_operation_rl.setVisibility(View.GONE);
                channelBottomView.setBroadcast_type_llVisit();
                showEventImg();
                return false;
            }
        });

        iv_add_queue = (ImageView) findViewById(R.id.iv_add_queue);
        iv_add_queue.setOnClickListener(this);
        // At this point isQueueChannel comes from the intent; case 6054 calls it again with the
        // server's status.
        setQueueView();

        //未读去除兴趣组消息和关注频道消息
        int not = userconfigShareprefence
                .getIntConfig("broadcast_count", 0) + userconfigShareprefence
                .getIntConfig("near_broadcast_contact_count", 0);

        channelBottomView.setUnReadMsgCnt(XiehouApplication.getInstance().unreadcount - not);

        ib_micro_control = (ImageButton)findViewById(R.id.ib_micro_control);
        ll_micro_show = (LinearLayout) findViewById(R.id.ll_micro_show);
        ll_micro_all = (LinearLayout) findViewById(R.id.ll_micro_all);
        tv_absent_array[0] = (TextView) findViewById(R.id.tv_absent1);
        tv_absent_array[1] = (TextView) findViewById(R.id.tv_absent2);
        tv_absent_array[2] = (TextView) findViewById(R.id.tv_absent3);
        tv_absent_array[3] = (TextView) findViewById(R.id.tv_absent4);
        rootView = ib_micro_control.getRootView();

        tv_micro_position_array[0] = (TextView) findViewById(R.id.tv_micro_position1);
        tv_micro_position_array[1] = (TextView) findViewById(R.id.tv_micro_position2);
        tv_micro_position_array[2] = (TextView) findViewById(R.id.tv_micro_position3);
        tv_micro_position_array[3] = (TextView) findViewById(R.id.tv_micro_position4);
        iv_micro_head_array[0] = (ImageView) findViewById(R.id.iv_micro_head1);
        iv_micro_head_array[1] = (ImageView) findViewById(R.id.iv_micro_head2);
        iv_micro_head_array[2] = (ImageView) findViewById(R.id.iv_micro_head3);
        iv_micro_head_array[3] = (ImageView) findViewById(R.id.iv_micro_head4);
        iv_micro_icon_array[0] = (ImageView) findViewById(R.id.iv_micro_icon1);
        iv_micro_icon_array[1] = (ImageView) findViewById(R.id.iv_micro_icon2);
        iv_micro_icon_array[2] = (ImageView) findViewById(R.id.iv_micro_icon3);
        iv_micro_icon_array[3] = (ImageView) findViewById(R.id.iv_micro_icon4);
        iv_micro_hemotion[0] = (HemotionView) findViewById(R.id.iv_micro_hemotion1);
        iv_micro_hemotion[1] = (HemotionView) findViewById(R.id.iv_micro_hemotion2);
        iv_micro_hemotion[2] = (HemotionView) findViewById(R.id.iv_micro_hemotion3);
        iv_micro_hemotion[3] = (HemotionView) findViewById(R.id.iv_micro_hemotion4);
        fl_micro_array[0] = (FrameLayout) findViewById(R.id.fl_micro1);
        fl_micro_array[1] = (FrameLayout) findViewById(R.id.fl_micro2);
        fl_micro_array[2] = (FrameLayout) findViewById(R.id.fl_micro3);
        fl_micro_array[3] = (FrameLayout) findViewById(R.id.fl_micro4);
        fl_micro_array[0].setOnClickListener(this);
        fl_micro_array[1].setOnClickListener(this);
        fl_micro_array[2].setOnClickListener(this);
        fl_micro_array[3].setOnClickListener(this);
        ib_micro_control.setOnClickListener(this);
    }

    /**
     * Queue channels hide the detail button, the value row and the contributor heads, and stop the
     * poll; normal channels show them and start the 10 second poll, whose thread is created once
     * per activity.
     */
    private void setQueueView() {
        if (isQueueChannel) {
            title_right_detail.setVisibility(View.GONE);
            iv_add_queue.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_domion_content).setVisibility(View.INVISIBLE);
            findViewById(R.id.channel_point_ll).setVisibility(View.INVISIBLE);
            findViewById(R.id.channel_point_ll).setOnClickListener(null);
            findViewById(R.id.iv_top).setVisibility(View.GONE);
            mRun = false;
        } else {
            title_right_detail.setVisibility(View.VISIBLE);
            iv_add_queue.setVisibility(View.GONE);
            findViewById(R.id.ll_domion_content).setVisibility(View.VISIBLE);
            findViewById(R.id.channel_point_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.channel_point_ll).setOnClickListener(this);
            mRun = true;
            getCheckDataTimer();
        }
    }

    /**
     * Queue channels have no guest seats, so the seat bar and its bottom bar entry are hidden.
     */
    private void hideConnectedMicro() {
        if(isQueueChannel) {
            ll_micro_all.setVisibility(View.GONE);
            channelBottomView.hideConnectedMicro();
        }
    }
    /**
     * Decodes the guide image off the main thread the first time it is needed; -1020 applies it,
     * and -1089 closes the screen when decoding fails.
     */
    private void initGuideBitmap() {

        new Thread() {

            @Override
            public void run() {
                super.run();
                if (mBitGuideNew == null) {
                    mBitGuideNew = Commtool.getSrcImage(
                            XiehouApplication.getInstance(),
                            R.drawable.bg_channel_guide_new);
                    if (mBitGuideNew != null) {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(-1020, 10);
                    } else {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(-1089, 10);

                    }
                }
            }
        }.start();
    }


    /**
     * Runs the decode while mGetBm is true; the result is posted to the handler 10 ms later as
     * -1090, or -1089 when it fails.
     */
    private void initBitmap() {

        new Thread() {

            @Override
            public void run() {

                super.run();
                if (mGetBm) {

                    mBitTop = Commtool.getSrcImage(
                            XiehouApplication.getInstance(),
                            R.drawable.bg_channel_view_top);
                    if (mBitTop != null) {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(-1090, 10);
                    } else {

                        if (handler != null)
                            handler.sendEmptyMessageDelayed(-1089, 10);
                    }
                }
            }
        }.start();
    }

    @Override
    protected boolean isChannelActivity() {
        return true;
    }

    /**
     * Keeps the state info in the application so the channel can be restored, then closes the
     * screen. The active channel flag stays set when isMicController is true.
     */
    private void minimize(boolean isMicController) {
        if (!isMicController) {
            XiehouApplication.getInstance().setChannelState(false);
        }
        XiehouApplication.getInstance().setMinimizeChannelData(stateInfo);
        finish();
    }

    /**
     * The two head arguments are not shown; the marry icon appears with a shake and replaces the
     * event banner.
     */
    private void showMarryInfo(String manHead, String womanHead) {
        iv_marry.setVisibility(View.VISIBLE);
        shakeView(iv_marry);
        iv_event.setVisibility(View.GONE);
    }
    /**
     * The head url is kept in mGodInfo so showEventImg knows the god icon is due; price is not
     * used.
     */
    private void showGodInfo(String fromHead, int price) {
        mGodInfo = fromHead;
        iv_god.setVisibility(View.VISIBLE);
        shakeView(iv_god);
        iv_event.setVisibility(View.GONE);
    }

    /**
     * The next four overrides are forwarded by the emoji panel to the input bar.
     */
    public void send() {
        channelBottomView.send();
    }

    @Override
    public void deleteFaceImage() {
        channelBottomView.deleteFaceImage();
    }

    @Override
    public void setFace(int position, int type) {
        channelBottomView.setFace(position, type);

    }

    @Override
    public void setFaceContent(String spannbleString) {
        channelBottomView.setFaceContent(spannbleString);
    }
    @Override
    public void sendOperation() {
        send();
    }

    /**
     * A closed queue channel closes at once. Otherwise the user confirms, and then a living user
     * steps down with type 1, which also closes the screen, while anyone else sends the exit
     * request. Being in the queue changes the dialog text.
     */
    private void showExitDialog() {

        if (isQueueChannelClosed) {
            finish();
        } else {
            if (commDialog == null)
                commDialog = new CommDialog(this);
            commDialog.showDialogComm2(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commDialog.dismiss();

                    if(mLiving) {
                        sendDownPush(1, getMyUid(), "");
                    } else {
                        sendExitData();
                    }
                }
            }, inQueue ? "退出当前频道，将退出麦序排队，是否确认退出频道" : "是否确认退出",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            commDialog.dismiss();
                        }
                    }, "取消", inQueue ? "确认" : "退出", inQueue ? "提示" : "退出频道");
        }
    }

    /**
     * Used when a manager takes someone off the mic: uid is the one stepped down, and on a queue
     * channel the join button comes back at once.
     */
    public void showDownConfirmLive(final String uid) {

        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.setCanceledOnTouchOutside(false);
        commDialog.showDialogComm2(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commDialog.dismiss();
                        sendDownPush(0, uid, "");
                        if(isQueueChannel) {
                            iv_add_queue.setVisibility(View.VISIBLE);
                        }
                    }
                }, "确认下麦？", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commDialog.dismiss();
                    }
                }, "取消", "下麦", "下麦提示");
    }

    /**
     * Exit request; case 6053 stops all media and closes the screen when the reply arrives.
     */
    private void sendExitData() {
        setLoading2(0, "正在退出频道");
        ChannelRequest channelRequest = new ChannelRequest(
                ChannelActivity.this, this, 6053);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Dispatches every click wired in findWidget by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 退出
            case R.id.title_right_imagebutton:
                showExitDialog();
                break;

            case R.id.guide_new_img:
                guide_new_img.setVisibility(View.GONE);
                break;
            // 回到底部
            case R.id.img_to_bottom:
                scroToBottom();
                break;
            case R.id.ic_channel_musicer:
                // Users who must still bind their account get the bind dialog and nothing else.
                if (checkNeedBind()) {
                    showBindDialog();
                    return;
                }

                // The empty mic can be taken by users with a role above 0, and only on normal
                // channels; queue channels use the queue instead. Tapping an occupied mic opens
                // its holder's card.
                if(mUserInfoMusicer == null) {
                    if (mIdType > 0) {//主播和管理员可以点击
                        if(isQueueChannel) {
                            XiehouApplication.getInstance().showToast("麦序频道只能通过抢麦方式进行上麦哦！");
                        } else {
                            // The icon is disabled and re-enabled by -1091 after 6 seconds, so a
                            // publish request is not sent twice by fast taps.
                            ic_channel_musicer.setEnabled(false);
                            handler.sendEmptyMessageDelayed(-1091, 6000);
                            sendPublishRequest();
                        }
                    } else {
                        if (isQueueChannel) {
                            XiehouApplication.getInstance().showToast("麦序频道只能通过抢麦方式进行上麦哦！");
                        } else {
                            XiehouApplication.getInstance().showToast("请联系播主上麦");
                        }
                    }
                } else {
                    sendGetChannelUserInfo(mUserInfoMusicer.getUid());
                }
                break;
            // Jumps to the first mention and hides the badge, resetting the unread mention count.
            case R.id.ll_at_me:
                showAtMeMsg();
                mAtMeMsgId = "1";
                mUnReadMsg = 0;
                ll_at_me.setVisibility(View.GONE);
                break;
            // Opens the marry screen for the stored uid, then hides the icon and lets the event
            // banner come back if the god icon is also hidden.
            case R.id.iv_marry:
                if (!StringUtils.isEmpty(mMarryUid)) {
                    Intent intent = new Intent(this, MarryMainActivity.class);
                    intent.putExtra("uid", mMarryUid);
                    intent.putExtra("self", false);
                    startActivity(intent);
                    iv_marry.setVisibility(View.GONE);
                    mMarryUid = "";
                    showEvent();
                }
                break;
            // Opens the god screen, clears the god info and lets the event banner come back if the
            // marry icon is also hidden.
            case R.id.iv_god:
                 Intent intent = new Intent(this, ManitoMainActivity.class);
                 startActivity(intent);
                iv_god.setVisibility(View.GONE);
                mGodInfo = "";
                showEvent();
            break;
            case R.id.iv_event:
                if (!StringUtils.isEmpty(mEventUrl)) {
                    Intent intent1 = new Intent(this, GeneralWebViewActivity.class);
                    intent1.putExtra("name", "活动");
                    intent1.putExtra("url", mEventUrl);
                    startActivity(intent1);
                }
                break;
            // Scrolls to the last row and resets the new message badge to 0.
            case R.id.ll_has_more:
                sqare_listview.setSelection(friendDinamicInfos.size() - 1);
                ll_has_more.setVisibility(View.GONE);
                mHasNewMsg = 0;
                has_new_msg_cnt.setText(Html
                        .fromHtml("<font color='#E2434A'>"
                                + mHasNewMsg + "</font>"
                                + " 条新消息"));
                break;
            // Opens the channel detail, passing the input bar's word type only when it has one.
            case R.id.title_right_detail:
                Intent intent2 = new Intent(this, ChannelDetailActivity.class);
                intent2.putExtra("id", mChannelId);
                if (channelBottomView.getWordSuperType() != null) {
                    intent2.putExtra("other_msg", channelBottomView.getWordSuperType());
                }
                startActivity(intent2);
                break;
            case R.id.channel_point_ll:
                Intent intent3 = new Intent(this, ChannelContributionListActivity.class);
                intent3.putExtra("id", mChannelId);
                startActivity(intent3);
                break;
            case R.id.iv_add_queue:
                if (checkNeedBind()) {
                    showBindDialog();
                    return;
                }
                sendAddQueue();
                break;

            // Each seat's tag holds its occupant; an empty seat has no tag, so its click does
            // nothing.
            case R.id.fl_micro1:
                if (v.getTag() != null) {
                    showConnectMicroHeadClick((GuestLiveApplyInfo)v.getTag());
                }
                break;
            case R.id.fl_micro2:
                if (v.getTag() != null) {
                    showConnectMicroHeadClick((GuestLiveApplyInfo)v.getTag());
                }
                break;
            case R.id.fl_micro3:
                if (v.getTag() != null) {
                    showConnectMicroHeadClick((GuestLiveApplyInfo)v.getTag());
                }
                break;
            case R.id.fl_micro4:
                if (v.getTag() != null) {
                    showConnectMicroHeadClick((GuestLiveApplyInfo)v.getTag());
                }
                break;
            // Toggles the seat panel.
            case R.id.ib_micro_control:
                showAndHideMicroLayout();
                break;
            default:
                break;
        }
    }

    /**
     * A click on the user's own seat shows the hemotion list, if it has been loaded; a click on
     * another seat opens that user's card, after the bind check.
     */
    public void showConnectMicroHeadClick(GuestLiveApplyInfo guestLiveApplyInfo) {
        if (guestLiveApplyInfo != null) {
            // 点击自己的麦位时弹出表情列表
            if (guestLiveApplyInfo.getUid() ==
                    Long.valueOf(getMyUid()).longValue()) {
                if (hemotions != null && hemotions.size() > 0) {
                    ChannelHemotionPop channelHemotionPop =
                            new ChannelHemotionPop(this);
                    channelHemotionPop.setHemotionData(hemotions);
                    channelHemotionPop.showAtLocation(title_right_detail, Gravity.CENTER, 0, 0);
                }
            } else {
                if (checkNeedBind()) {
                    showBindDialog();
                    return;
                }
                sendGetChannelUserInfo("" + guestLiveApplyInfo.getUid());
            }
        }
    }

    /**
     * Sends a hemotion as a chat body in brackets, so key "smile" is sent as "[smile]"; seq is
     * passed as the request type.
     */
    public void sendHemotion(Hemotion hemotion, int seq) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("body", "[" + hemotion.getKey() + "]");
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(this, this, 6102)
                .sendRequest(map, seq, null);
    }
    /**
     * Opening shows the panel and slides the bar from -103dp to 0 in 20 ms. Closing animates 0,
     * -103dp and back to 0 and hides the panel at the end, so the bar ends at its resting place.
     */
    public void showAndHideMicroLayout() {
        if (ll_micro_show.getVisibility() == View.GONE) {
            ll_micro_show.setVisibility(View.VISIBLE);
            ib_micro_control.setImageResource(R.drawable.icon_micro_in);
            ObjectAnimator animator = ObjectAnimator.ofFloat(ll_micro_all, "translationY", Commtool.dip2px(this, -103), 0f);
            animator.setDuration(20).start();
        } else {
            ib_micro_control.setImageResource(R.drawable.icon_micro_out);
            ObjectAnimator animator = ObjectAnimator.ofFloat(ll_micro_all, "translationY", 0f, Commtool.dip2px(this, -103), 0f);
            animator.setDuration(20).start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    ll_micro_show.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animator) {

                }
                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Recomputes connectMicro and redraws the four seats: each slot is cleared first, then filled
     * by the guest whose seq equals slot index + 1. A guest with seq 3 lands in slot 2, a muted
     * guest (mute 1) gets the mute icon, and guests with seq outside 1 to 4 are not drawn.
     */
    private void getMicroInfo(List<GuestLiveApplyInfo> mGuestLiveApplyInfos) {
        connectMicro = ChannelConferenceHelper.getInConferenceUserList(mGuestLiveApplyInfos);
        for (int i = 0; i < 4; i++) {
            iv_micro_head_array[i].setVisibility(View.GONE);
            iv_micro_icon_array[i].setImageResource(R.drawable.iv_no_micro);
            tv_micro_position_array[i].setBackgroundResource(R.drawable.bg_no_micro_position);
            fl_micro_array[i].setTag(null);
            for (int j = 0; j < connectMicro.size(); j++) {
                GuestLiveApplyInfo guestLiveApplyInfo = connectMicro.get(j);
                if (guestLiveApplyInfo.getGuestLiveInfo().getSeq() == i + 1) {
                    fl_micro_array[i].setTag(guestLiveApplyInfo);
                    iv_micro_head_array[i].setVisibility(View.VISIBLE);
                    Glide.with(XiehouApplication.getInstance())
                            .load(connectMicro.get(j).getGuestUserInfo().getAvatarUrl())
                            .transform(new CircleTransform(this)).placeholder(R.drawable.avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_micro_head_array[i]);
                    tv_micro_position_array[i].setBackgroundResource(R.drawable.bg_has_micro_position);
                    int cute = guestLiveApplyInfo.getGuestLiveInfo().getMute();
                    if ( cute == 1) {
                        iv_micro_icon_array[i].setImageResource(R.drawable.icon_mute);
                    } else {
                        iv_micro_icon_array[i].setImageResource(R.drawable.iv_has_micro);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Requests the hemotion list; case 6101 stores it.
     */
    private void sendListHemotion() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(this, this, 6101)
                    .sendRequest(map, 0, null);
    }

    /**
     * Marks the input bar as liver when the user is one of the connected guests.
     */
    private void checkUserIsMicro() {
        for (int i = 0; i < connectMicro.size(); i++) {
            GuestLiveApplyInfo info = connectMicro.get(i);
            if(StringUtils.equals(userconfigShareprefence.getUid(), ("" + info.getUid()))) {
                channelBottomView.setIsLiver(true);
            }
        }
    }
    
    /**
     * Marks the user as in the queue, which changes the exit dialog text, and hides the join
     * button.
     */
    public void hideQueneView() {
        inQueue = true;
        iv_add_queue.setVisibility(View.GONE);
    }

    /**
     * Leaves the queue state and shows the join button again.
     */
    public void showQueueView() {
        inQueue = false;
        iv_add_queue.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the queue; case 6085 animates the button away.
     */
    private void sendAddQueue() {
        ChannelRequest request = new ChannelRequest(this, this, 6085);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        request.sendRequest(map, 0, null);
    }

    /**
     * The event banner comes back only when neither the marry icon nor the god icon is visible.
     */
    private void showEvent() {
        if (iv_marry.getVisibility() == View.GONE && iv_god.getVisibility() == View.GONE)
            iv_event.setVisibility(View.VISIBLE);
    }

    /**
     * Decides from the stored marry uid and god info, not from current visibility: with neither,
     * the event banner shows; otherwise it is hidden and each pending icon is shown.
     */
    public void showEventImg() {
        if (StringUtils.isEmpty(mMarryUid) && StringUtils.isEmpty(mGodInfo)) {
            iv_event.setVisibility(View.VISIBLE);
        } else {
            iv_event.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(mMarryUid))
                iv_marry.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(mGodInfo))
                iv_god.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls to the row whose random id matches the stored mention; when that leaves the last row
     * visible, the new message badge and the at-me badge are also cleared.
     */
    private void showAtMeMsg() {
        for (int i = 0; i < friendDinamicInfos.size(); i++) {
            if(mAtMeMsgId.equals(friendDinamicInfos.get(i).getRandowId())) {
                sqare_listview.setSelection(i);
                if (sqare_listview.getLastVisiblePosition() >= friendDinamicInfos.size() - 1) {
                    ll_has_more.setVisibility(View.GONE);
                    mHasNewMsg = 0;
                    has_new_msg_cnt.setText(Html
                            .fromHtml("<font color='#E2434A'>"
                                    + mHasNewMsg + "</font>"
                                    + " 条新消息"));
                    ll_at_me.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The super gift view is created on first use and added full size over the chat; isBigGiftRun
     * stays true until showEnd posts 1563, which starts the next queued gift.
     */
    private void showSuperGift(FriendDinamicInfo info) {
        isBigGiftRun = true;
        if (superGiftView == null) {
            superGiftView = new ChannelSuperGiftView(this);
            show_rl.addView(superGiftView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (!superGiftView.isInit()) {
            superGiftView.init(screenWidth);
        }
        superGiftView.setEndImpl(this);
        superGiftView.setGiftValue(info);
    }

    /**
     * A star gift shows in the top view; the normal gift animation is then moved below it, 20
     * pixels past the top view plus the 90dp base.
     */
    private void showGiftStar(FriendDinamicInfo info) {
        if (channelTopView != null) {
            channelTopView.showStarGift(info);
        }
        if (giftAmimationView != null) {
            if(channelTopView.getNormalGiftTopHeight() == 0) {
                mHeight = mHeightTmp + 20;
            } else {
                mHeight = channelTopView.getNormalGiftTopHeight() + mHeightTmp + 20;
            }
            giftAmimationView.setTopMargin(mHeight);
        }
    }

    /**
     * Hides the scroll-down button and the new message badge, then scrolls to the last row when
     * the list is not empty.
     */
    public void scroToBottom() {
        img_to_bottom.setVisibility(View.GONE);
        ll_has_more.setVisibility(View.GONE);
        if (broadcastAdapter.getFriendDinamicInfos().size() > 0) {
            sqare_listview.setSelection(broadcastAdapter
                    .getFriendDinamicInfos().size() - 1);
        }
    }

    /**
     * The back key first hides the guide and closes an open emoji panel. Otherwise a living user
     * gets the step-down dialog and the key is consumed, while anyone else gets the exit dialog
     * and the key is also passed on. Other keys and key-up events go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean exit = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                if(guide_new_img.getVisibility() == View.VISIBLE){
                    guide_new_img.setVisibility(View.GONE);
                }
                if(channelBottomView.face_operation_rl.getVisibility() == View.VISIBLE) {
                    channelBottomView.setBroadcast_type_llVisit();
                    channelBottomView.face_operation_rl.setVisibility(View.GONE);
                }else {
                        if(mLiving) {
                            showDownLiving();
                        } else {
                            showExitDialog();
                            exit = super.dispatchKeyEvent(event);
                        }
                }
            } else {
                exit = super.dispatchKeyEvent(event);
            }
        } else {
            exit = super.dispatchKeyEvent(event);
        }
        return exit;
    }

    /**
     * Despite its name, it only reports whether the user is living.
     */
    public boolean showDownLive() {
        return mLiving;
    }

    /**
     * Same dialog as the overload without arguments; channelId is not used.
     */
    public void showDownLiving(final String channelId) {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.showDialogComm2(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                sendDownPush(1, getMyUid(), "");
            }
        }, "退出频道将停止直播，确认退出？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        }, "取消", "退出", "确认退出");

    }

    /**
     * Confirming steps down with type 1, which closes the screen after the reply (case 6100).
     */
    public void showDownLiving() {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.showDialogComm2(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                sendDownPush(1, getMyUid(), "");
            }
        }, "退出频道将停止直播，确认退出？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        }, "取消", "退出", "确认退出");

    }

    /**
     * When scrolling stops at the last row, the new message badge and the at-me badge are cleared.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    ll_has_more.setVisibility(View.GONE);
                    mHasNewMsg = 0;
                    has_new_msg_cnt.setText(Html
                            .fromHtml("<font color='#E2434A'>"
                                    + mHasNewMsg + "</font>"
                                    + " 条新消息"));
                    ll_at_me.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Tells the chat list which row is at the top, for its pull-to-refresh handling.
        sqare_listview.setFistitemIndex(firstVisibleItem);
    }

    /************************** 通信相关 **************************/
    @Override
    public void despatch(Object obj, Object other_msg, Object other2_msg,
                         int page, int type, int count) {
        // Wraps a reply for the handler: what is the page code, arg1 the type and arg2 the count,
        // and both extra objects go into the bundle. Both extras must be Serializable or null, or
        // the casts throw.
        Message msg = new Message();
        msg.what = page;
        msg.arg1 = type;
        msg.arg2 = count;
        msg.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putSerializable("other_msg", (Serializable) other_msg);
        bundle.putSerializable("other2_msg", (Serializable) other2_msg);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    @Override
    public void handleErrorInfo(String error_msg, int type, int error_code) {
        // Errors all use what 100000; arg1 is the error code that the handler branches on.
        Message msg = new Message();
        msg.what = 100000;
        msg.arg2 = type;
        msg.arg1 = error_code;
        msg.obj = error_msg;
        handler.sendMessage(msg);
    }

    /**
     * Adds the user's own message at the end and scrolls to it, whether or not history is still
     * parked.
     */
    public void addMyBroadcast(FriendDinamicInfo friendDinamicInfo) {
        friendDinamicInfos.add(friendDinamicInfo);
        broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
        broadcastAdapter.notifyDataSetChanged();
        sqare_listview.setSelection(friendDinamicInfos.size() - 1);
    }

    /**
     * 处理礼物动画
     * */
    private List<FriendDinamicInfo> mBigGiftInfos = new ArrayList<FriendDinamicInfo>();
    /**
     * Normal gifts (type 1) animate at once, and star gifts (type 3) go to the top view. Super
     * (4), ship (6) and rocket (7) gifts are queued and play one at a time: the first starts at
     * once, and each later one waits for showEnd.
     */
    private void showGiftAnimation(FriendDinamicInfo info) {
        switch (info.getGiftType2()) {
            case 1:
                showGiftNormalAnimation(info);
                break;
            case 3:
                showGiftStar(info);
                break;
            case 4:
                mBigGiftInfos.add(info);
                if (!isBigGiftRun) {
                    showSuperGift(getGiftInfo());
                }
                break;
            case 6:
                mBigGiftInfos.add(info);
                if (!isBigGiftRun) {
                    showShipAnim(getGiftInfo());
                }
                break;
            case 7:
                // Rocket gifts get a fixed icon url before they are queued.
                String giflurl = "http://images.example/channel/gift/gif/80041_02.png";
                info.setGiftIcon(giflurl);
                mBigGiftInfos.add(info);
                if (!isBigGiftRun) {
                    showRocketAnim(getGiftInfo());
                }
                break;
            default:
                break;
        }
    }

    /**
     * True from the start of a big gift until the queue is found empty in case 1563.
     */
    private boolean isBigGiftRun = false;
    /**
     * The ship view is created on first use and kept afterwards; the gift popup and the keyboard
     * are closed so they do not cover the animation.
     */
    private void showShipAnim(FriendDinamicInfo info) {
        isBigGiftRun = true;
        if (shipWaveAnimView == null) {
            shipWaveAnimView = new ShipWaveAnimView(this);
            show_rl.addView(shipWaveAnimView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (sendGiftPopWindow != null) {
            sendGiftPopWindow.popWindow.dismiss();
        }
        if (!shipWaveAnimView.isBitmapInit()) {
            shipWaveAnimView.initBitmap();
        }
        Commtool.closeKeybord(this, channelBottomView.broadcast_et);
        shipWaveAnimView.setImpl(this);
        shipWaveAnimView.setGiftContent(info);
    }

    /**
     * The rocket view is added full size on first use; showEnd removes it when it finishes, so a
     * new one is built for the next rocket.
     */
    private void showRocketAnim(FriendDinamicInfo info) {
        isBigGiftRun = true;
        if (rocketView == null) {
            rocketView = new ChannelGiftRocketView(this);
            show_rl.addView(rocketView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if(!rocketView.isInit()) {
            rocketView.init(screenWidth, screenHeight);
        }
        if (sendGiftPopWindow != null) {
            sendGiftPopWindow.popWindow.dismiss();
        }
        Commtool.closeKeybord(this, channelBottomView.broadcast_et);
        rocketView.setImpl(this);
        rocketView.setGiftValue(info);
    }

    /**
     * Takes the oldest queued gift, or returns null when the queue is empty, since the exception
     * from remove(0) is swallowed.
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
     * Sets the application animation flag so entry animations wait. The gift animation is placed
     * 20 pixels below the top view's normal gift area plus the 90dp base, or just below the base
     * when that area has no height.
     */
    private void showGiftNormalAnimation(FriendDinamicInfo info) {
       XiehouApplication.getInstance().setAnimaiotn_show(true);
        if(channelTopView.getNormalGiftTopHeight() == 0) {
            mHeight = mHeightTmp + 20;
        } else {
            mHeight = channelTopView.getNormalGiftTopHeight() + mHeightTmp + 20;
        }
        if (giftAmimationView == null) {
            giftAmimationView = new ChannelGiftAnimationVeiw(this);
            show_rl.addView(giftAmimationView);
        }
        if (!giftAmimationView.isInit()) {
            giftAmimationView.init(screenWidth);
        }
        giftAmimationView.setTopMargin(mHeight);
        giftAmimationView.setAtMeImpl(this);
        giftAmimationView.showGiftAnimation(info);
    }

    /**
     * Plays an entry animation when none is showing and the big image field reads as four parts
     * "1;kind;a;b". Kind 1 uses the first car view and kind 2 the second, with a and b passed to
     * reSetView; for example "1;2;x;y" uses the second car. The views are added to the layout only
     * if they report init.
     */
    private void showAutoAnimation(FriendDinamicInfo info) {
        String images = info.getImageBig();
        if (!XiehouApplication.getInstance()
                .isAnimaiotn_show()
                && Commtool.stringValid(images)) {
            String[] strings = images.split(";");
            if (strings[0].equals("1") && strings.length == 4) {
                XiehouApplication.getInstance().setAnimaiotn_show(true);
                if (strings[1].equals("1")) {
                    if (animationCarView == null) {
                        animationCarView = new AnimationCarView(
                                this, screenWidth,
                                screenHeight);
                        if (animationCarView.isInit())
                            show_rl.addView(animationCarView);
                    }
                    animationCarView.setAvatarAndTip(info);
                    animationCarView.reSetView(strings[2],
                            strings[3]);
                } else if (strings[1].equals("2")) {
                    if (animationCar1View == null) {
                        animationCar1View = new AnimationCar1View(
                                this, screenWidth,
                                screenHeight);
                        if (animationCar1View.isInit())
                            show_rl.addView(animationCar1View);
                    }
                    animationCar1View.setAvatarAndTip(info);
                    animationCar1View.reSetView(strings[2],
                            strings[3]);
                }
            }
        }
    }

    /**
     * Shown when a manager moves the user onto the mic; confirming accepts the invite with accept
     * 1, while the other button only closes the dialog.
     */
    private void showConfirmLive(final String liveId) {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.setCanceledOnTouchOutside(false);
        commDialog.showDialogComm2(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                sendReplyInviteAndStartPublishRequest(liveId, 1);
            }
        }, "您已被抱上麦", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        }, "下麦", "开始聊天", "上麦提示");
    }

    /**
     * Queue turn confirmation with an 8 second countdown; confirming sends 6058.
     */
    private void showConfirmLiveQueue() {

        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.setCanceledOnTouchOutside(false);
        commDialog.showDialogCommTime(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                sendLiveConfirm();

            }
        }, "是否确认上麦", "取消", "确认", "上麦确认", 8);

    }

    /**
     * Shown when a liver tries to accept a fifth guest.
     */
    private void showAlertConfirmDialog() {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.setCanceledOnTouchOutside(false);
        commDialog.showOneButtonDialog("只允许最多4人同时连麦", "确认", "连麦提醒", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        });
    }

    /**
     * The countdown is the seconds until prepareExpireTime, or 8 when none is given; an expiry
     * 5500 ms away gives 5. Any dismiss other than the buttons, such as the countdown ending,
     * drops the user's guest slot.
     */
    private void showConfirmConference(long guestLiveId, long prepareExpireTime) {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        int countdown = 8;
        if (prepareExpireTime > 0) {
            countdown = (int)((prepareExpireTime - System.currentTimeMillis()) / 1000);
        }
        commDialog.setCanceledOnTouchOutside(false);
        commDialog.showDialogCommTime2(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dismiss listener is removed first, so confirming does not also send the drop
                // request.
                commDialog.setOnDismissListener(null);
                commDialog.dismiss();
                sendStartPublishGuestRequest(guestLiveId);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is removed before dismiss, so cancelling sends the drop request
                // once instead of twice.
                commDialog.setOnDismissListener(null);
                commDialog.dismiss();
                sendDropPublishGuestRequest(Long.parseLong(getMyUid()));
            }
        }, "是否连麦", "取消", "确认", "连麦确认", countdown);
        commDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendDropPublishGuestRequest(Long.parseLong(getMyUid()));
            }
        });
    }

    /**
     * Confirms the queue turn; case 6058 may start the step-down countdown.
     */
    private void sendLiveConfirm(){

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(this, this, 6058).sendRequest(map, 0, null);
    }

    /**
     * True while the user is waiting in the queue; it changes the exit dialog text.
     */
    private boolean inQueue = false;
    /**
     * Counts a new message only while the last row is not visible, and shows the badge with the
     * count in red.
     */
    private void hasMoreMsg() {
        if (sqare_listview.getLastVisiblePosition() < friendDinamicInfos.size() - 1) {
            mHasNewMsg++;
            ll_has_more.setVisibility(View.VISIBLE);
            has_new_msg_cnt.setText(Html
                    .fromHtml("<font color='#E2434A'>" + mHasNewMsg
                            + "</font>"
                            + " 条新消息"));
        }
    }

    /**
     * Last stream url used for pulling or publishing; a reconnect after a disconnect replays it
     * with startPlay.
     */
    private String pushUrl = "";
    /**
     * Set when the network drops, so CONNECT_SUCCESS knows playback must be resumed.
     */
    private boolean isDisconnect = false;
    /**
     * 在Activity里，接收服务后台消息
     */
    @Override
    public void onReceive(Intent intent) {

        // Channel messages are parsed into a FriendDinamicInfo and handled by type; other actions
        // update counters, mute state, connection text or guest mic state.
        if (intent.getAction().equals("com.xiehou.channel.messsage")) {

            // The IQ arrives in the extra "channelMessageInfo"; an empty body is ignored.
            NotificationIQ notificationIQ = (NotificationIQ) intent
                    .getExtras().get("channelMessageInfo");
            String body = notificationIQ.getBody();
            if (Commtool.stringValid(body)) {
                FriendDinamicInfo friendDinamicInfo = notificationIQ
                        .unshelFriendDinamicInfo(body);
                int type_1 = friendDinamicInfo.getType();
                // Only the types listed in isChannelMsg are handled; anything else is dropped.
                if (isChannelMsg(type_1)) {
                    // Type 13: a marriage event, whose body JSON holds the couple's uid shown by
                    // the marry icon.
                    if (type_1 == 13) {
                        try {
                            JSONObject json = new JSONObject(friendDinamicInfo.getBody());
                            String head = json.optString("head", "");
                            String thead = json.optString("thead", "");
                            mMarryUid = json.optString("uid");
                            showMarryInfo(head, thead);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type_1 == 6) {
                        // Type 6: someone went on the mic. The old stream stops, and the mic
                        // holder is rebuilt from the message; then the user publishes, stays in
                        // the conference, or pulls the stream, depending on who they are.
                        Log.i(TAG, "type_1 == 6uid = " + friendDinamicInfo.getUid());
                        // Pulling stops first for everyone; the user's own push and conference
                        // stop only if the message names them.
                        stopPlay();
                        if(StringUtils.equals(getMyUid(), friendDinamicInfo.getUid())) {
                            stopPush();
                            stopConference();
                        }
                        // Both timers are cleared here and one 19087 tick is started below, so the
                        // time counts once from 0.
                        handler.removeMessages(19086);
                        handler.removeMessages(19087);
                        mUserInfoMusicer = new UserInfo();
                        mUserInfoMusicer.setUid(friendDinamicInfo.getUid());
                        mUserInfoMusicer.setName(friendDinamicInfo.getName());
                        mUserInfoMusicer.setHead(friendDinamicInfo.getHead());
                        mUserInfoMusicer.setGender(friendDinamicInfo.getSex());
                        mUserInfoMusicer.setAge(friendDinamicInfo.getAge());
                        mUserInfoMusicer.setTitle(friendDinamicInfo.getTitle());
                        mUserInfoMusicer.setVipLevel(friendDinamicInfo.getVipLevel());
                        try {
                            JSONObject json = new JSONObject(friendDinamicInfo.getBody());
                            // The live id is kept for sendDownPush.
                            mPullId = json.optString("liveId");
                            mLiverUid = friendDinamicInfo.getUid();
                            // The user is the new mic holder: a publishing manager (role 1) is
                            // built, the push starts to pushAddress, and the conference starts if
                            // guests are already connected.
                            if (friendDinamicInfo.getUid().equals(getMyUid())) {
                                mLiving = true;
                                mIsLiver = true;
                                initRTCMediaStreamingManager(1);
                                pushUrl = json.optString("pushAddress", "");
                                startPublish(pushUrl);
                                if (mainMcRTCInfo != null && connectMicro.size() > 0) {
                                    startConference(String.valueOf(mainMcRTCInfo.getRoomName()),mainMcRTCInfo.getToken());
                                }
                                tv_playing_status.setText("正在直播");
                                mChannelPlayTime = 0;
                                handler.sendEmptyMessageDelayed(19087, 1000);
                            }else {
                                // A connected guest keeps hearing through the conference, so no
                                // stream is pulled for them.
                                if (ChannelConferenceHelper.isConnectMicro(Long.parseLong(getMyUid()),connectMicro)) {
                                    mLiving = false;
                                    mIsLiver = false;
                                    tv_playing_status.setText(R.string.channel_loading);
                                    mChannelPlayTime = 0;
                                    handler.sendEmptyMessageDelayed(19087, 1000);
                                } else {
                                    // A plain listener pulls the live stream from pullRtmp.
                                    mLiving = false;
                                    mIsLiver = false;
                                    pushUrl = json.optString("pullRtmp","");
                                    startPlay(pushUrl);
                                    Log.i(TAG,"page = 2543");
                                    tv_playing_status.setText(R.string.channel_loading);
                                    mChannelPlayTime = 0;
                                    handler.sendEmptyMessageDelayed(19087, 1000);
                                }

                            }
                            setMusicerIdType(friendDinamicInfo.getIdType());

                            title_tv.setText(mUserInfoMusicer.getName()); // 主播
                            channelBottomView.setIsLiver(mIsLiver);
                            // A manager's open list dialog is closed, since the mic holder has
                            // changed.
                            if (mIdType > 0) {
                                if (commListviewDialog != null) {
                                    commListviewDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setImageHead(mUserInfoMusicer.getHead(),ic_channel_musicer);
                        setChannelHot();
                        ic_channel_musicer.setEnabled(true);
                        // The queue popup is refreshed, as the queue has moved on.
                        if(isQueueChannel) {
                            sendUpdateQueueList();
                        }
                    } else if (type_1 == 7) {
                        // Type 7: someone left the mic of this channel; the user gets a toast when
                        // it is them.
                        Log.i(TAG, "type_1 == 7uid = " + friendDinamicInfo.getUid());
                        if (friendDinamicInfo.getChannelId().equals(
                                mChannelId)) {
                            if(friendDinamicInfo.getUid().equals(getMyUid())) {
                                XiehouApplication.getInstance().showToast("您已下麦");
                            }
                            downMicro(friendDinamicInfo.getUid());
                        }
                    } else if (type_1 == 1 || type_1 == 2 || type_1 == 4 || type_1 == 5) {
                        // Types 1, 2, 4 and 5 are chat and gift messages and are ignored once the
                        // queue channel is closed. A super message of type 2 or 4 shows the big
                        // banner for 30 minutes.
                        if (!isQueueChannelClosed ) {
                            if (friendDinamicInfo.getIsSuper() > 0) {
                                if (type_1 == 2 || type_1 == 4) {
                                    channelTopView.setBigGiftView(friendDinamicInfo,
                                            1000 * 60 * 30);
                                    handler.sendEmptyMessageDelayed(1129, 200);
                                }
                            }
                            // While history is still parked, new messages go to the buffer so they
                            // follow the history when it is merged.
                            if(!mMsgInfoTmp.isEmpty()){
                                mMsgInfoTmp.add(friendDinamicInfo);
                            } else {
                                friendDinamicInfos.add(friendDinamicInfo);
                                broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                                broadcastAdapter.notifyDataSetChanged();
                            }

                            // Type 5 may play an entry animation and type 2 a gift animation.
                            if (type_1 == 5) {
                                showAutoAnimation(friendDinamicInfo);
                            } else if (type_1 == 2) {
                                showGiftAnimation(friendDinamicInfo);
                            }
                        }
                    } else if (type_1 == 11) {
                        // Type 11 is added only when it belongs to this channel.
                        if (mChannelId.equals(friendDinamicInfo.getChannelId())) {
                            friendDinamicInfos.add(friendDinamicInfo);
                            broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                            broadcastAdapter.notifyDataSetChanged();
                        }
                    } else if (type_1 == 18) {
                        // Type 18 closes the queue channel: the queue popup is dismissed and the
                        // overlay shows the server's text.
                        if (mChannelId.equals(friendDinamicInfo.getChannelId())) {
                            isQueueChannelClosed = true;
                            if (mQueuePop != null) {
                                mQueuePop.dismiss();
                            }
                            try {
                                JSONObject json = new JSONObject(friendDinamicInfo.getBody());
                                addQueueClose(json.optString("closedMsg", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (type_1 == 108) {
                        // Types 108, 106 and 107 change the guest mics, so the apply list is
                        // requested again.
                        sendListApplyPublishGuestRequest();
                    } else if (type_1 == 106) {
                        sendListApplyPublishGuestRequest();
                    } else if (type_1 == 107) {
                        sendListApplyPublishGuestRequest();
                    } else if (type_1 == 201) {
                        // Type 201 plays a hemotion on the sender's seat; it is skipped while the
                        // seat panel is hidden.
                        if (ll_micro_show.getVisibility() == View.GONE) {
                            return;
                        }
                        if (Commtool.stringValid(body)) {
                            String b = friendDinamicInfo.getBody();
                            Gson gson = new Gson();
                            // Backslashes are removed before Gson parses the body. Frame i is
                            // prefix + polls[i] and the last frame is prefix + term; for example
                            // prefix "p/" with polls ["1", "2"] gives frames "p/1" and "p/2".
                            HemotionAnimEntity hemotionAnimEntity = gson.fromJson(b.replace("\\", ""), HemotionAnimEntity.class);
                            String[] imgs = new String[hemotionAnimEntity.getPolls().size()];
                            for (int i = 0; i < hemotionAnimEntity.getPolls().size(); i++) {
                                imgs[i] = hemotionAnimEntity.getPrefix() + hemotionAnimEntity.getPolls().get(i);
                            }
                            String endImg = hemotionAnimEntity.getPrefix() + hemotionAnimEntity.getTerm();
                            // Each seat whose occupant uid equals the sender plays the frames for
                            // the given rounds and seconds.
                            for (int i = 0; i < fl_micro_array.length; i++) {
                                GuestLiveApplyInfo guestLiveApplyInfos = (GuestLiveApplyInfo) fl_micro_array[i].getTag();
                                if (guestLiveApplyInfos != null) {
                                    long uid = guestLiveApplyInfos.getUid();
                                    long imUid = Long.valueOf(friendDinamicInfo.getUid());
                                    if(uid == imUid) {
                                        iv_micro_hemotion[i].startAnimation(imgs, hemotionAnimEntity.getRound(),hemotionAnimEntity.getPollSeconds(),endImg, hemotionAnimEntity.getTermSeconds());
                                    }
                                }
                            }
                        }
                    } else {
                        // After the checks above, only types 10 and 20 reach here: they count
                        // toward the new message badge and may mention the user.
                        if (!isQueueChannelClosed) {
                            hasMoreMsg();
                            if (StringUtils.isNotEmpty(friendDinamicInfo.getUids())) {
                                if (isContactMe(friendDinamicInfo.getUids())) {
                                    // A mention gets a new random id, so the at-me badge can
                                    // scroll to its row.
                                    friendDinamicInfo.setRandowId(Commtool.getRanUUID());
                                    ll_at_me.setVisibility(View.VISIBLE);
                                    mUnReadMsg++;
                                    if (mUnReadMsg == 1) {
                                        mAtMeMsgId = friendDinamicInfo.getRandowId();
                                        setImageHead(friendDinamicInfo.getHead(), iv_at_me);
                                    }
                                }
                            }
                            if(!mMsgInfoTmp.isEmpty()) {
                                mMsgInfoTmp.add(friendDinamicInfo);
                            } else {
                                friendDinamicInfos.add(friendDinamicInfo);
                                broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                                broadcastAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if ("com.xiehou.action.unread_notification".equals(intent
                .getAction())) {
            // Recomputes the unread badge in the same way as findWidget.
            int not = userconfigShareprefence
                            .getIntConfig("broadcast_count", 0) + userconfigShareprefence
                            .getIntConfig("near_broadcast_contact_count", 0);
            channelBottomView.setUnReadMsgCnt(XiehouApplication.getInstance().unreadcount
                            - not);
        } else if (intent.getAction().equals("os.imlianlian.send.invent.succ")) {
            // A sent invite is shown in the chat when it belongs to this channel.
            FriendDinamicInfo friendDinamicInfo = (FriendDinamicInfo) intent
                    .getSerializableExtra("info");
            if (mChannelId.equals(friendDinamicInfo.getChannelId())) {
                friendDinamicInfos.add(friendDinamicInfo);
                broadcastAdapter.setFriendDinamicInfos(friendDinamicInfos);
                broadcastAdapter.notifyDataSetChanged();
            }
        } else if (intent.getAction().equals(
                "com.xiehou.channel.confirm.messsage")) {
            // Confirm messages are ignored while the queue channel is closed.
            if (isQueueChannelClosed) {
                return;
            }
            final int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 0:// 上麦确认
                    // Type 0: go-on-mic confirmation, not shown to the current mic holder. Queue
                    // channels show the timed confirm, while normal channels need a liveId.
                    if (!mLiverUid.equals(getMyUid())) {
                        if(isQueueChannel) {
                            showConfirmLiveQueue();
                        } else {
                            String liveId = intent.getStringExtra("liveId");
                            if (!TextUtils.isEmpty(liveId)) {
                                showConfirmLive(liveId);
                            }
                        }
                    }
                    break;
                case 1:// 禁言
                    // Type 1: the user is muted for 3 minutes; 1099 lifts the mute after 180000
                    // ms.
                    mIsForbid = true;
                    channelBottomView.setForbid(mIsForbid);
                    handler.sendEmptyMessageDelayed(1099, 3 * 60 * 1000);
                    XiehouApplication.getInstance().showToast("你已被禁言3分钟");
                    break;
                case 2:// 禁言取消
                    mIsForbid = false;
                    channelBottomView.setForbid(mIsForbid);
                    XiehouApplication.getInstance().showToast("禁言3分钟已取消");
                    break;
                case 3:// 踢出频道
                    // Type 3: the user was kicked, so every stream stops and the screen closes.
                    XiehouApplication.getInstance().showToast("你已被踢出频道");
                    stopPlay();
                    stopPush();
                    stopConference();
                    finish();
                    break;
                case 4://add manage
                    // Types 4 and 5 grant or remove the manager role, only when the JSON names
                    // this channel.
                    String uids = intent.getStringExtra("info");
                    if (isCurrentChannel(uids)) {
                        mIdType = 1;
                    }
                    break;

                case 5:
                    String uids1 = intent.getStringExtra("info");
                    if (isCurrentChannel(uids1)) {
                        mIdType = 0;
                    }
                    break;
                case 6:
                    // Type 6: a message failed; its row gets state 2, and the server text is shown
                    // when the JSON names this channel.
                    String info = intent.getStringExtra("info");
                    String mobileId = intent.getStringExtra("mobileId");
                    updateMessageList(mobileId, 2);// 发送失败
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        String channel = jsonObject.optString("channelId");
                        String msg = jsonObject.optString("msg", "");
                        if (mChannelId.equals(channel)) {
                            XiehouApplication.getInstance().showToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    // Type 7: a god event with its head url; price is passed along.
                    String fromHead = intent.getStringExtra("fromHead");
                    int price = intent.getIntExtra("price", 0);
                    showGodInfo(fromHead, price);
                    break;
                default:
                    break;
            }
        } else if (intent.getAction().equals("com.channel.play.successed")) {
            System.out.println("--------play.successed----------");
            // Playback has started, so the ticking timer restarts at once and shows the time.
            handler.removeMessages(19086);
            handler.removeMessages(19087);
            handler.sendEmptyMessage(19087);
        } else if (intent.getAction().equals("com.xiehou360.play.audio.error")) {
            XiehouApplication.getInstance().showToast("播放失败，请检查网络设置");
        } else if (intent.getAction().equals(
                "android.net.conn.CONNECTIVITY_CHANGE")) {
            // Each network change may show the one-time mobile data warning.
            showNetworkDialog();
        } else if (intent.getAction().equals("com.xiehou.channel.message_state")) {
            // Updates a message row's send state by its mobile id.
            int state = intent.getIntExtra("state", 0);
            String mobileId = intent.getStringExtra("mobileId");
            updateMessageList(mobileId, state);
        } else if ("cn.elderen.client.CONNECT_NETWORK".equals(intent.getAction())) {
            title_tv.setText("连接中..."); // 连接中
            Log.i(TAG, "ACTION_CONNECT_NETWORK连+接中");
        } else if ("cn.elderen.client.DISCONNECT_NETWORK".equals(intent.getAction())) {
            title_tv.setText("无网络"); // 无网络
            // When the network drops while the user is the mic holder, they are taken off the mic
            // locally.
            isDisconnect = true;
            if (mIsLiver)
                downMicro(getMyUid());
            Log.i(TAG, "ACTION_DISCONNECT_NETWORK无网络");
        } else if ("cn.elderen.client.CONNECT_SUCCESS".equals(intent
                .getAction())) {
            title_tv.setText(mUserInfoMusicer==null?"":mUserInfoMusicer.getName()); // 正常状态
            Log.i(TAG, "ACTION_CONNECT_SUCCESS 连接成功");
            // Playback resumes after a drop only for a plain listener: the liver publishes, and a
            // connected guest hears through the conference.
            if (isDisconnect && !mIsLiver
                    && !ChannelConferenceHelper.isConnectMicro(Long.parseLong(getMyUid()), connectMicro)) {
                isDisconnect = false;
                startPlay(pushUrl);
            }
        } else if ("cn.elderen.client.RECONNECTION".equals(intent.getAction())) {
            title_tv.setText("连接中..."); // 连接中
            Log.i(TAG, "ACTION_RECONNECTION 重连");
        } else if ("com.xiehou.channel.info.update".equals(intent.getAction())) {
            // The title name is stored even if empty; the name and cover of the channel info
            // change only when a name is given.
            String titleName = intent.getStringExtra("other_msg");
            mChannelName = titleName;
            if (!StringUtils.isEmpty(titleName)) {
                title = titleName;
                mChannelInfo.setName(title);
                mChannelInfo.setImgUrl(intent.getStringExtra("coverImageUrl"));
            }
        } else if ("com.xiehou.channel.guest_apply".equals(intent.getAction())) {
            // Guest mic events by type: 1 a new application, 2 and 5 an invite to confirm, 4 the
            // end of the user's guest session.
            switch(intent.getIntExtra("type", -1)) {
                case 1:
                    // The list is refreshed if the popup is open, otherwise the bottom bar shows a
                    // notification.
                    if(conferenceApplyListPopupWindow != null && conferenceApplyListPopupWindow.isShown()) {
                        sendListApplyPublishGuestRequest();
                    } else {
                        channelBottomView.showConferenceNotification();
                    }
                    break;
                case 2:
                    long guestLiveId = intent.getLongExtra("guestLiveId", 0);
                    long prepareExpireTime = intent.getLongExtra("prepareExpireTime", 0);
                    if (guestLiveId != 0) {
                        showConfirmConference(guestLiveId, prepareExpireTime);
                    }
                    break;
                case 4:
                    // After leaving the guest conference, the user goes back to pulling the live
                    // stream, when one is known from the state reply.
                    stopConference();
                    if(stateInfo != null && stateInfo.getLiveInfo() != null) {
                        pushUrl = stateInfo.getLiveInfo().getPullRtmp();
                        startPlay(pushUrl);
                        Log.i(TAG,"page = 2810");
                    } else {
                        // The entry answers the room's history again: it replaces the lines shown, as in onNewIntent.
                        friendDinamicInfos.clear();
                        broadcastAdapter.notifyDataSetChanged();
                        getDataNow();
                    }
                    break;
                case 5:
                    guestLiveId = intent.getLongExtra("guestLiveId", 0);
                    prepareExpireTime = intent.getLongExtra("prepareExpireTime", 0);
                    if (guestLiveId != 0) {
                        showConfirmConference(guestLiveId, prepareExpireTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the main mic locally: timers and pulling stop, the user's push and conference stop if
     * they held the mic, and every mic view returns to its empty state. The queue popup and the
     * apply popup are refreshed or closed to match.
     */
    private void downMicro(String uid) {
        handler.removeMessages(19086);
        handler.removeMessages(19087);
        StringUtils.equals(getMyUid(), uid);
        stopPlay();
        if (mIsLiver) {
            stopPush();
            stopConference();
        }
        mUserInfoMusicer = null;
        mLiverUid = "";
        mLiving = false;
        mIsLiver = false;
        if(isQueueChannel) {
            ic_channel_musicer.setImageResource(R.drawable.ic_channel_queue_default);
        } else {
            ic_channel_musicer.setImageResource(R.drawable.ic_channel_up_wheat);
        }
        channelBottomView.setIsLiver(mIsLiver);
        tv_playing_status.setText(R.string.channel_upplaying);
        tv_channel_hot.setVisibility(View.GONE);
        setMusicerIdType(0);
        title_tv.setText("");
        if (isQueueChannel) {
            sendUpdateQueueList();
        }
        if (conferenceApplyListPopupWindow != null && conferenceApplyListPopupWindow.isShown()) {
            conferenceApplyListPopupWindow.dismiss();
        }
    }

    /**
     * The whitelist of message types handled by onReceive.
     */
    private boolean isChannelMsg(int type) {
        return type == 1 || type == 2 || type == 4 || type == 5
                || type == 6 || type == 7 || type == 10 || type == 11
                || type == 13 || type == 18 || type == 20 || type == 108
                || type == 107 || type == 106 || type == 201;
    }

    /**
     * Refreshes the queue popup only while it is shown.
     */
    private void sendUpdateQueueList() {
        if (mQueuePop != null && mQueuePop.isShowing()) {
            mQueuePop.update();
        }
    }

    /**
     * True when the JSON has a channelId equal to this channel; invalid JSON counts as false.
     */
    private boolean isCurrentChannel(String info) {
        boolean isCurrent = false;
        try {
            JSONObject jsonObject = new JSONObject(info);
            String channel = jsonObject.optString("channelId");
            if (mChannelId.equals(channel)) {
                isCurrent = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }

    // 是否与自己相关
    public boolean isContactMe(String uids) {
        // Entries are separated by "^@#", and each entry is a pair split by "^#" whose second part
        // is a uid. For example "a^#12^@#b^#34" matches when the stored uid is "34"; entries
        // without exactly two parts are skipped.
        boolean contact_me = false;
        String[] users = uids.split("\\^@#");
        for (int i = 0; i < users.length; i++) {
            if (contact_me)    break;
            String[] userArr = users[i].split("\\^#");
            if (userArr.length == 2 && userArr[1].equals(SharedPreEditor
                    .getUserInfo(this, "Uid"))) {
                contact_me = true;
            }
        }
        return contact_me;
    }

    /**
     * Opens the normal card for a user, as showNormalOperation does.
     */
    public void showOperationDialog(String tid) {
        showNormalOperation(tid);
    }

    public void sendGetUserState(String tid) {
        Commtool.closeKeybord(this, channelBottomView.broadcast_et);
        // Sent only for another user, only when the current user has a role, and never for uid
        // "10000"; the reply opens the manage popup in case 6048.
        if (!getMyUid().equals(tid) && mIdType != 0 && !"10000".equals(tid)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", getMyUid());
            map.put("loginKey", getLoginKey());
            map.put("channelId", mChannelId);
            map.put("tid", tid);
            new ChannelRequest(this, this, 6048)
                    .sendRequest(map, 0, tid);
        }
    }

    /************************** 主播，管理用户相关 **************************/
    public void sendDownOrUpAction(String uid) {
        // Toggles the mic: the current holder is taken off, and anyone else is invited on, except
        // on queue channels.
        if (mLiverUid.equals(uid)) {
            sendDownPush(0, uid, "");
        } else {
            if(isQueueChannel) {
                XiehouApplication.getInstance().showToast("麦序频道只能通过抢麦方式进行上麦哦！");
            } else {
                sendInvitePublishRequest(uid);
            }
        }
    }

    /**
     * Request 6103 for the given target; the target uid is also passed as the extra.
     */
    public void touchASecond(String tid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", Long.valueOf(tid));
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6103)
                .sendRequest(map, 0, tid);
    }

    public void inviteOrDropPublishGuest(long uid) {
        // Drops the user from the guest mic if they are in the conference, otherwise invites them.
        if (ChannelConferenceHelper.isUserInConference(uid, mGuestLiveApplyInfos)) {
            sendDropPublishGuestRequest(uid);
        } else {
            sendInvitePublishGuestRequest(uid);
        }
    }

    /**
     * Every request builder below sends uid, loginKey and channelId as numbers, plus its own
     * fields, under its page code; the handler case with that code applies the reply. This one
     * asks for the main mic (6088).
     */
    public void sendPublishRequest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6088)
                .sendRequest(map, 0, null);
    }

    /**
     * Invites a user onto the main mic; the user answers through showConfirmLive.
     */
    public void sendInvitePublishRequest(String tid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", Long.valueOf(tid));
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6089)
                .sendRequest(map, 0, null);
    }

    /**
     * Answers a main mic invite; accept 1 takes the mic, and the reply's room data lands in case
     * 6090.
     */
    public void sendReplyInviteAndStartPublishRequest(String liveId, int accept) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("liveId", Long.valueOf(liveId));
        map.put("accept", accept);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6090)
                .sendRequest(map, 0, null);
    }

    /**
     * Applies for a guest mic with seq 0; case 6091 refreshes the list.
     */
    public void sendApplyPublishGuestRequest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("seq", 0);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6091)
                .sendRequest(map, 0, null);
    }

    /**
     * Withdraws a guest mic application; case 6098 refreshes the list.
     */
    public void sendCancelApplyPublishGuestRequest(long guestApplyId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("guestApplyId", guestApplyId);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6098)
                .sendRequest(map, 0, null);
    }

    /**
     * The liver answers a guest application; accept 1 is sent only while fewer than 4 guests are
     * pending or connected.
     */
    public void sendReplyApplyPublishGuestRequest(long guestApplyId, int accept) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("guestApplyId", guestApplyId);
        map.put("accept", accept);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6092)
                .sendRequest(map, 0, null);
    }

    /**
     * Starts the user's own guest session; case 6093 joins the conference.
     */
    public void sendStartPublishGuestRequest(long guestLiveId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("guestLiveId", guestLiveId);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6093)
                .sendRequest(map, 0, null);
    }

    /**
     * Invites a user to a guest mic with seq 0.
     */
    public void sendInvitePublishGuestRequest(long tid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        map.put("seq", 0);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6094)
                .sendRequest(map, 0, null);
    }

    /**
     * Answers a guest mic invite with accept.
     */
    public void sendReplyInviteAndStartPublishGuestRequest(long guestLiveId, int accept) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("guestLiveId", guestLiveId);
        map.put("accept", accept);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6095)
                .sendRequest(map, 0, null);
    }

    /**
     * Removes a user from the guest mics; the user's own uid is used to leave or decline.
     */
    public void sendDropPublishGuestRequest(long tid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6096)
                .sendRequest(map, 0, null);
    }

    /**
     * Requests the guest mic list; case 6097 refreshes seats, popup and conference.
     */
    public void sendListApplyPublishGuestRequest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6097)
                .sendRequest(map, 0, null);
    }

    /**
     * Clears every pending guest application.
     */
    public void sendClearApplyPublishGuest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6099)
                .sendRequest(map, 0, null);
    }

    /**
     * Steps down from the main mic with the stored live id. type is handed on as the request type:
     * case 6100 closes the screen when arg1 is 1, so exit paths pass 1 and plain step-downs pass
     * 0.
     */
    public void sendDownPush(int type, String tid, String channelId) {
        setLoading(0, "正在下麦，请稍后...");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("liveId", Long.valueOf(mPullId));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        ChannelRequest request = new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6100);
        request.sendRequest(map, type, channelId);
    }

    /**
     * Long press menu on a message: the first item copies its body, and any other item asks to
     * report it.
     */
    public void showReportDialog(final FriendDinamicInfo info) {
        if (commListviewDialog == null)
            commListviewDialog = new CommListviewDialog(this);
        commListviewDialog.showDialogList(new String[]{"复制", "举报"}, R.string.more_action);
        commListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is used as the position: 0 copies and anything else reports.
                int pos = (int) id;
                commListviewDialog.dismiss();
                if (pos == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(info.getBody());
                    XiehouApplication.getInstance().showToast("已复制到粘贴板");
                } else {
                    showConfirmReport(info);
                }
            }
        });
    }

    /**
     * Reports the message with type 19, its author and its body; the reply arrives as 1405.
     */
    private void showConfirmReport(final FriendDinamicInfo info) {
        if (commDialog == null)
            commDialog = new CommDialog(this);
        commDialog.showDialogComm2(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", 19);
                map.put("uid", getMyUid());
                map.put("loginKey", getLoginKey());
                map.put("tid", info.getUid());
                map.put("channelId", mChannelId);
                map.put("context", info.getBody());
                map.put("des", "");
                ReportOperation operation = new ReportOperation(ChannelActivity.this, ChannelActivity.this, 1405);
                operation.requestActions(map);
            }
        }, "确认要举报该内容吗？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        }, "取消", "确定", "举报提示");
    }

    /**
     * Mutes, kicks or unmutes a user; state is sent as the type and returned in case 6049.
     */
    public void sendUserStateInChannel(String tid, int state) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", mChannelId);
        map.put("tid", tid);
        map.put("type", state);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6049)
                .sendRequest(map, state, null);
    }

    public void sendUserState(String tid, int state) {
        sendUserStateInChannel(tid, state);
    }

    /**
     * Requests a user's card; case 6078 opens it.
     */
    private void sendGetChannelUserInfo(String tid) {
        Commtool.closeKeybord(this, channelBottomView.broadcast_et);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", mChannelId);
        map.put("tid", tid);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6078)
                .sendRequest(map, 1, tid);
    }
    /**
     * 显示普通用户的操作列表
     * */
    private void showNormalPop(UserInfo userInfo, ChannelUserValueInfo channelUserValueInfo, boolean isSelf) {
        // The popup is anchored on the exit button, so it is skipped once onDestroy has set that
        // button to null.
        if (title_right_imagebutton != null) {
            if (mNormalPop == null)
                mNormalPop = new ChannelOperationNormalPop(ChannelActivity.this);
            mNormalPop.setChannelValue(userInfo, channelUserValueInfo, isSelf);
            mNormalPop.showAtLocation(title_right_imagebutton, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Uid "10000" gets no card.
     */
    public void showNormalOperation(String uid) {
        if(!"10000".equals(uid)) {
            sendGetChannelUserInfo(uid);
        }
    }

    /**
     * With a muted user, the flags are 0x4 | 0x8 | 0x10 = 0x1C (28); without, 0x4 | 0x10 = 0x14
     * (20).
     */
    public void showOwnerMngerOperation(final String uid, final boolean isShutup, final int useridtype) {
        if (title_right_imagebutton != null) {
            if (mMngerPop == null)
                mMngerPop = new ChannelOperationMngerPop(ChannelActivity.this);
            mMngerPop.setChannelValue(Long.valueOf(uid), 0x4 | (isShutup ? 0x8 : 0) | 0x10); // 禁言 (取消禁言 when muted), 踢出
            ChannelConferenceHelper.isUserInConference(Long.valueOf(uid), mGuestLiveApplyInfos);
            mMngerPop.showAtLocation(title_right_imagebutton, Gravity.CENTER, 0, 0);

        }
    }

    // 每10秒刷新一次频道热度数据
    private void getCheckDataTimer() {
        // Starts one background thread that posts 10781 every 10 seconds while mRun is true;
        // clearing mRun ends it after its current sleep.
        if (mIsFirst) {
            mIsFirst = false;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        while (mRun) {
                            sleep(10000);
                            handler.sendEmptyMessage(10781);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Reports a user with a description; the reply arrives as 6077.
     */
    public void sendReportData(String uid, String des) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", mChannelId);
        map.put("tid", uid);
        map.put("des", des);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6077)
                .sendRequest(map, 1, uid);
    }

    /**
     * Removing a manager (idtype 0) asks for confirmation first; adding one (any other value) is
     * sent at once with idType 1.
     */
    public void sendSetMngrData(final String tid, int idtype) {
        if (idtype == 0) {
            if (commDialog == null)
                commDialog = new CommDialog(this);
            commDialog.showDialogComm(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commDialog.dismiss();
                    sendSetOrUnsetMnger(tid, 0);
                }
            }, 54, null, null);
        } else {
            sendSetOrUnsetMnger(tid, 1);
        }
    }

    /**
     * Sets or removes the manager role; case 6076 shows the server text.
     */
    private void sendSetOrUnsetMnger(String uid, int idType) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", mChannelId);
        map.put("tid", uid);
        map.put("idType", idType);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6076)
            .sendRequest(map, 1, uid);
    }

    /************************** 清除重启 **************************/
    @Override
    public void finish() {
        // Every way out of the screen goes through here, so media and handler messages are
        // released as soon as finishing starts.
        super.finish();
        Log.i(TAG, "finish");
        destroyResource();
    }

    /**
     * Resets the per-channel state before another channel loads: roles, flags, the poll, the
     * history buffer, the chat rows, the big gift queue and the event icons.
     */
    private void clearData() {
        stopPush();
        stopConference();
        mIdType = 0;
        mIsLiver = false;
        mLiving = false;
        mUnReadMsg = 0;
        mRun = false;
        if (handler != null) {
            handler.removeMessages(10781);
        }
        mMsgInfoTmp.clear();
        friendDinamicInfos.clear();
        broadcastAdapter.notifyDataSetChanged();
        isQueueChannel = false;
        isQueueChannelClosed = false;
        mBigGiftInfos.clear();
        isBigGiftRun = false;
        iv_god.setVisibility(View.GONE);
        iv_marry.setVisibility(View.GONE);
        ll_at_me.setVisibility(View.GONE);
    }

    /**
     * Filled by case 6067; showPopGift opens only when it is not empty.
     */
    private List<GiftInfo> giftInfos;

    /**
     * Count-only replies are not used by this screen.
     */
    @Override
    public void despatch(int page, int type, int count,
                         int operationtype) {
    }

    @Override
    public void despatch(Object obj, Object other_msg, Object other2_msg,
                         Object other3_msg, int page, int type, int code,
                         int operationtype) {
        // Only other_msg is copied here, and arg1 is the code rather than the type; cases that
        // read other2_msg get null from this form.
        Message msg = new Message();
        msg.obj = obj;
        msg.arg1 = code;
        if (other_msg != null)
            msg.getData().putSerializable("other_msg", (Serializable) other_msg);
        msg.what = page;
        handler.sendMessage(msg);

    }

    @Override
    public void handleErrorInfo(String error_msg, String other_msg, int error_code, int type,
                                int page, int operationtype) {
        // Same error message as the other overload; other_msg, page and operationtype are not
        // passed on.
        Message msg = new Message();
        msg.obj = error_msg;
        msg.arg1 = error_code;
        msg.arg2 = type;
        msg.what = 100000;
        handler.sendMessage(msg);
    }

    /**
     * Trade errors are not handled here.
     */
    @Override
    public void handlerTradeError(Object error_msg, int page, int type, int code,
                                  int operationtype) {
    }

    /**
     * A null user means nobody is on the mic; otherwise the keyboard closes and the popup opens 50
     * ms later through 10896.
     */
    public void showGiftPop(UserInfo userInfo) {
        if (handler != null) {
            if (userInfo == null) {
                XiehouApplication.getInstance().showToast("暂无播主上麦！");
            } else {
                Commtool.closeKeybord(this, channelBottomView.broadcast_et);
                Message msg = handler.obtainMessage();
                msg.what = 10896;
                msg.obj = userInfo;
                handler.sendMessageDelayed(msg, 50);
            }
        }
    }

    /**
     * Needs someone on the main mic, or the user already connected as a guest. The popup is
     * created on first use and cleared by its own dismiss callback; it is shown when case 6097
     * answers the list request.
     */
    public void showConferenceApplyView() {
        if (mUserInfoMusicer == null
                && !ChannelConferenceHelper.isConnectMicro(Long.parseLong(getMyUid()), connectMicro)) {
            XiehouApplication.getInstance().showToast("还没有人上麦噢");
        } else if (conferenceApplyListPopupWindow == null || !conferenceApplyListPopupWindow.isShown()) {
            if (conferenceApplyListPopupWindow == null) {
                conferenceApplyListPopupWindow = new ChannelConferenceApplyListPopupWindow(this,
                        () -> conferenceApplyListPopupWindow = null);
            }
            sendListApplyPublishGuestRequest();
        }
    }

    /**
     * Fills the apply popup, if it exists, with the liver's controls or the listener's controls. A
     * listener's role follows their own application: none gives role 3 with status 0, status 0 or
     * 1 gives role 3 with status 1, and any other status gives role 2 with status 2.
     */
    private void showApplyListView(List<GuestLiveApplyInfo> applyInfos, GuestLiveApplyInfo selfApplyInfo) {
        if (conferenceApplyListPopupWindow != null) {
            channelBottomView.hideConferenceNotification();
            ChannelConferenceApplyView conferenceApplyView = conferenceApplyListPopupWindow.getChannelConferenceApplyView();
            if (mIsLiver) {
                conferenceApplyView.setRole(1);
                conferenceApplyView.setOnConferenceOperationClickListener(new ChannelConferenceApplyAdapter.OnConferenceOperationClickListener() {
                    @Override
                    public void onOffMicClick(long tid) {
                        sendDropPublishGuestRequest(tid);
                    }

                    @Override
                    public void onAgreeConferenceClick(long guestApplyId, long tid) {
                        // Accepting is blocked at 4 pending or connected guests, to match the four
                        // seats.
                        if (ChannelConferenceHelper.getPendingOrInConferenceUserCount(mGuestLiveApplyInfos) >= 4) {
                            showAlertConfirmDialog();
                        } else {
                            sendReplyApplyPublishGuestRequest(guestApplyId, 1);
                        }
                    }
                });
                conferenceApplyView.setClearApplyClickListener(new ChannelConferenceApplyView.ClearApplyListClickListener() {
                    @Override
                    public void onClearApply() {
                        sendClearApplyPublishGuest();
                    }
                });
            } else {
                conferenceApplyView.setApplyOperationClickListener(new ChannelConferenceApplyView.ApplyOperationClickListener() {
                    @Override
                    public void onApply() {
                        sendApplyPublishGuestRequest();
                    }

                    @Override
                    public void onCancelApply(long guestApplyId) {
                        sendCancelApplyPublishGuestRequest(guestApplyId);
                    }

                    @Override
                    public void onOffMic(long tid) {
                        sendDropPublishGuestRequest(tid);
                    }

                    // The local microphone is muted or unmuted first, then the server is told with
                    // the same value.
                    @Override
                    public void onMuteMic(long guestApplyId, int mute) {
                        if (mute == 0) {
                            mRTCMediaStreamingMgr.unMute(RTCAudioSource.MIC);
                        } else {
                            mRTCMediaStreamingMgr.mute(RTCAudioSource.MIC);
                        }
                        sendMUtePublishGuestRequest(guestApplyId, mute);
                    }
                });
                if (selfApplyInfo == null) {
                    conferenceApplyView.setRole(3);
                    conferenceApplyView.setSelfApplyStatus(0, null);
                } else if (selfApplyInfo.getStatus() != 0 && selfApplyInfo.getStatus() != 1) {
                    conferenceApplyView.setRole(2);
                    conferenceApplyView.setSelfApplyStatus(2, selfApplyInfo);
                } else {
                    conferenceApplyView.setRole(3);
                    conferenceApplyView.setSelfApplyStatus(1, selfApplyInfo);
                }
            }
            conferenceApplyView.setApplyListInfo(applyInfos);
            conferenceApplyListPopupWindow.showPopup(title_rl);
        }
    }

    /**
     * Sends the mute state for a guest session; the id is sent as guestLiveId.
     */
    private void sendMUtePublishGuestRequest(long guestApplyId, int mute) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("guestLiveId", guestApplyId);
        map.put("mute", mute);
        new ChannelRequest(ChannelActivity.this, ChannelActivity.this, 6104)
                .sendRequest(map, 0, null);
    }

    /**
     * Opens the gift popup for one user, using the balances saved by case 6067; the popup is built
     * once and reused.
     */
    private void showPopGift(UserInfo userInfo) {
        if (giftInfos != null && giftInfos.size() > 0) {
            if (sendGiftPopWindow == null) {
                sendGiftPopWindow = new ChannelSendGiftPopWindow(this,
                        giftInfos,mChannelId);
            }
            CommonUserEntity toUser = new CommonUserEntity(); // whom the gift is for: the one on the mic, or the card's user
            toUser.setUid(Long.valueOf(userInfo.getUid()));
            toUser.setName(userInfo.getName());
            toUser.setHead(userInfo.getHead());
            sendGiftPopWindow.showPopwindow(title_right_imagebutton, userconfigShareprefence.getIntValue("diamond", 0),
                    userconfigShareprefence.getIntValue("bean", 0), 0, toUser,
                    new ArrayList<GuestLiveSeatEntity>());
        }
    }

    /**
     * Stops the popup's send timer, if the popup was ever built.
     */
    private void stopGiftTimer() {
        if (sendGiftPopWindow != null) {
            sendGiftPopWindow.getChannelScrollSendGiftView().cannelTimer();
        }
    }

    public void showGiftMsgLabel() {
        if (channelBottomView != null) {
            channelBottomView.showGiftMsgLabel();
        }
    }
    /**
     * 添加联系人
     * */
    public void addContacts(UserInfo userInfo) {
        // The input bar holds at most 5 contacts, and a user already in the list is not added
        // twice.
        channelBottomView.buidUserinfos();
        int size = channelBottomView.userInfos.size();
        if (size < 5) {
            for (int i = 0; i < size; i++) {
                if (channelBottomView.userInfos.get(i).getUid()
                        .equals(userInfo.getUid())) {
                    XiehouApplication.getInstance().showToast(getString(R.string.toast_with_now_user));
                    return;
                }
            }
            List<UserInfo> list = new ArrayList<UserInfo>();
            list.add(userInfo);
            channelBottomView.addContact(list, null);
        } else {
            XiehouApplication.getInstance().showToast(getString(R.string.toast_more_with_five));
        }
    }

    /**
     * Empty handler kept for callers that pass a message.
     */
    public void contactPerson(FriendDinamicInfo friendDinamicInfo) {
    }

    /**
     * Send errors are not shown here.
     */
    @Override
    public void sendErrorInfo(FriendDinamicInfo friendDinamicInfo, int type, String error_msg, int httpToastDefaultType, int errorCode, int operationType) {

    }

    /**
     * Saves the great icon flag reported with a count.
     */
    @Override
    public void despatchCount(int great_icon, int count, Object obj, Object other_msg) {
        userconfigShareprefence.setValue_int("great_icon",
                great_icon);
    }

    /**
     * Starts publishing through startPublishInternal, which needs a role 1 manager.
     */
    public void startPublish(String pushUrl) {
        startPublishInternal(pushUrl);
    }

    /**
     * Stops publishing, as stopPublish does.
     */
    public void stopPush() {
        stopPublish();
    }

    /**
     * Joins the conference under the user's own uid.
     */
    public void startConference(String roomName, String token) {
        startConference(getMyUid(), roomName, token);
    }

    public void startPlay(String playUrl) {
        Intent intent = new Intent("os.xiehou360.im.mei.activity.channel.ChannelPlayService");
        intent.setPackage(getPackageName());
        intent.putExtra("info", playUrl.replaceFirst("rtmp://", "http://") + ".flv");
        intent.putExtra("id", mChannelId);
        startService(intent);
    }

    /**
     * Asks Commtool whether the play service is running.
     */
    private boolean isPlaying() {
        return Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService");
    }

    /**
     * Stops the play service only while it runs.
     */
    public void stopPlay() {
        if (isPlaying()) {
            Intent intent = new Intent(this, ChannelPlayService.class);
            stopService(intent);
        }
    }

    /**
     * Follows a user; the reply arrives as 1406 and updates the open card.
     */
    public void sendFollowUser(String uid) {
        RelationOperation relationOperation = new RelationOperation(getApplicationContext(), this, 1406);
        relationOperation.addChannelAtten(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), uid,
                getLoginKey());
    }

    /**
     * Opens a private chat with the given user.
     */
    public void goChat(UserInfo userInfo) {
        Intent intent = new Intent(this, ChatPersonActivity.class);
        intent.putExtra("uid", userInfo.getUid());
        intent.putExtra("name", userInfo.getName());
        intent.putExtra("head", userInfo.getHead());
        startActivity(intent);
    }

    /**
     * 跳到用户资料页
     * */
    public void goUserInfoPage(FriendDinamicInfo friendDinamicInfo) {
        // The user's own uid opens their own profile; any other uid opens the other user's profile
        // with a minimal UserInfo.
        if (getMyUid().equals(friendDinamicInfo.getUid())) {
            Intent intent = new Intent(ChannelActivity.this,
                    UserInfoSelfActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ChannelActivity.this,
                    UserInfoOtherActivity.class);
            UserInfo user = new UserInfo();
            user.setUid(friendDinamicInfo.getUid());
            user.setName(friendDinamicInfo.getName());
            user.setHead(friendDinamicInfo.getHead());
            intent.putExtra("userInfo", user);
            startActivity(intent);
        }
    }

    /**
     * Places the at-me badge 64dp from the top for type 0 or any unknown type, 114dp for type 1
     * and 174dp for type 2; the badge is 70 by 20dp and right aligned.
     */
    private void updateGiftHight(int type) {
        int top = Commtool.dip2px(this, 64);
        switch (type) {
            case 0:
                break;
            case 1:
                top = Commtool.dip2px(this, 114);
                break;
            case 2:
                top = Commtool.dip2px(this, 174);
                break;
            default:
                break;
        }
        mAtMeParams = new LinearLayout.LayoutParams(Commtool.dip2px(this, 70),
                Commtool.dip2px(this, 20));
        mAtMeParams.gravity = Gravity.RIGHT;
        mAtMeParams.topMargin = top;
        ll_at_me.setLayoutParams(mAtMeParams);
    }

    /**
     * Moves the at-me badge only while it is visible, through message 10589.
     */
    @Override
    public void update(int type) {
        if (ll_at_me.getVisibility() == View.VISIBLE) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 10589;
                msg.arg1 = type;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The queue popup is built once; each opening reloads it from the first page.
     */
    public void showQueueList() {
        if (mQueuePop == null) {
            mQueuePop = new ChannelQueuePop(this);
        }
        mQueuePop.setChannelActivity(this);
        mQueuePop.sendFirstLoading();
        mQueuePop.showAtLocation(title_rl, Gravity.BOTTOM , 0, 0);
    }

    /**
     * Same three checks as netWorkState: the network must be up and the XMPP connection must exist
     * and be connected.
     */
    public boolean checkConnectState() {
        if (!Commtool.isNetworkConnected(this)) {
            return false;
        } else if (NotificationService.getXmpp() == null) {
            return false;
        } else if (!NotificationService.getXmpp().isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The closed overlay is added once, full size, and its close button calls close.
     */
    private void addQueueClose(String text) {
        if (queueCloseView == null) {
            queueCloseView = new ChannelQueueClosedView(this);
            show_rl.addView(queueCloseView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (!queueCloseView.isInit()) {
            queueCloseView.init();
        }
        queueCloseView.setCloseImpl(this);
        queueCloseView.setCloseText(text);
    }

    /**
     * The closed overlay's close button leaves the screen.
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * 大礼物结束后执行的操作
     * */
    @Override
    public void showEnd(int type){
        // Super (4) and rocket (7) views are removed after each run, while the ship view stays.
        // Message 1563, 10 ms later, starts the next queued gift or clears isBigGiftRun.
        if (type == 4) {
            if (superGiftView != null) {
                show_rl.removeView(superGiftView);
                superGiftView = null;
            }
        }
        if (type == 7) {
            if (rocketView != null) {
                show_rl.removeView(rocketView);
                rocketView = null;
            }
        }
        System.out.println("-------------" + mBigGiftInfos.size() +"---"+type+isBigGiftRun);
        handler.sendEmptyMessageDelayed(1563, 10);
    }

    /**************************** 连麦推流 ****************************/
    private RTCMediaStreamingManager mRTCMediaStreamingMgr;
    /**
     * Set only for role 1 in initRTCMediaStreamingManager; startPublishInternal needs it.
     */
    private StreamingProfile mStreamingProfile;

    /**
     * Conference state changes are only logged.
     */
    private RTCConferenceStateChangedListener mConferenceStateChangedListener = (state, o) -> {
        switch (state) {
            case READY:
                Log.d(TAG, "conference onStateChanged state: ready");
                break;
            case RECONNECTING:
                Log.d(TAG, "conference onStateChanged state: connecting");
                break;
            case RECONNECTED:
                Log.d(TAG, "conference onStateChanged state: connected");
                break;
            case RECONNECT_FAIL:
                Log.d(TAG, "conference onStateChanged state: connect fail");
                break;
            case AUDIO_PUBLISH_FAILED:
                Log.d(TAG, "conference onStateChanged state: audio publish failed");
                break;
            case AUDIO_PUBLISH_SUCCESS:
                Log.d(TAG, "conference onStateChanged state: audio publish success");
                break;
            case USER_JOINED_AGAIN:
                Log.d(TAG, "conference onStateChanged state: user joined again");
                break;
            case USER_KICKOUT_BY_HOST:
                Log.d(TAG, "conference onStateChanged state: user kickout by host");
                break;
            case AUDIO_RECORDING_FAIL:
                Log.d(TAG, "conference onStateChanged state: audio recording fail");
                break;
            default:
                break;
        }
    };
    /**
     * Streaming state changes are only logged; push errors are handled in startPublishInternal.
     */
    private StreamingStateChangedListener mStreamingStateChangedListener = (state, o) -> {
        switch (state) {
            case PREPARING:
                Log.d(TAG, "streaming onStateChanged state:preparing");
                break;
            case READY:
                Log.d(TAG, "streaming onStateChanged state:ready");
                break;
            case CONNECTING:
                Log.d(TAG, "streaming onStateChanged state:connecting");
                break;
            case STREAMING:
                Log.d(TAG, "streaming onStateChanged state:streaming");
                break;
            case SHUTDOWN:
                Log.d(TAG, "streaming onStateChanged state:shutdown");
                break;
            case UNKNOWN:
                Log.d(TAG, "streaming onStateChanged state:unknown");
                break;
            case SENDING_BUFFER_EMPTY:
                Log.d(TAG, "streaming onStateChanged state:sending buffer empty");
                break;
            case SENDING_BUFFER_FULL:
                Log.d(TAG, "streaming onStateChanged state:sending buffer full");
                break;
            case AUDIO_RECORDING_FAIL:
                Log.d(TAG, "streaming onStateChanged state:audio recording failed");
                break;
            case IOERROR:
                Log.d(TAG, "streaming onStateChanged state:io error");
                break;
            case DISCONNECTED:
                Log.d(TAG, "streaming onStateChanged state:disconnected");
                break;
            default:
                break;
        }
    };

    /**
     * The session callbacks return fixed values; no preview size or frame rate is chosen and no
     * failure is reported as handled.
     */
    private StreamingSessionListener mStreamingSessionListener = new StreamingSessionListener() {
        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            return null;
        }

        @Override
        public int onPreviewFpsSelected(List<int[]> list) {
            return -1;
        }

        @Override
        public boolean onRecordAudioFailedHandled(int i) {
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int i) {
            return false;
        }
    };

    // role 1 为主播推流，其余为连麦观众
    private void initRTCMediaStreamingManager(int role) {
        // Builds a new manager with software audio coding and hardware coding off. Role 1 also
        // prepares a streaming profile so it can push; any other role prepares the conference
        // only. Capture starts at once in both cases.
        mRTCMediaStreamingMgr = new RTCMediaStreamingManager(getApplicationContext(), AVCodecType.SW_AUDIO_CODEC);
        RTCConferenceOptions options = new RTCConferenceOptions();
        options.setHWCodecEnabled(false);
        mRTCMediaStreamingMgr.setConferenceOptions(options);
        MicrophoneStreamingSetting setting = new MicrophoneStreamingSetting();
        setting.setAudioSource(1);
        setting.setBluetoothSCOEnabled(false);
        mRTCMediaStreamingMgr.setConferenceStateListener(mConferenceStateChangedListener);

        if (role == 1) {
            mStreamingProfile = new StreamingProfile();
            mStreamingProfile.setAudioQuality(11)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
            mRTCMediaStreamingMgr.setStreamingStateListener(mStreamingStateChangedListener);
            mRTCMediaStreamingMgr.setStreamingSessionListener(mStreamingSessionListener);
            mRTCMediaStreamingMgr.prepare(setting, mStreamingProfile);
        } else {
            mRTCMediaStreamingMgr.prepare(setting);
        }
        mRTCMediaStreamingMgr.startCapture();
    }

    /**
     * mIsConference is set even when the call is skipped because a conference is running or no
     * manager exists. The start runs on its own thread, and its callbacks switch to the UI thread
     * for toasts.
     */
    private void startConference(String userId, String roomName, String token) {
        mIsConference = true;
        if (mRTCMediaStreamingMgr != null && !mRTCMediaStreamingMgr.isConferenceStarted()) {
            new Thread(
                    () -> mRTCMediaStreamingMgr.startConference(userId, roomName, token,
                            new RTCStartConferenceCallback() {
                                @Override
                                public void onStartConferenceSuccess() {
                                    Log.i(TAG, "start conference successfully");
                                    runOnUiThread(() -> Toast.makeText(ChannelActivity.this, "连麦成功", Toast.LENGTH_SHORT).show());
                                }

                                @Override
                                public void onStartConferenceFailed(int i) {
                                    Log.i(TAG, "start conference failed" + i);
                                    runOnUiThread(() -> Toast.makeText(ChannelActivity.this, "连麦失败", Toast.LENGTH_SHORT).show());
                                    // When the start fails, a guest drops their guest slot, while
                                    // the liver steps down with type 0.
                                    if (!mIsLiver) {
                                        sendDropPublishGuestRequest(Long.parseLong(getMyUid()));
                                    }else {
                                        sendDownPush(0, getMyUid(), "");
                                    }
                                }
                            })).start();
        }
    }
    /**
     * A guest also stops capture when leaving; the liver keeps capturing, because the push uses
     * the same microphone.
     */
    public void stopConference() {
        mIsConference = false;
        if (mRTCMediaStreamingMgr != null && mRTCMediaStreamingMgr.isConferenceStarted()) {
            mRTCMediaStreamingMgr.stopConference();
            if (!mIsLiver) {
                mRTCMediaStreamingMgr.stopCapture();
            }
        }
    }

    /**
     * Stops streaming and capture only while streaming is running.
     */
    private void stopPublish() {
        if (mRTCMediaStreamingMgr != null && mRTCMediaStreamingMgr.isStreamingStarted()) {
            mRTCMediaStreamingMgr.stopStreaming();
            mRTCMediaStreamingMgr.stopCapture();
        }
    }

    /**
     * Pushes only when a manager exists and is not yet streaming, on its own thread. A bad url
     * shows a toast and stops, while a failed start shows a toast and steps down with type 0.
     */
    private void startPublishInternal(String pushUrl) {
        if (mRTCMediaStreamingMgr != null && !mRTCMediaStreamingMgr.isStreamingStarted()) {
            new Thread(() -> {
                try {
                    mStreamingProfile.setPublishUrl(pushUrl);
                } catch (URISyntaxException e) {
                    Log.e(TAG, e.toString());
                    runOnUiThread(() -> Toast.makeText(ChannelActivity.this, "上麦失败", Toast.LENGTH_SHORT).show());
                    return;
                }
                mRTCMediaStreamingMgr.setStreamingProfile(mStreamingProfile);
                if (!mRTCMediaStreamingMgr.startStreaming()) {
                    runOnUiThread(() -> Toast.makeText(ChannelActivity.this, "上麦失败", Toast.LENGTH_SHORT).show());
                    sendDownPush(0, getMyUid(), "");
                }
            }).start();
        }
    }

    /**
     * Exposes the last guest mic list to the popups and helpers.
     */
    public List<GuestLiveApplyInfo> getmGuestLiveApplyInfos() {
        return mGuestLiveApplyInfos;
    }
}
