/*
 * Runs a live audio channel room. It joins the channel's MQTT topics, announces the user's entry
 * and registers one broadcast receiver for the channel's pushed events. It then fetches the entry
 * snapshot and the gift list, and polls the channel value every ten seconds. Each HTTP result
 * comes back through despatch or handleErrorInfo, which wrap it in a Message for the main-thread
 * handler; the request code in what picks the branch. Pushed events reach onReceive, which checks
 * the channel id and a numeric type before it changes shared state such as mLive, mLiverUid,
 * mConferenceSeq and mFollowType. That state decides whether the room plays the host's stream
 * through ChannelPlayService, publishes the user's own microphone, or joins an RTC conference on a
 * guest seat, and finish, clearResource and onNewIntent undo all three.
 */
package os.xiehou360.im.mei.newincrease.actvitity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elderen.client.NotificationService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelUserValueInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserInfo;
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

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.channel.ChannelContributionListActivity;
import os.xiehou360.im.mei.activity.channel.ChannelDetailActivity;
import os.xiehou360.im.mei.activity.channel.ChannelGiftAnimationVeiw;
import os.xiehou360.im.mei.activity.channel.ChannelGiftRocketView;
import os.xiehou360.im.mei.activity.channel.ChannelOperationMngerPop;
import os.xiehou360.im.mei.activity.channel.ChannelOperationNormalPop;
import os.xiehou360.im.mei.activity.channel.ChannelPlayService;
import os.xiehou360.im.mei.activity.channel.ChannelQueueCloseImpl;
import os.xiehou360.im.mei.activity.channel.ChannelSendGiftPopWindow;
import os.xiehou360.im.mei.activity.channel.ChannelSuperGiftView;
import os.xiehou360.im.mei.activity.channel.ChatPersonActivity;
import os.xiehou360.im.mei.activity.channel.GiftShowEnd;
import os.xiehou360.im.mei.activity.channel.UpdateAtMeImpl;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.activity.channel.model.RTCInfo;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.newincrease.adapter.BroadcastMsgNativeAdapter;
import os.xiehou360.im.mei.newincrease.entity.ArchiveEntity;
import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelBannerEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelBannerListEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelCarEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntryEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelGiftEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelHemotionBroadcastEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelLabelEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelSelfEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelValueEntity;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.entity.Hemotion;
import os.xiehou360.im.mei.newincrease.entity.HemotionAnimEntity;
import os.xiehou360.im.mei.newincrease.entity.LiveEntity;
import os.xiehou360.im.mei.newincrease.entity.LiveMapEntity;
import os.xiehou360.im.mei.newincrease.entity.ShareConfigEntity;
import os.xiehou360.im.mei.newincrease.entity.SubscribeChannelEntity;
import os.xiehou360.im.mei.newincrease.entity.TemplateEntity;
import os.xiehou360.im.mei.newincrease.entity.UserGuestLiveEntity;
import os.xiehou360.im.mei.newincrease.mqtt.managers.ModuleManager;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttChannelManager;
import os.xiehou360.im.mei.newincrease.utils.ExchangeClazzUtils;
import os.xiehou360.im.mei.newincrease.widget.HemotionView;
import os.xiehou360.im.mei.newincrease.widget.channel.AllChannelBroadcastView;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelBarrageView;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelConferencePosPop;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelConferenceView;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelDropOutPop;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelEmotionPop;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelGameWebview;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelNewTopView;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelRightBannerView;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelSharePop;
import os.xiehou360.im.mei.newincrease.widget.channel.NewChannelBottomView;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.ImageUtils;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.AnimationCar1View;
import os.xiehou360.im.mei.widget.AnimationCarView;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ResizeLinerLayout;
import os.xiehou360.im.mei.widget.ShipWaveAnimView;

/**
 * Implements the request-callback interfaces, so each ChannelRequest built with this as listener
 * reports back here. It also implements the broadcast, queue-close and gift-end interfaces, which
 * let the receiver, the queue views and the gift animation views call in.
 */
public class NewChannelActivity extends BaseActivity implements
        OnClickListener, AbsListView.OnScrollListener, HttpMsg_Broadcast,HttpMsg, HttpMsg_Gift_Trade,
        IBroadcastReceiveListener, UpdateAtMeImpl,
        ChannelQueueCloseImpl, GiftShowEnd {

    private static final String TAG = "NewChannelActivity";

    /**
     * Public, and set once in initWight to the window root reached from tv_channel_hot.
     */
    public View rootView;
    private ChatListView chatting_lv;
    private RecyclerView rv_chat;
    private RelativeLayout show_rl;
    private ImageButton title_right_share,ib_subscription;
    private ChannelNewTopView channelTopView;
    private TextView tv_channel_hot, tv_channel_domion,tv_playing_status;
    private ChannelGiftAnimationVeiw giftAmimationView;
    private ChannelGiftRocketView rocketView;
    private ShipWaveAnimView shipWaveAnimView;
    private NewChannelBottomView my_new_bottom_view;
    private ImageView iv_channel_point_more, iv_channel_gift_kind, ic_channel_head,ic_channel_frame;
    private ImageView iv_channel_point_1, iv_channel_point_2, iv_channel_point_3;
    private RelativeLayout fl_channel_musicer;
    private HemotionView iv_micro_hemotion;
    private ResizeLinerLayout resize_layout;
    private CommDialog commDialog;

    private ChannelSuperGiftView superGiftView;
    private List<GiftInfo> giftInfos;
    private UserconfigShareprefence userconfigShareprefence;
    private ChannelSendGiftPopWindow sendGiftPopWindow;

    private ImageView iv_pub_mute;

    /**
     * Main-thread dispatcher for every request result and timer tick. despatch and handleErrorInfo
     * post to it, and it ignores messages once the activity is finishing.
     */
    private Handler handler;
    private BaseReceiver baseReceiver;

    /**
     * Channel id as a string. Requests convert it with Long.valueOf, so it must be numeric. It
     * comes from the launching intent, a saved state bundle or onNewIntent.
     */
    public String mChannelId;
    private ChannelInfo mChannelInfo;

    /**
     * Current host's live record, null while nobody holds the host mic. isLiver, setChannelLive,
     * the playing-time label and seat taps all branch on it.
     */
    private LiveEntity mLive;
    private CommonUserEntity mLiveUser;
    private ChannelLabelEntity mliveLabel;
    /**
     * Uid of the current host as a string, empty when there is none. isLiver compares it with
     * getMyUid, and sendDownOrUpAction compares it with a tapped uid.
     */
    private String mLiverUid = "";
    private CommonUserEntity mSelfUser;
    private ChannelLabelEntity mSelfLable;
    private TemplateEntity mTemplate;
    private ChannelValueEntity mLiveValue;
    private String mPlayUrl;

    /**
     * Role of the user in this channel as the code uses it. -1 shows the subscribe icon and 0 the
     * subscribed icon. 1 and 2 hide the button and unlock the manager paths in seat taps and
     * sendGetUserState. The entry result, admin changes and subscription broadcasts set it.
     */
    public int mFollowType;
    private List<GuestLiveApplyInfo> mGuestLiveApplyInfos;

    private boolean mIsForbid;

    /**
     * True from the moment startConference is called until stopConference, even while the library
     * is still connecting. The seat branches in onReceive test it so they do not join or leave
     * twice.
     */
    private boolean mIsConference;

    /**
     * Pixel top margin of the at-me banner and the chat position it jumps to; both are set before
     * the banner is shown.
     */
    private int mAtTop;
    private int mAtPosition;
    private LinearLayout ll_at_me;

    /**
     * Barrage height and the top offsets below are pixel values that changeViewPosByTemplate
     * recomputes whenever the template changes.
     */
    private int mBarrageHeight;
    private int mBarrageTop;
    private int mAllMsgTop;
    private int mLeftGiftTop;

    private ChannelOperationNormalPop mNormalPop;
    private ChannelOperationMngerPop mMngerPop;

    private long mStartTime;
    private RTCInfo mainMcRTCInfo;
    private AnimationCar1View animationCar1View;
    private AnimationCarView animationCarView;
    public String mChannelName;
    /**
     * True while a super, ship or rocket gift animation plays. While it is set, new big gifts only
     * join the queue. Handler case 1563 clears it once the queue is empty.
     */
    private boolean isBigGiftRun;
    /**
     * When true, showExitDialog closes the room without asking; clearData resets it.
     */
    private boolean isQueueChannelClosed;
    private LinearLayoutManager layoutManager;
    /**
     * RTC room info from type 20001. It is kept so the host can join the conference later, when
     * the first guest takes a seat.
     */
    private RTCInfo mliverRtcInfo;
    /**
     * Live id sent with sendDownPush, set from the entry result or from type 20001.
     */
    private long mliveId;
    private List<GuestLiveApplyInfo> connectMicro = new ArrayList<>();
    private boolean isQueueChannel = false;//是否是排队的频道
    private Intent intent;

    private AllChannelBroadcastView mAllChannelBroadcastView;
    private int mHeightTmp;
    private int mHeight;
    /**
     * Three avatar slots for the top contributors, filled by setChannelSeatsHead and
     * setBroadHotest.
     */
    private ImageView[] mIvHots = new ImageView[3];

    private ChannelConferenceView my_conference_view;

    /**
     * Guest seats from the entry result; index i holds seat number i+1. Broadcasts replace entries
     * in place and never grow the list.
     */
    private List<GuestLiveSeatEntity> mConferenceSeq = new ArrayList<>();

    private BroadcastMsgNativeAdapter adapter;

    private ChannelGameWebview mChannelGameWebview;
    private ChannelBarrageView mChannelBarrageView;
    private int wvWidth;
    private int wvHeight;
    private ChannelEntryEntity entryInfo;
    private ChannelSharePop mChannelSharePop;
    private ChannelDropOutPop mChannelDropOutPop;
    /**
     * Right-side banner pages, replaced whole by the entry result or by a banner broadcast.
     */
    private List<List<ChannelBannerEntity>> mBannerList = new ArrayList<>();
    private ChannelRightBannerView mChannelRightBannerView;
    /**
     * Seconds since the current host went live, advanced by the 19086 and 19087 ticks.
     */
    private int mChannelPlayTime;
    /**
     * Holds whichever stream address the last event carried. The play address comes from the entry
     * result and from types 10001 and 20022, and startPlay uses it. The publish address comes from
     * type 20001, and startPublish uses it.
     */
    private String pushUrl = "";
    /**
     * Only changes the texts of the exit dialog.
     */
    private boolean inQueue = false;
    /**
     * FIFO queue of big gifts waiting for their turn; getGiftInfo takes from the front.
     */
    private List<FriendDinamicInfo> mBigGiftInfos = new ArrayList<>();
    private ChannelConferencePosPop mChannelConferencePosPop;
    /**
     * Keeps the value polling thread looping. Setting it to false ends the loop after the current
     * ten-second sleep.
     */
    private boolean mRun = true;
    /**
     * Makes getCheckDataTimer start only one polling thread for the life of the activity.
     */
    private boolean mIsFirst = true;
    private ChannelEmotionPop mChannelEmotionPop;

    /**
     * Screen wake lock, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the channel id, which onCreate then prefers over the intent extra when the
        // activity is recreated.
        outState.putString("channelId",mChannelId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("NewChannelActivity", "----------------onCreate: --------------");

        setContentView(R.layout.activity_new_channel);

        // Fixed 90 dp offset, in pixels, that showGiftStar adds below the star gift area.
        mHeightTmp = Commtool.dip2px(this, 90);

        userconfigShareprefence = new UserconfigShareprefence(this);
        mChannelId = getIntent().getStringExtra("channelId");
        // When the activity is recreated, the id saved by onSaveInstanceState replaces the intent
        // extra.
        if(savedInstanceState!=null){
            mChannelId=savedInstanceState.getString("channelId");
        }
        // Topics are subscribed before the entry message is published. If subscribing fails, the
        // callback shows a toast and calls finish, which runs the full teardown.
        subscripTopic();
        publishEntryChannelMqtt();

        // Initialises the RTC library for this entry. finish and clearResource call deinit, and
        // onNewIntent calls init again.
        RTCMediaStreamingManager.init(getApplicationContext(), 0);

        // The receiver forwards each matching intent to onReceive. Any action that onReceive
        // handles must be in the list below, or its branch never runs.
        baseReceiver = new BaseReceiver(this, this);
        String[] actions = new String[]{
                "com.xiehou360.im.mei.channel.publishPrepare",
                "com.xiehou360.im.mei.channel.publishDrop",
                "com.xiehou360.im.mei.channel.publishInvite",
                "com.xiehou360.im.mei.channel.publishReplyInvite",
                "com.xiehou360.im.mei.channel.guestPublishPrepare",
                "com.xiehou360.im.mei.channel.guestPublishDrop",
                "com.xiehou360.im.mei.channel.guestPublishForbid",
                "com.xiehou360.im.mei.channel.guestPublishMute",
                "com.xiehou360.im.mei.channel.normalMsg",
                "com.xiehou360.im.mei.channel.barrageMsg",
                "com.xiehou360.im.mei.channel.entry",
                "com.xiehou360.im.mei.channel.appMsg",
                "com.xiehou360.im.mei.channel.templateSet",
                "com.xiehou360.im.mei.channel.gift",
                "com.xiehou360.im.mei.channel.emotion",
                "com.xiehou360.im.mei.channel.pubMute",
                "com.xiehou360.im.mei.channel.visitorForbid",
                "com.xiehou360.im.mei.channel.visitorKick",
                "com.xiehou360.im.mei.channel.systemChannelMsg",
                "com.xiehou360.im.mei.channel.visitorSetAdmin",
                "com.xiehou360.im.mei.channel.webviewStrikeMsg",
                "com.xiehou360.im.mei.channel.channelCarMsg",
                "com.xiehou360.im.mei.channel.channelSubscribe",
                "os.xiehou360.im.mei.crc.download.success",
                "os.xiehou360.im.mei.crc.download.error",
                "com.xiehou360.im.mei.channel.topGiftMsg",
                "com.xiehou360.im.mei.channel.channelBannerMsg",
                "com.xiehou360.im.mei.channel.penetrationMsg",
                "com.xiehou360.im.mei.channel.penetrationExclusiveMsg",
                "com.xiehou.action.unread_notification"
        };
        baseReceiver.register(actions);

        // The views must exist before the bottom view is used, and the handler must exist before
        // any request is sent, because every result is posted to it.
        initWight();
        initHandler();
        my_new_bottom_view.getDataFromSavedInstanceState(savedInstanceState);
        my_new_bottom_view.setDefaultinfo(getIntent());


        // Three requests start here: the entry snapshot (6106), the gift list (6067) and the
        // ten-second value poll (6108).
        getDataNow();
        getGiftList();
        getCheckDataTimer();
    }

    /**
     * Subscribes every topic for this channel and user. Success only logs; failure ends the room
     * through finish.
     */
    private void subscripTopic() {

        MqttChannelManager.manager().subscribeAll(Long.valueOf(mChannelId), Long.valueOf(getUid()), new ModuleManager.ActionCallback() {
            @Override
            public void onSuccess(ModuleManager.Action action) {
                Log.i("NewChannelActivity", "subscribeAll.onSuccess: ");
            }

            @Override
            public void onFail(ModuleManager.Action action, Exception exception) {
                XiehouApplication.getInstance().showToast("连接异常，请重新进入");
                finish();
            }
        });
    }

    /**
     * Announces this user's entry on the channel topic; publishExitMsg is its counterpart on each
     * exit path.
     */
    private void publishEntryChannelMqtt() {
        MqttChannelManager.manager().publishEnterChannelMsg(Long.valueOf(mChannelId),getUid(),true);
    }

    /**
     * Binds the views and wires the chat list to BroadcastMsgNativeAdapter. It then sizes the game
     * web view, adds the overlay views and sets the unread badge.
     */
    private void initWight() {
        iv_pub_mute = (ImageView) findViewById(R.id.iv_pub_mute);
        show_rl = (RelativeLayout) findViewById(R.id.show_rl);

        rv_chat = (RecyclerView) findViewById(R.id.rv_chat);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_chat.setLayoutManager(layoutManager);
        adapter = new BroadcastMsgNativeAdapter(this);
        adapter.setChannelActivity(this);
        rv_chat.setAdapter(adapter);

        ll_at_me = (LinearLayout) findViewById(R.id.ll_at_me);
        channelTopView = (ChannelNewTopView) findViewById(R.id.broadcast_top_view);
        channelTopView.setChannelActivity(this, screenWidth);

        my_conference_view = (ChannelConferenceView) findViewById(R.id.my_conference_view);
        my_new_bottom_view = (NewChannelBottomView) findViewById(R.id.my_new_bottom_view);
        fl_channel_musicer = (RelativeLayout) findViewById(R.id.fl_channel_musicer);
        ic_channel_head = (ImageView) findViewById(R.id.ic_channel_head);
        ic_channel_frame = (ImageView) findViewById(R.id.ic_channel_frame);
        title_tv = (TextView) findViewById(R.id.title_tv);
        tv_playing_status = (TextView) findViewById(R.id.tv_playing_status);
        title_right_imagebutton = (ImageButton) findViewById(R.id.title_right_imagebutton);
        title_right_share = (ImageButton) findViewById(R.id.title_right_share);
        ib_subscription = (ImageButton) findViewById(R.id.ib_subscription);
        tv_channel_hot = (TextView) findViewById(R.id.tv_channel_hot);
        tv_channel_domion = (TextView) findViewById(R.id.tv_channel_domion);
        mIvHots[0] = (ImageView) findViewById(R.id.iv_channel_point_1);
        mIvHots[1] = (ImageView) findViewById(R.id.iv_channel_point_2);
        mIvHots[2] = (ImageView) findViewById(R.id.iv_channel_point_3);
        iv_channel_point_more = (ImageView) findViewById(R.id.iv_channel_point_more);
        iv_channel_gift_kind = (ImageView) findViewById(R.id.iv_channel_gift_kind);
        resize_layout = (ResizeLinerLayout) findViewById(R.id.resize_layout);
        iv_micro_hemotion = (HemotionView) findViewById(R.id.iv_micro_hemotion);

        // The root view can be reached from any bound child; tv_channel_hot is one that exists in
        // the layout.
        rootView = tv_channel_hot.getRootView();
        mChannelDropOutPop = new ChannelDropOutPop(this);
        my_new_bottom_view.setActivity(this, screenWidth, screenHeight);
        my_new_bottom_view.setResizeLinearLayout(resize_layout);

        // The game web view is the screen width minus 24 dp, and its height keeps a 351:312 ratio.
        // On a 1080 px screen at density 3, wvWidth = 1080 - 72 = 1008 and wvHeight = 1008 * 312 /
        // 351 = 896. Multiplying before dividing keeps integer precision.
        wvWidth = screenWidth-Commtool.dip2px(this,24);
        wvHeight = wvWidth*312/351;
        initListener();
        createCoverage();
        closeDefaultAnimator();

        // The badge shows the app-wide unread count minus the two broadcast counters kept in
        // preferences. The unread_notification branch of onReceive recomputes it the same way.
        int not = userconfigShareprefence.getIntConfig("broadcast_count", 0)+ userconfigShareprefence.getIntConfig("near_broadcast_contact_count", 0);
        my_new_bottom_view.setUnReadMsgCnt(XiehouApplication.getInstance().unreadcount-not);
    }

    /**
     * Sets every item animation duration to zero and turns off change animations, so chat items
     * appear at once when messages arrive in quick succession.
     */
    private void closeDefaultAnimator() {
        rv_chat.getItemAnimator().setAddDuration(0);
        rv_chat.getItemAnimator().setChangeDuration(0);
        rv_chat.getItemAnimator().setMoveDuration(0);
        rv_chat.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)rv_chat.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * Inserts the overlay views into show_rl at child indexes 1 to 5, so each later view draws
     * above the earlier ones. An index passed to addView may not exceed the current child count,
     * so the order of these inserts matters.
     */
    private void createCoverage() {
        mChannelGameWebview = new ChannelGameWebview(this);
        // Starts hidden; refreshChannelTemplate shows it when the template has a web view. Seat
        // taps inside the game come back through clickConferenceByGame.
        mChannelGameWebview.setWebviewParams(0);
        mChannelGameWebview.setActivity(this);
        show_rl.addView(mChannelGameWebview, 1);
        mChannelGameWebview.setVisibility(View.GONE);
        mChannelGameWebview.setOnGameMessageListener(new ChannelGameWebview.OnGameMessageListener() {
            @Override
            public void clickConference(int seq) {
                clickConferenceByGame(seq);
            }
        });

        mChannelRightBannerView = new ChannelRightBannerView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchored to the bottom-right corner, 66 dp above the bottom edge.
        params.bottomMargin = Commtool.dip2px(this, 66);
        mChannelRightBannerView.setLayoutParams(params);
        show_rl.addView(mChannelRightBannerView, 2);

        giftAmimationView = new ChannelGiftAnimationVeiw(this);
        show_rl.addView(giftAmimationView, 3);

        mAllChannelBroadcastView = new AllChannelBroadcastView(this);
        // Hidden until showAllChannelMsg shows a server-wide message.
        mAllChannelBroadcastView.setVisibility(View.GONE);
        show_rl.addView(mAllChannelBroadcastView, 4);

        mChannelBarrageView = new ChannelBarrageView(this);
        show_rl.addView(mChannelBarrageView, 5);

    }

    /**
     * Plain clicks go to onClick; the drop-out pop and the seat view get their own callbacks.
     */
    private void initListener() {
        title_right_share.setOnClickListener(this);
        ll_at_me.setOnClickListener(this);
        ib_subscription.setOnClickListener(this);
        iv_channel_point_more.setOnClickListener(this);
        title_right_imagebutton.setOnClickListener(this);
        fl_channel_musicer.setOnClickListener(this);
        show_rl.setOnClickListener(this);

        mChannelDropOutPop.setOnChannelDropOutListener(new ChannelDropOutPop.OnChannelDropOutListener() {
            @Override
            public void onDropOut() {
                // Leaving sends the exit request (6107); the activity finishes when its result
                // reaches the handler.
                sendExitData();
            }

            @Override
            public void onChannelResource() {
                entryDetailActivity();

            }
        });

        my_conference_view.setOnItemClickListener(new ChannelConferenceView.OnItemClickListener() {
            @Override
            public void onItemClick(GuestLiveSeatEntity seatEntity) {
                clickConferenceItem(seatEntity);
            }
        });


    }

    /**
     * Decides what a tap on a guest seat does from three inputs: whether a host is live, whether
     * the seat is closed (forbid not 0) and the user's role. The state passed to
     * showConferencePosPop picks the pop layout. The type passed to sendGetChannelUserInfo comes
     * back as arg1 of handler case 8004, where it becomes that state.
     */
    private void clickConferenceItem(GuestLiveSeatEntity seatEntity) {
        int mForbid = seatEntity.getForbid();
        int seq = seatEntity.getSeq();

        UserGuestLiveEntity item = seatEntity.getUserGuestLive();
        // With no host live, only two cases get an action. The user's own seat opens the emotion
        // list, and a manager gets state 5 for an occupied seat or 4 for an empty one. Everyone
        // else gets a toast.
        if (mLive == null) {
            if (item != null && getUid() == item.getUser().getUid()) {
                sendListHemotion(seatEntity);
            } else if (mFollowType == 1||mFollowType ==2) {
                //发布者进入，可以操作 item
                if(item!=null){
                    showConferencePosPop(5,seatEntity);
                }else{
                    //空的位置
                    showConferencePosPop(4,seatEntity);
                }
            } else {
                XiehouApplication.getInstance().showToast("频道暂时没有播主上麦，您不能上此麦位");
            }
        } else {
            // Open seat. The user's own seat opens the emotion list. Someone else's seat fetches
            // that user first, with type 1 for managers and the host, or 3 for viewers.
            if (mForbid == 0) {
                if (item!= null) {
                    if (getUid() == item.getUser().getUid()) {
                        sendListHemotion(seatEntity);
                    } else {
                        if (mFollowType == 1||mFollowType ==2 || isLiver()) {
                            //发布者进入，可以操作 item
                            sendGetChannelUserInfo(item.getUser().getUid(), 1, seatEntity);
                        } else {
                            //普通用户，可以查看详情
                            sendGetChannelUserInfo(item.getUser().getUid(), 3, seatEntity);
                        }
                    }
                } else {
                    // Empty open seat. Managers and the host get a pop; anyone else asks for the
                    // seat directly (6109).
                    if (mFollowType == 1||mFollowType ==2 || isLiver()) {
                        //发布者进入，可以操作 item
                        if (mFollowType == 2 && isLiver() || isLiver()) {
                            showConferencePosPop(4, seatEntity);
                        } else {
                            if (mFollowType == 1 && isConference()) {
                                showConferencePosPop(4, seatEntity);
                            } else {
                                showConferencePosPop(0, seatEntity);
                            }
                        }
                    } else {
                        sendGuestPubPrepareRequest(seq);
                    }

                }
            } else {
                // Closed seat: managers and the host still get the pop in state 4, and everyone
                // else gets a toast.
                if (mFollowType == 1||mFollowType ==2||isLiver()) {
                    showConferencePosPop(4,seatEntity);
                }else{
                    XiehouApplication.getInstance().showToast("对不起，此麦位已被关闭");
                }
            }
        }
    }


    private void entryDetailActivity() {
        Intent intent = new Intent(this, ChannelDetailActivity.class);
        intent.putExtra("id", mChannelId);
        startActivity(intent);
    }

    /**
     * Used where no user was fetched, so the like flag is false.
     */
    private void showConferencePosPop(final int state, final GuestLiveSeatEntity entity) {
        showConferencePosPop(state,false,entity);
    }

    /**
     * The pop is created once and reused. Its listener is set again on every show and maps each
     * pop action to a request: follow (1406), gift pop for the seat, profile page, mute (6112),
     * drop a guest (6110), take a seat (6109), open or close a seat (6111), or take the host off
     * the mic (6117 with sign 0).
     */
    private void showConferencePosPop(final int state, boolean isLike, final GuestLiveSeatEntity seatEntity) {
        if (mChannelConferencePosPop == null) {
            mChannelConferencePosPop = new ChannelConferencePosPop(this);
        }
        // The pop is shown before its data is set, so setConferenceInfo fills a pop that is
        // already visible.
        mChannelConferencePosPop.showAtLocation(show_rl, Gravity.BOTTOM, 0, 0);
        mChannelConferencePosPop.setConferenceInfo(state,isLike,seatEntity);

        mChannelConferencePosPop.setOnConferenceClickListenner(new ChannelConferencePosPop.OnConferenceClickListenner() {
            @Override
            public void addAttention(long uid) {
                sendFollowUser( uid + "");
            }

            @Override
            public void sendGift(int seq) {
                showGiftPop(seq);
            }

            @Override
            public void lookInformation(UserInfo userInfo) {
                startToUserInfoActivity(userInfo);
            }

            @Override
            public void openConference(long guestLiveId, int mute) {
                sendGuestPubMuteRequest(guestLiveId, mute);
            }

            @Override
            public void downConferenceToListen(long uid) {
                sendGuestPublishDrop(uid);
            }

            @Override
            public void upConference(int seq) {
                sendGuestPubPrepareRequest(seq);
            }

            @Override
            public void blockConference(int seq, int forbid) {
                sendGuestPubForbid(seq,forbid);
            }

            @Override
            public void closeConference(long uid, long guestLiveId, int mute) {
                sendGuestPubMuteRequest(guestLiveId, mute);
            }

            @Override
            public void downPublish() {
                sendDownPush(0);
            }

        });
    }

    /**
     * Sends type 0 while mFollowType is -1 and type 1 for every other role.
     */
    private void sendUpdateFollow() {
        ChannelRequest subscibeRequest = new ChannelRequest(this, this, 6046);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", getUid());
        params.put("loginKey", getLoginKey());
        params.put("channelId", Long.valueOf(mChannelId));
        params.put("type", mFollowType==-1?0:1);
        subscibeRequest.sendRequest(params, 0, null);
    }

    /**
     * Requests the emotion list (6101). Handler case 6101 reads this seat back from other_msg and
     * passes it on to showHemotionPop.
     */
    private void sendListHemotion(GuestLiveSeatEntity seatEntity) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6101);
        channelRequest.sendRequest(map, 0, seatEntity);
    }

    /**
     * 开关连麦麦位
     */
    private void sendGuestPubForbid(int seq, int forbid) {
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6111);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("seq", seq);
        map.put("forbid", forbid);
        channelRequest.sendRequest(map, 0, null);
    }

    private void startToUserInfoActivity(UserInfo otherInfo) {
        Intent otherIntent = new Intent(this, UserInfoOtherActivity.class);
        otherIntent.putExtra("userInfo", otherInfo);
        startActivity(otherIntent);
    }

    /**
     * Builds the handler that turns request results and timer ticks into UI changes. Every message
     * first calls setUnloading, and nothing runs once the activity is finishing, so late results
     * cannot touch views that are being torn down.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (!isFinishing()) {
                    setUnloading();
                    switch (msg.what) {
                        // Posted by showEnd after a big gift animation ends. It plays the next
                        // queued gift, or clears isBigGiftRun when the queue is empty so the next
                        // arrival starts at once.
                        case 1563:
                            if (!mBigGiftInfos.isEmpty()) {
                                isBigGiftRun = true;

                                FriendDinamicInfo info = getGiftInfo();
                                showBigGiftNext(info);
                            } else {
                                isBigGiftRun = false;
                            }

                            break;
                        // Follow result from the RelationOperation in sendFollowUser. It refreshes
                        // the open user pop and broadcasts the followed uid for the friend list.
                        case 1406:
                            XiehouApplication.getInstance().showToast((String) msg.obj);
                            final String followUid = msg.getData().getString("other_msg");
                            if(mNormalPop!=null){
                                mNormalPop.updateFollowedData(true);
                            }
                            Intent addfansIntent = new Intent("com.xiehou.action.friendlist.addfans");
                            addfansIntent.putExtra("uid", followUid);
                            sendBroadcast(addfansIntent);
                            break;

                        // Posted 100 ms after a tap on the room background.
                        case 1564:
                            my_new_bottom_view.showBottomOperation();
                            break;

                        // Result of the ten-second value poll.
                        case 6108:
                            mLiveValue = (ChannelValueEntity) msg.obj;
                            setChannelValue();
                            break;

                        // Ticks once a second and only counts; 19087 counts too and redraws the
                        // label. Each tick posts the next one, so only removeMessages stops them.
                        case 19086:
                            mChannelPlayTime = mChannelPlayTime + 1;
                            handler.sendEmptyMessageDelayed(19086, 1000);
                            break;
                        case 19087:
                            mChannelPlayTime = mChannelPlayTime + 1;
                            setPlayingTime();
                            handler.sendEmptyMessageDelayed(19087, 1000);
                            break;
                        // Entry snapshot. It resets the background, seats, banners, host, own
                        // role, value and template, in that order, and closes the loading dialog.
                        // A null result closes the room.
                        case 6106:// 进入频道
                            CommLoadingDialog.closeDialog();
                            entryInfo = (ChannelEntryEntity) msg.obj;
                            if(entryInfo==null){
                                Log.i(TAG, "handleMessage: entryInfo == null");
                                finish();
                                break;
                            }
                            int bgColor = entryInfo.getBgColor();
                            // 0 means no colour was set, so the default channel background is
                            // used.
                            if(bgColor==0){
                                show_rl.setBackgroundColor(getResources().getColor(R.color.channel_bg));
                            }else{
                                Commtool.setBackground(entryInfo.getBgColor(),show_rl);
                            }
                            pushUrl = entryInfo.getPlayUrl();
                            mConferenceSeq = entryInfo.getSeatList();
                            refreshConferenceSeat();
                            mBannerList = entryInfo.getBannerList();
                            setRightBannerData();
                            if (entryInfo.getLive() != null) {
                                mLive = entryInfo.getLive().getLive();
                                mLiveUser = entryInfo.getLive().getUser();
                                mliveLabel = entryInfo.getLive().getLabel();
                                mLiverUid = "" + mLive.getUid();
                                mStartTime = mLive.getStartTime();
                                mliveId = mLive.getLiveId();

                                // A host who is also on a guest seat hears the room through the
                                // conference, so the played stream stops; everyone else plays it.
                                if (isLiver()&&isConference()) {
                                    stopPlay();
                                }else{
                                    startPlay(pushUrl);
                                }
                                // Elapsed seconds since the host went live, so a host who started
                                // 90,000 ms ago gives 90. The old 19087 tick is removed first so
                                // that only one ticker runs.
                                mChannelPlayTime = (int) (System.currentTimeMillis() - mLive.getStartTime()) / 1000;
                                handler.removeMessages(19087);
                                handler.sendEmptyMessageDelayed(19087, 1000);
                            } else {
                                mLive = null;
                                mLiveUser = null;
                                mliveLabel = null;
                                tv_playing_status.setText(R.string.channel_upplaying);
                                stopPlay();
                            }
                            setChannelUser();
                            setChannelLive();
                            if (entryInfo.getSelf() != null) {
                                mSelfUser = entryInfo.getSelf().getUser();
                                mFollowType = entryInfo.getSelf().getFollowType();
                                mSelfLable = entryInfo.getSelf().getLabel();
                                setFollowType();
                            }

                            if (entryInfo.getValue() != null) {
                                mLiveValue = entryInfo.getValue();
                                setChannelValue();
                            }
                            // mTemplate must be set before the two calls below, which read it
                            // directly. changeViewPosByTemplate then moves the barrage and overlay
                            // offsets.
                            mTemplate = entryInfo.getTemplate();
                            refreshChannelTemplate();
                            changeViewPosByTemplate();
                            my_new_bottom_view.setSpeakPrice(entryInfo.getSpeakPrice());
                            break;

                        // User card for showNormalOperation. other_msg carries the channel values
                        // and other2_msg the target id, which is compared with the user's own uid
                        // to mark the card as the user's own.
                        case 6078:// 获取频道用户基本信息
                            UserInfo userInfo = (UserInfo) msg.obj;
                            ChannelUserValueInfo channelUserValueInfo = (ChannelUserValueInfo) msg.getData().getSerializable("other_msg");
                            String tid = msg.getData().getString("other2_msg");

                            boolean isSelf = getMyUid().equals(tid);
                            showNormalPop(userInfo, channelUserValueInfo, isSelf);
                            break;
                        // Seat pop after the fetch in sendGetChannelUserInfo. arg1 is the type
                        // passed there (1 or 3) and becomes the pop state, and the fetched like
                        // flag goes to the pop too.
                        case 8004:
                            channelUserValueInfo = (ChannelUserValueInfo) msg.getData().getSerializable("other_msg");
                            GuestLiveSeatEntity guestLiveSeatEntity = (GuestLiveSeatEntity) msg.getData().getSerializable("other2_msg");
                            int type = msg.arg1;
                            boolean isLike = channelUserValueInfo.isLike();
                            showConferencePosPop(type, isLike, guestLiveSeatEntity);

                            break;
                        case 7009:
                            ShareConfigEntity share = (ShareConfigEntity) msg.obj;
                            showShareChannelPoP(share);
                            break;

                        // Manager pop for a user: obj is the sign returned by the server, and
                        // other_msg is the target uid given to sendGetUserState.
                        case 6124:
                            int sign = (Integer) msg.obj;
                            long targetTid = (Long) msg.getData().getSerializable("other_msg");
                            showOwnerMngerOperation(targetTid, sign);
                            break;
                        // forbid echoes the request value: 1 is reported as a three-minute block
                        // and 0 as lifted.
                        case 6125:
                            int forbid = (Integer) msg.obj;
                            if (forbid == 1) {
                                XiehouApplication.getInstance().showToast("已禁言3分钟");
                            } else if (forbid == 0) {
                                XiehouApplication.getInstance().showToast("已取消禁言");
                            }
                            break;
                        case 6126:
                            XiehouApplication.getInstance().showToast("已踢出频道10分钟");
                            break;
                        case 6128:
                            XiehouApplication.getInstance().showToast((String) msg.obj);
                            break;
                        // Caches the gift list for showPopGift and stores the two balances, arg2
                        // as diamond and arg1 as bean, which showPopGift reads back from
                        // preferences.
                        case 6067:
                            giftInfos = (List<GiftInfo>) msg.obj;
                            userconfigShareprefence.setValue_int("diamond", msg.arg2);
                            userconfigShareprefence.setValue_int("bean", msg.arg1);
                            break;

                        // Down-mic result. arg1 is the sign given to sendDownPush, so 1 (from the
                        // exit dialogs) closes the room and 0 keeps it open.
                        case 6117:
                            int closetype = msg.arg1;
                            if (closetype == 1) {
                                finish();
                            }
                            break;

                        // Full teardown: streams stop, the activity finishes, and the app-level
                        // channel state and minimised data are cleared.
                        case 6053:
                            CommLoadingDialog.closeDialog();
                            stopPush();
                            stopConference();
                            stopPlay();
                            finish();
                            XiehouApplication.getInstance().setChannelState(false);
                            XiehouApplication.getInstance().cleanMinimizeChannelData();
                            break;

                        case 6101: {
                            List<Hemotion> hemotions = (List<Hemotion>) msg.obj;
                            GuestLiveSeatEntity seatEntity = (GuestLiveSeatEntity) msg.getData().getSerializable("other_msg");
                            showHemotionPop(hemotions, seatEntity);
                            break;
                        }

                        // Exit result from sendExitData: the same teardown, plus the gift pop
                        // timer is cancelled.
                        case 6107:
                            CommLoadingDialog.closeDialog();
                            stopPush();
                            stopConference();
                            stopPlay();
                            stopGiftTimer();
                            finish();
                            XiehouApplication.getInstance().setChannelState(false);
                            XiehouApplication.getInstance().cleanMinimizeChannelData();
                            break;

                        // Request failure. arg1 holds the flag from the first handleErrorInfo or
                        // the error code from the second. A failed entry (6106) closes the room,
                        // failed value polls (6108) stay silent, and any other failure shows its
                        // message.
                        case 100000:
                            if (msg.arg1 == 6106) {
                                XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                                stopPush();
                                stopPlay();
                                stopConference();
                                finish();
                            } else if (msg.arg1 != 6108) {
                                XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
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
     * Shown when the host invites this user to the mic (type 20003). The first button sends the
     * acceptance (6119); the other only closes the dialog.
     */
    private void showConfirmLive() {
        if (commDialog == null) {
            commDialog = new CommDialog(this);
        }
        commDialog.setCanceledOnTouchOutside(false);
        commDialog.showDialogComm2(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                sendPubInviteReplyRequest();
            }
        }, "您已被抱上麦", new OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        }, "下麦", "开始聊天", "上麦提示");
    }


    /**
     * Cancels the timer inside the gift pop's scroll view, if the pop was ever built.
     */
    private void stopGiftTimer() {
        if (sendGiftPopWindow != null) {
            sendGiftPopWindow.getChannelScrollSendGiftView().cannelTimer();
        }
    }

    /**
     * Runs only once the anchor button exists. The pop is reused and given the target uid and sign
     * each time.
     */
    public void showOwnerMngerOperation(long tid, int sign) {
        if (title_right_imagebutton != null) {
            if (mMngerPop == null) {
                mMngerPop = new ChannelOperationMngerPop(this);
            }
            mMngerPop.setChannelActivity(this);
            mMngerPop.setChannelValue(tid, sign);
            mMngerPop.showAtLocation(title_right_imagebutton, Gravity.CENTER, 0, 0);
        }

    }


    /**
     * 增加底部联系人
     */
    public void addContacts(UserInfo userInfo) {
        // Adds a user to the bottom chat contacts, up to five. The size check runs first, so a
        // full list of five is refused before any duplicate scan. With fewer than five, a uid
        // already in the list is refused as well.
        my_new_bottom_view.buidUserinfos();

        int size = my_new_bottom_view.userInfos.size();
        if (size < 5) {
            for (int i = 0; i < size; i++) {
                if (my_new_bottom_view.userInfos.get(i).getUid().equals(userInfo.getUid())) {
                    XiehouApplication.getInstance().showToast(getString(R.string.toast_with_now_user));
                    return;
                }
            }
        } else {
            XiehouApplication.getInstance().showToast(getString(R.string.toast_more_with_five));
            return;
        }
        List<UserInfo> list = new ArrayList<>();
        list.add(userInfo);

        my_new_bottom_view.showSpeakLayout();
        my_new_bottom_view.addContact(list, null);
    }

    public void goChat(UserInfo userInfo) {

        Intent intent = new Intent(this, ChatPersonActivity.class);
        intent.putExtra("uid", userInfo.getUid());
        intent.putExtra("name", userInfo.getName());
        intent.putExtra("head", userInfo.getHead());
        startActivity(intent);
    }

    public void sendGetUserState(long tid) {
        Commtool.closeKeybord(this, my_new_bottom_view.et_chat_input_msg);
        // The host (follow type 2) and an admin (1) can manage another user. Tapping your own
        // entry does nothing here.
        if (getUid() != tid && (mFollowType == 1 || mFollowType == 2)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", getUid());
            map.put("loginKey", getLoginKey());
            map.put("channelId", Long.valueOf(mChannelId));
            map.put("tid", tid);
            // The target uid travels with the request and comes back in other_msg for handler case
            // 6124.
            ChannelRequest mRequest = new ChannelRequest(this, this, 6124);
            mRequest.sendRequest(map, 0, tid);
        }
    }

    /**
     * Anchored on the exit button at screen centre. The pop is reused and reloaded with the user,
     * the channel values and the self flag.
     */
    private void showNormalPop(UserInfo userInfo, ChannelUserValueInfo channelUserValueInfo,boolean isSelf) {
        if (title_right_imagebutton != null) {
            if (mNormalPop == null) {
                mNormalPop = new ChannelOperationNormalPop(this);
            }
            mNormalPop.setChannelActivity(this);
            mNormalPop.setChannelValue(userInfo, channelUserValueInfo,isSelf);
            mNormalPop.showAtLocation(title_right_imagebutton, Gravity.CENTER, 0, 0);
        }
    }

    public void showNormalOperation(String tid) {
        if (!"10000".equals(tid)) {
            sendGetChannelUserInfo(tid);
        }
    }

    /**
     * Hides the keyboard, then requests the user card (6078). The tid comes back as other2_msg in
     * that handler case.
     */
    private void sendGetChannelUserInfo(String tid) {
        Commtool.closeKeybord(this, my_new_bottom_view.et_chat_input_msg);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", mChannelId);
        map.put("tid", tid);
        ChannelRequest mRequest = new ChannelRequest(this, this, 6078);
        mRequest.sendRequest(map, 1, tid);
    }

    /**
     * Fetches a seated user (8004). The type comes back as arg1 and the seat as other2_msg, and
     * both go to the seat pop.
     */
    private void sendGetChannelUserInfo(long tid, int type,  GuestLiveSeatEntity seatEntity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", mChannelId);
        map.put("tid", tid);
        ChannelRequest mRequest = new ChannelRequest(this, this, 8004);
        mRequest.sendRequest(map, type, seatEntity);
    }

    /**
     * @param seatEntity 如果是空，则是操作主播
     */
    private void showHemotionPop(List<Hemotion> hemotions, GuestLiveSeatEntity seatEntity) {
        // A null seat stands for the host's own mic, so the mute state comes from mLive, or 0 when
        // no host is live. For a guest seat, mute stays 0 and the seat itself is passed.
        if (mChannelEmotionPop == null) {
            mChannelEmotionPop = new ChannelEmotionPop(this);
        }
        int mute = 0;
        if(seatEntity==null){
            if (mLive != null) {
                mute = mLive.getMute();
            }
        }
        mChannelEmotionPop.setHemotionData(hemotions, mute, seatEntity);
        mChannelEmotionPop.showAtLocation(show_rl, Gravity.CENTER, 0, 0);

        mChannelEmotionPop.setOnChannelEmotionListener(new ChannelEmotionPop.OnChannelEmotionListener() {
            @Override
            public void selecteHemotion(int seq, Hemotion hemotion) {
                sendHemotion(seq, hemotion);
            }
            @Override
            public void closeConference(long uid, long guestLiveId, int mute) {
                sendGuestPubMuteRequest(guestLiveId, mute);
            }
            @Override
            public void downConferenceToListener(long tid) {
                sendGuestPublishDrop(tid);
            }

            @Override
            public void downLiver() {
                if(mLive!=null){
                    sendDownPush(0);
                }
            }

            @Override
            public void muteLiver() {
                if(mLive!=null){
                    // Toggles the host mic: 0 becomes 1, and any non-zero state, such as 2 or 4,
                    // becomes 0.
                    int i = mLive.getMute()==0?1:0;
                    openOrClosePubMute(i);
                }
            }

        });
    }

    /**
     * Sends the chosen emotion for a seat (6102). The body wraps the key in square brackets, so
     * key smile becomes [smile].
     */
    public void sendHemotion(int seq, Hemotion hemotion) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("body", "[" + hemotion.getKey() + "]");
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("seq", seq);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6102);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Plays a dequeued big gift by its type: 4 super, 6 ship, 7 rocket. Any other type shows
     * nothing.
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

    private void refreshConferenceSeat() {
        my_conference_view.setData(mConferenceSeq);
    }

    /**
     * Only -1 and 0 show the button; managers (1 and 2) never see it.
     */
    private void setFollowType() {
        if (mFollowType == -1) {
            ib_subscription.setVisibility(View.VISIBLE);
            ib_subscription.setImageResource(R.drawable.pindao_bth_dingyue);
        } else if (mFollowType == 0) {
            ib_subscription.setVisibility(View.VISIBLE);
            ib_subscription.setImageResource(R.drawable.pindao_bth_yidingyue);
        } else if (mFollowType == 1) {
            ib_subscription.setVisibility(View.GONE);
        } else if (mFollowType == 2) {
            ib_subscription.setVisibility(View.GONE);
        }

    }

    /**
     * With no host, the head falls back to the empty-mic image and the title and mute badge are
     * cleared.
     */
    private void setChannelUser() {
        if(mLiveUser==null){
            ic_channel_head.setImageResource(R.drawable.icon_shangmai_zhubo);
            ic_channel_frame.setImageDrawable(null);
            title_tv.setText("");
            iv_pub_mute.setVisibility(View.GONE);

        }else{
            title_tv.setText(mLiveUser.getName());
            ImageUtils.setCircleImage(this, mLiveUser.getHead(), ic_channel_head);
            Commtool.setChannelHeadFrame(mLiveUser.getAbox(),this,ic_channel_frame);

        }

    }

    /**
     * Mute badge: hidden for 0 or when no host is live, a system icon for 4, and the red icon for
     * every other value.
     */
    private void setChannelLive() {
        if (mLive != null) {
            int mute = mLive.getMute();
            if (mute == 0) {
                iv_pub_mute.setVisibility(View.GONE);
            } else {
                iv_pub_mute.setVisibility(View.VISIBLE);
                if (mute == 4) {
                    iv_pub_mute.setImageResource(R.drawable.icon_bimai_xitong);
                } else if (mute == 2) {
                    iv_pub_mute.setImageResource(R.drawable.icon_bimai_red);
                } else {
                    iv_pub_mute.setImageResource(R.drawable.icon_bimai_red);
                }
            }
        } else {
            iv_pub_mute.setVisibility(View.GONE);
        }


    }

    /**
     * The hot rank is shown after a 热 prefix and the hot value as a plain number; the seat heads
     * refresh with it.
     */
    private void setChannelValue() {
        if (mLiveValue != null) {
            tv_channel_hot.setText("热" + mLiveValue.getHotSeq());
            tv_channel_domion.setText("" + mLiveValue.getHotValue());
            setChannelSeatsHead();
        }
    }

    /**
     * Fills one slot per head URL and resets the rest to the placeholder, so two heads fill slots
     * 0 and 1 and reset slot 2. An empty or null list leaves all slots as they were.
     */
    private void setChannelSeatsHead() {
        if (mLiveValue != null) {
            List<String> seats = mLiveValue.getSeatHeads();
            if (seats != null && seats.size() > 0) {
                for (int i = 0; i < seats.size(); i++) {
                    iv_channel_gift_kind.setVisibility(View.VISIBLE);

                    Glide.with(this)
                            .load(seats.get(i))
                            .placeholder(R.drawable.avatar)
                            .transform(new CircleTransform(this))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mIvHots[i]);
                }
                for (int i = seats.size(); i < 3; i++) {
                    mIvHots[i].setImageResource(R.drawable.ic_channel_point_char);
                }
            }
        }
    }

    private void setRightBannerData() {
        mChannelRightBannerView.setData(mBannerList);
    }

    /**
     * Formats mChannelPlayTime as HH:MM:SS. 754 s is under an hour: minutes 12 and seconds 34 give
     * 00:12:34. 3725 s gives minutes 62, so hour 1, minute 2 and second 3725 - 3600 - 120 = 5,
     * which gives 01:02:05. With no host, the label shows the upplaying string instead.
     */
    private void setPlayingTime() {
        int minutes = mChannelPlayTime / 60;// 转换 分钟
        String timeStr = null;// 显示的时间
        int hour, minute, second;// 时，分，秒
        if (minutes < 60) {
            second = mChannelPlayTime % 60;
            timeStr = "00:" + unitFormat(minutes) + ":" + unitFormat(second);
        } else {
            hour = minutes / 60;
            minute = minutes % 60;
            second = mChannelPlayTime - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        if (mLive != null) {
            tv_playing_status.setText(getString(R.string.now_live) + timeStr);
        } else {
            tv_playing_status.setText(R.string.channel_upplaying);
        }

    }

    /// 检查当前XMPP通道是否正常
    public boolean checkConnectState() {
        // False when there is no network, no XMPP instance, or an instance that is not connected;
        // only a live connection returns true.
        boolean connect_state;
        if (!Commtool.isNetworkConnected(this)) {
            connect_state = false;
        } else if (NotificationService.getXmpp() == null) {
            connect_state = false;
        } else if (NotificationService.getXmpp() != null && !NotificationService.getXmpp().isConnected()) {
            connect_state = false;
        } else {
            connect_state = true;
        }
        return connect_state;
    }

    /**
     * 时，分，秒转换成 00:00:00格式
     */
    private String unitFormat(int i) {
        // Pads 0 to 9 with a leading zero; other values, negatives included, print as they are. 7
        // gives 07, 42 gives 42 and -3 gives -3.
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /// 频道推流时，推流失败的处理
    private void pushErrorAction() {
        // Resets the room to having no host. It clears the host uid, stops publishing and the
        // conference, cancels both time ticks and shows the empty-mic status.
        mLiverUid = "";
        stopPush();
        stopConference();
        handler.removeMessages(19086);
        handler.removeMessages(19087);
        title_tv.setText("");
        tv_playing_status.setText(R.string.channel_upplaying);
    }

    // 大礼物展示30分钟，减去已经过去的时间
    private void setBigGiftView(FriendDinamicInfo info) {
        // A gift sent 10 minutes ago leaves 1,800,000 - 600,000 = 1,200,000 ms. A gift older than
        // 30 minutes gives a negative value.
        int timeToGone = 1800000;
        long time = System.currentTimeMillis() - Commtool.getLongTypeTime(info.getTime());
        timeToGone = (int) (timeToGone - time);
        channelTopView.setBigGiftView(info, timeToGone);
    }

    /**
     * 设置播主圆形头像
     */
    private void setImageHead() {
        if(mLiveUser==null){
            ic_channel_head.setImageResource(R.drawable.icon_shangmai_zhubo);
            ic_channel_frame.setImageDrawable(null);
        }else{
            String url = mLiveUser.getHead();
            Commtool.setChannelHeadFrame(mLiveUser.getAbox(),this,ic_channel_frame);
            setCircleImage(url, ic_channel_head);
        }
    }

    /**
     * Loads the URL as a circle with the avatar placeholder and caches it on disk with every Glide
     * strategy.
     */
    private void setCircleImage(String url, ImageView imageView) {
        Glide.with(this)
                .load(url)
                .transform(new CircleTransform(this))
                .placeholder(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }


    /**
     * Shows at most three heads. null becomes an empty list, longer lists are cut to the first
     * three, and unused slots get the placeholder, so null resets all three.
     */
    private void setBroadHotest(List<String> heads) {
        if (heads == null) {
            heads = new ArrayList<>();
        }

        if (heads.size() > 3) {
            heads = heads.subList(0, 3);
        }
        for (int i = 0; i < heads.size(); i++) {
            iv_channel_gift_kind.setVisibility(View.VISIBLE);
            setCircleImage(heads.get(i), mIvHots[i]);
        }

        for (int i = heads.size(); i < 3; i++) {
            mIvHots[i].setImageResource(R.drawable.ic_channel_point_char);
        }

    }

    /**
     * Gifts need a host on the mic. pos goes on to the gift pop together with the host and the
     * seat list.
     */
    public void showGiftPop(int pos) {
        if (handler != null) {
            if(mLiveUser==null){
                XiehouApplication.getInstance().showToast("暂无播主上麦！");
            }else{
                Commtool.closeKeybord(this, my_new_bottom_view.et_chat_input_msg);
                showPopGift(pos);
            }
        }
    }

    /**
     * Does nothing until the gift list (6067) has loaded. The pop is built once with the list
     * present at that time, and each show passes the balances cached by case 6067.
     */
    private void showPopGift(int pos) {
        if (giftInfos != null && giftInfos.size() > 0) {
            if (sendGiftPopWindow == null) {
                sendGiftPopWindow = new ChannelSendGiftPopWindow(this, giftInfos, mChannelId);
            }

            sendGiftPopWindow.showPopwindow(title_right_share, userconfigShareprefence.getIntValue("diamond", 0)
                    , userconfigShareprefence.getIntValue("bean", 0), pos,mLiveUser,mConferenceSeq);
        }
    }


    /**
     * Returns an empty UserInfo when there is no host; otherwise it copies the host's uid, name
     * and head.
     */
    public UserInfo  exchangeToUserInfo() {
        UserInfo userInfo;

        if (mLiveUser==null) {
            userInfo = new UserInfo();
        } else {
            userInfo = new UserInfo();
            userInfo.setUid(mLiveUser.getUid() + "");
            userInfo.setName(mLiveUser.getName());
            userInfo.setHead(mLiveUser.getHead());
        }
        return userInfo;

    }

    /**
     * Sets the app-wide animation flag, lazily sizes the view to the screen width and places it at
     * mLeftGiftTop from the template layout.
     */
    private void showGiftNormalAnimation(FriendDinamicInfo friendDinamicInfo){
        XiehouApplication.getInstance().setAnimaiotn_show(true);
        if (giftAmimationView != null) {
            if (!giftAmimationView.isInit()) {
                giftAmimationView.init(screenWidth);
            }
            giftAmimationView.setTopMargin(mLeftGiftTop);
            giftAmimationView.setAtMeImpl(this);
            giftAmimationView.showGiftAnimation(friendDinamicInfo);
        }
    }

    /**
     * Plays a car animation described by imageBig, a semicolon-separated string of four parts.
     * Part 0 must be "1", part 1 picks the view ("1" AnimationCarView, "2" AnimationCar1View), and
     * parts 2 and 3 go to reSetView. For "1;2;a;b" the second view plays with a and b. The
     * animation is skipped while the app-wide animation flag is set, and it sets that flag when it
     * plays.
     */
    private void showAutoAnimation(FriendDinamicInfo friendDinamicInfo) {
        String images = friendDinamicInfo.getImageBig();
        if(!XiehouApplication.getInstance().isAnimaiotn_show() && Commtool.stringValid(images)){
            String[] strings = images.split(";");
            if(strings[0].equals("1")&&strings.length==4){
                XiehouApplication.getInstance().setAnimaiotn_show(true);
                if(strings[1].equals("1")){
                    // Each view is created once and added to the layout only if it initialised.
                    if(animationCarView ==null){

                        animationCarView =new AnimationCarView(this,screenWidth,screenHeight);
                        if (animationCarView .isInit()){
                            show_rl.addView(animationCarView);
                        }
                    }
                    animationCarView.setAvatarAndTip(friendDinamicInfo);
                    animationCarView.reSetView(strings[2],strings[3]);
                }else if(strings[1].equals("2")){
                    if(animationCar1View ==null){

                        animationCar1View =new AnimationCar1View(this,screenWidth,screenHeight);
                        if (animationCar1View .isInit()){
                            show_rl.addView(animationCar1View);
                        }
                    }
                    animationCar1View.setAvatarAndTip(friendDinamicInfo);
                    animationCar1View.reSetView(strings[2],strings[3]);
                }

            }
        }

    }

    /**
     * Routes a gift by type. 1 plays the side animation, 3 the star gift, and 4, 6 and 7 join the
     * big gift queue. A queued gift starts at once only when no big gift is running; otherwise
     * showEnd reaches it later through case 1563.
     */
    private void showGiftAnimation(FriendDinamicInfo friendDinamicInfo) {
        switch (friendDinamicInfo.getGiftType2()) {
            case 1:
                showGiftNormalAnimation(friendDinamicInfo);
                break;
            case 3:
                showGiftStar(friendDinamicInfo);
                break;
            case 4:
                mBigGiftInfos.add(friendDinamicInfo);
                if (!isBigGiftRun) {
                    showSuperGift(getGiftInfo());
                }
                break;
            case 6:
                mBigGiftInfos.add(friendDinamicInfo);
                if (!isBigGiftRun) {
                    showShipAnim(getGiftInfo());
                }
                break;
            case 7:
                // Rocket gifts get a fixed icon before they join the queue.
                friendDinamicInfo.setGiftIcon("http://images.example/channel/gift/gif/80041_02.png");
                mBigGiftInfos.add(friendDinamicInfo);
                if (!isBigGiftRun) {
                    showRocketAnim(getGiftInfo());
                }
                break;
        }
    }

    /**
     * Marks a big gift as running and adds the full-screen rocket view on first use. It then
     * closes the gift pop and registers this activity so that showEnd is called when the flight
     * ends.
     */
    private void showRocketAnim(FriendDinamicInfo info) {
        isBigGiftRun = true;
        if (rocketView == null) {
            rocketView = new ChannelGiftRocketView(this);
            show_rl.addView(rocketView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!rocketView.isInit()){
            rocketView.init(screenWidth,screenHeight);
        }
        if (sendGiftPopWindow != null) {
            sendGiftPopWindow.popWindow.dismiss();
        }
        rocketView.setImpl(this);
        rocketView.setGiftValue(info);

    }

    /**
     * Same pattern for the ship. showEnd does not remove this view, so it stays attached and is
     * reused.
     */
    private void showShipAnim(FriendDinamicInfo friendDinamicInfo) {
        isBigGiftRun = true;
        if (shipWaveAnimView == null) {
            shipWaveAnimView = new ShipWaveAnimView(this);
            show_rl.addView(shipWaveAnimView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (sendGiftPopWindow != null) {
            sendGiftPopWindow.popWindow.dismiss();
        }
        if(!shipWaveAnimView.isBitmapInit()){
            shipWaveAnimView.initBitmap();
        }
        Commtool.closeKeybord(this, my_new_bottom_view.et_chat_input_msg);
        shipWaveAnimView.setImpl(this);

        shipWaveAnimView.setGiftContent(friendDinamicInfo);
    }

    /**
     * Removes and returns the oldest queued gift. On an empty queue, remove throws and the method
     * returns null. It is synchronized so two callers cannot take the same gift.
     */
    private synchronized FriendDinamicInfo getGiftInfo() {
        FriendDinamicInfo info = null;
        try {
            info = mBigGiftInfos.remove(0);
        }catch (Exception e){

        }


        return info;
    }

    /**
     * The super gift view is removed in showEnd and rebuilt for the next super gift.
     */
    private void showSuperGift(FriendDinamicInfo info) {
        isBigGiftRun = true;
        if (superGiftView == null) {
            superGiftView = new ChannelSuperGiftView(this);
            show_rl.addView(superGiftView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (!superGiftView.isInit()){
            superGiftView.init(screenWidth);
        }
        superGiftView.setEndImpl(this);

        superGiftView.setGiftValue(info);
    }

    /**
     * Shows the star gift at the top and records mHeight: the top view's normal gift height plus
     * 90 dp and 20 px. With a zero height at density 3, that is 270 + 20 = 290.
     */
    private void showGiftStar(FriendDinamicInfo info) {
        if(channelTopView!=null){
            channelTopView.showStarGift(info);
        }
        if (giftAmimationView != null) {
            if(channelTopView.getNormalGiftTopHeight()==0){
                mHeight = mHeightTmp + 20;
            }else{
                mHeight = channelTopView.getNormalGiftTopHeight() + mHeightTmp + 20;
            }
        }
    }

    @Override
    public void sendOperation() {
        send();
    }

    public void sendBarrageMsg(){
    }

    public void send() {
        my_new_bottom_view.send();
    }

    @Override
    public void deleteFaceImage() {
        my_new_bottom_view.deleteFaceImage();
    }

    @Override
    public void setFace(int faceTitle, int type) {
        my_new_bottom_view.setFace(faceTitle, type);
    }

    @Override
    public void setFaceContent(String content) {
        my_new_bottom_view.setFaceContent(content);
    }


    /**
     * True only for the listed message types; every other type, 0 and 3 included, returns false.
     */
    private boolean isChannelMsg(int type) {
        return type == 1 ||
                type == 2 ||
                type == 4 ||
                type == 5 ||
                type == 6 ||
                type == 7 ||
                type == 10 ||
                type == 11 ||
                type == 13 ||
                type == 18 ||
                type == 20 ||
                type == 108 ||
                type == 107 ||
                type == 106 ||
                type == 201;
    }


    /**
     * Tap on the host head. With no host, it asks for the host mic (6116). The host gets his own
     * emotion list (null seat). Anyone else gets a seat-0 entity built from the host's user, label
     * and mute state, then the same fetch as a guest seat: type 1 for managers, 3 for viewers.
     */
    private void clickMusicerHead() {
        if (mLive != null) {
            if (isLiver()) {
                sendListHemotion(null);
            } else {
                GuestLiveSeatEntity guestLiveSeatEntity = new GuestLiveSeatEntity();
                guestLiveSeatEntity.setSeq(0);
                UserGuestLiveEntity userGuestLiveEntity = new UserGuestLiveEntity();
                userGuestLiveEntity.setLabel(mliveLabel);
                userGuestLiveEntity.setUser(mLiveUser);
                guestLiveSeatEntity.setUserGuestLive(userGuestLiveEntity);

                GuestLiveInfo guestLiveInfo = new GuestLiveInfo();
                guestLiveInfo.setMute(mLive.getMute());
                guestLiveInfo.setChannelId(mLive.getChannelId());
                guestLiveInfo.setSeq(0);

                userGuestLiveEntity.setGuestLive(guestLiveInfo);
                if (mFollowType == 1||mFollowType == 2) {
                    sendGetChannelUserInfo(mLiveUser.getUid(), 1, guestLiveSeatEntity);
                } else {
                    sendGetChannelUserInfo(mLiveUser.getUid(), 3, guestLiveSeatEntity);
                }
            }
        } else {
            sendPublishRequest();
        }
    }

    /**
     * Applies the template flags: the seat view shows only when hasSeats is 1, and the game web
     * view when hasWebView is 1. An archive of type 1 is fetched by DownCrcFileService and loaded
     * when the crc.download.success broadcast brings its path; crc.download.error closes the room.
     * Any other archive type loads its URL directly.
     */
    private void refreshChannelTemplate() {
        if(mTemplate.getHasSeats()==1){
            my_conference_view.setVisibility(View.VISIBLE);
        }else{
            my_conference_view.setVisibility(View.GONE);
        }

        if(mTemplate.getHasWebView()==1){
            mChannelGameWebview.setVisibility(View.VISIBLE);
            if(mTemplate.getArchive()!=null){
                if(mTemplate.getArchive().getType()==1){//本地路径

                    ArchiveEntity archive = mTemplate.getArchive();
                    Intent archiveIntent = new Intent(this, os.xiehou360.im.mei.newincrease.service.DownCrcFileService.class);
                    archiveIntent.putExtra("archive", archive);
                    startService(archiveIntent);

                }else {//网络路径
                    mChannelGameWebview.loadUrl(mTemplate.getArchive().getUrl());

                }
            }

        }else{
            mChannelGameWebview.setVisibility(View.GONE);
        }

    }

    /**
     * True only while a host is live and that host is the current user.
     */
    public boolean isLiver() {
        return mLive != null && mLiverUid.equals(getMyUid());
    }

    /**
     * 定时请求频道热度数据
     */
    private void getCheckDataTimer() {
        // Starts, only once, a background thread that sends the value request every 10 seconds
        // while mRun holds. The first request goes out 10 seconds after the start, and results
        // return to the handler as case 6108.
        if(mIsFirst){
            mIsFirst = false;
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        while (mRun) {
                            sleep(10 * 1000);
                            sendCheckValueData();
                        }
                    } catch (InterruptedException e) {
                        Log.i(TAG, "getCheckDataTimer" + e.getMessage());
                    }
                }

            }.start();
        }
    }

    /**
     * Runs on the polling thread; its result reaches the UI only through despatch and the handler.
     */
    private void sendCheckValueData() {

        ChannelRequest channelRequest = new ChannelRequest(this, this, 6108);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        channelRequest.sendRequest(map, 0, null);
    }



    /**
     * True when any seat in mConferenceSeq holds the current user; empty seats and null entries
     * are skipped.
     */
    public boolean isConference(){

     for(int i=0;i<mConferenceSeq.size();i++){
       GuestLiveSeatEntity guestLiveSeatEntity = mConferenceSeq.get(i);
       if(guestLiveSeatEntity!=null){
           UserGuestLiveEntity userGuestLive = guestLiveSeatEntity.getUserGuestLive();
           if(userGuestLive!=null){
               if(Long.valueOf(getUid())==userGuestLive.getUser().getUid()){
                   return true;
               }
           }
       }
     }
        return false;
    }

    /**
     * 是否有人连麦
     */
    private boolean hasConferencer() {

        // True as soon as one seat has a user; an empty list gives false.
        for(int i=0;i<mConferenceSeq.size();i++){
            GuestLiveSeatEntity guestLiveSeatEntity = mConferenceSeq.get(i);
            if(guestLiveSeatEntity!=null){
                UserGuestLiveEntity userGuestLive = guestLiveSeatEntity.getUserGuestLive();
                if(userGuestLive!=null){
                    return true;
                }
            }
        }
        return false;
    }

    //网络状态判断显示
    private void netWorkState() {
        // Replaces the title with a status only when the device is offline or XMPP is missing or
        // disconnected. When connected, it leaves the title alone.
        if(!Commtool.isNetworkConnected(this)){
            title_tv.setText("无网络");
        }else if(NotificationService.getXmpp()==null){
            title_tv.setText("正在连接");
        }else if(NotificationService.getXmpp()!=null&&!NotificationService.getXmpp().isConnected()){
            title_tv.setText("正在连接");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_imagebutton://退出
                mChannelDropOutPop.showAtLocation(title_right_imagebutton, Gravity.CENTER, 0, 0);
                break;
            case R.id.show_rl:
                handler.sendEmptyMessageDelayed(1564, 100);
                break;
            case R.id.fl_channel_musicer:
                clickMusicerHead();
                break;
            case R.id.ll_at_me:
                ll_at_me.setVisibility(View.GONE);
                // Hides the banner and jumps the chat to the message that mentioned the user.
                rv_chat.scrollToPosition(mAtPosition);
                break;
            case R.id.ib_subscription:
                sendUpdateFollow();
                break;
            case R.id.title_right_share://分享
                sendShareRequest();
                break;

            case R.id.iv_channel_point_more://贡献榜
                intent = new Intent(this, ChannelContributionListActivity.class);
                intent.putExtra("id", mChannelId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks for this channel's share config (7009); the result opens showShareChannelPoP.
     */
    private void sendShareRequest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("module", "channel");
        map.put("data", Long.valueOf(mChannelId));
        ChannelRequest mRequest = new ChannelRequest(this, this, 7009);
        mRequest.sendRequest(map, 0, 0);
    }

    private void showShareChannelPoP(ShareConfigEntity shareConfigEntity){
        if(mChannelSharePop==null){
            mChannelSharePop = new ChannelSharePop(this);
        }
        mChannelSharePop.setShareConfig(shareConfigEntity);
        mChannelSharePop.showAtLocation(show_rl, Gravity.CENTER, 0, 0);
    }

    public void startPublish(String pushUrl) {
        startPublishInternal(pushUrl);
    }

    public void stopPush() {
        stopPublish();
    }

    public void startConference(String roomName, String token) {
        startConference(getMyUid(), roomName, token);
    }

    public void startPlay(String playUrl) {
        Intent intent = new Intent("os.xiehou360.im.mei.activity.channel.ChannelPlayService");
        intent.setPackage(getPackageName());
        intent.putExtra("info", playUrl.replaceFirst("rtmp://" ,"http://") + ".flv");
        intent.putExtra("id", mChannelId);
        startService(intent);
    }

    /**
     * Checks by class name whether the play service runs, so stopPlay stops only a running
     * service.
     */
    private boolean isPlaying() {
        return Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService");
    }

    public void stopPlay() {
        if (isPlaying()) {
            Intent intent = new Intent(this, ChannelPlayService.class);
            stopService(intent);
        }
    }

    /**
     * RTC manager built by initRTCMediaStreamingManager and nulled by finish or clearResource;
     * callers check it for null.
     */
    private RTCMediaStreamingManager mRTCMediaStreamingMgr;
    /**
     * Set only for host publishing (type 1); startPublishInternal needs it.
     */
    private StreamingProfile mStreamingProfile;

    /**
     * Builds a fresh audio-only manager with software codecs. Type 1 (host) also prepares a
     * streaming profile and listeners for publishing. Any other type prepares only the microphone,
     * for a guest conference. Capture starts in both cases.
     */
    private void initRTCMediaStreamingManager(int type) {
        // SW_VIDEO_CODEC, HW_VIDEO_CODEC for video codec, SW_AUDIO_CODEC vs HW_AUDIO_CODEC for audio codec
        mRTCMediaStreamingMgr = new RTCMediaStreamingManager(
                getApplicationContext(),
                AVCodecType.SW_AUDIO_CODEC);
        RTCConferenceOptions options = new RTCConferenceOptions();
        // hardware-accelerated codec can achieve better performance in high resolution, e.g. 720
        options.setHWCodecEnabled(false);
        mRTCMediaStreamingMgr.setConferenceOptions(options);

        MicrophoneStreamingSetting microphoneStreamingSetting = new MicrophoneStreamingSetting();
        microphoneStreamingSetting.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Switch Bluetooth according to your needs
        microphoneStreamingSetting.setBluetoothSCOEnabled(false);

        mRTCMediaStreamingMgr.setConferenceStateListener(mConferenceStateChangedListener);

        if (type==1){

        mStreamingProfile = new StreamingProfile();
        mStreamingProfile.setAudioQuality(11)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);

        mRTCMediaStreamingMgr.setStreamingStateListener(mStreamingStateChangedListener);

        mRTCMediaStreamingMgr.setStreamingSessionListener(mStreamingSessionListener);

        //推流前设置好直播相关的各种参数
        mRTCMediaStreamingMgr.prepare(microphoneStreamingSetting, mStreamingProfile);
        }else{
            mRTCMediaStreamingMgr.prepare(microphoneStreamingSetting);
        }
        mRTCMediaStreamingMgr.startCapture();
    }


    /**
     * Sets the conference flag at once, then joins on a worker thread if the manager exists and is
     * not already in a conference. Success shows a toast. Failure shows one too and takes the user
     * off the mic: a guest drops his own seat (6110), and the host leaves the host mic (6117 with
     * sign 0).
     */
    private void startConference(final String userId, final String roomName, final String token) {
        mIsConference = true;
        if (mRTCMediaStreamingMgr != null && !mRTCMediaStreamingMgr.isConferenceStarted()) {
            new Thread(() -> mRTCMediaStreamingMgr.startConference(userId, roomName, token, new RTCStartConferenceCallback() {
                @Override
                public void onStartConferenceSuccess() {
                    Log.i(TAG, "start conference successfully");
                    runOnUiThread(() -> Toast.makeText(NewChannelActivity.this, "连麦成功", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onStartConferenceFailed(int errorCode) {
                    Log.i(TAG, "start conference failed" + errorCode);
                    runOnUiThread(() -> Toast.makeText(NewChannelActivity.this, "连麦失败", Toast.LENGTH_SHORT).show());
                    if(!isLiver()){
                        sendGuestPublishDrop(getUid());
                    }else{
                        sendDownPush(0);
                    }
                }
            })).start();
        }
    }

    /**
     * A non-host stops capture together with the conference. The host keeps capturing, since
     * stopPublish stops capture along with the published stream.
     */
    public void stopConference() {
        mIsConference = false;
        if (mRTCMediaStreamingMgr != null && mRTCMediaStreamingMgr.isConferenceStarted()) {
            mRTCMediaStreamingMgr.stopConference();
            if(!isLiver()){
                mRTCMediaStreamingMgr.stopCapture();
            }
        }
    }

    private void stopPublish() {
        if (mRTCMediaStreamingMgr != null && mRTCMediaStreamingMgr.isStreamingStarted()) {
            mRTCMediaStreamingMgr.stopStreaming();
            mRTCMediaStreamingMgr.stopCapture();
        }
    }

    /**
     * Publishes on a worker thread when the manager exists and is not streaming yet;
     * mStreamingProfile must come from initRTCMediaStreamingManager(1). A bad address ends with a
     * toast. A failed start shows a toast and asks to leave the mic (6117 with sign 0).
     */
    private void startPublishInternal(String pushAddress) {
        final String publishAddr = pushAddress;
        if (mRTCMediaStreamingMgr != null && !mRTCMediaStreamingMgr.isStreamingStarted()) {
            new Thread(() -> {
                try {
                    mStreamingProfile.setPublishUrl(publishAddr);
                }catch (URISyntaxException e){
                    Log.e(TAG, e.toString());
                    runOnUiThread(() -> Toast.makeText(this, "上麦失败", Toast.LENGTH_SHORT).show());
                    return;
                }

                mRTCMediaStreamingMgr.setStreamingProfile(mStreamingProfile);
                if (!mRTCMediaStreamingMgr.startStreaming()) {
                    runOnUiThread(() -> Toast.makeText(this, "上麦失败", Toast.LENGTH_SHORT).show());
                    sendDownPush(0);
                }
            }).start();
        }
    }

    /**
     * Only logs conference state changes; no state changes the room.
     */
    private RTCConferenceStateChangedListener mConferenceStateChangedListener = (state, extra) -> {
        switch (state) {
            case READY:
                Log.d(TAG, "conference onStateChanged state: ready");
                break;
            case RECONNECTING:
                Log.d(TAG, "conference onStateChanged state: reconnecting");
                break;
            case RECONNECTED:
                Log.d(TAG, "conference onStateChanged state: reconnected");
                break;
            case RECONNECT_FAIL:
                Log.d(TAG, "conference onStateChanged state: reconnect fail");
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
     * Only logs streaming state changes.
     */
    private StreamingStateChangedListener mStreamingStateChangedListener = (state, extra) -> {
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
        }
    };

    /**
     * false tells the library that these events are not handled here; null and -1 make no preview
     * choice.
     */
    private StreamingSessionListener mStreamingSessionListener = new StreamingSessionListener() {
        @Override
        public boolean onRecordAudioFailedHandled(int i) {
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int i) {
            return false;
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            return null;
        }

        @Override
        public int onPreviewFpsSelected(List<int[]> list) {
            return -1;
        }
    };


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * Wraps a request result in a Message: what is the request code, obj the main result, and
     * other and other2 go into the bundle as other_msg and other2_msg. Both must be Serializable
     * or null, or the cast throws.
     */
    @Override
    public void despatch(Object obj, Object other, Object other2, int what, int arg1, int arg2) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putSerializable("other_msg", (Serializable) other);
        bundle.putSerializable("other2_msg", (Serializable) other2);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Turns a request failure into handler case 100000, with the request flag in arg1 and the
     * error code in arg2.
     */
    @Override
    public void handleErrorInfo(String error_msg, int error_code, int flag) {
        Message message = new Message();
        message.what = 100000;
        message.arg2 = error_code;
        message.arg1 = flag;
        message.obj = error_msg;
        handler.sendMessage(message);
    }

    @Override
    public void despatch(int post_listener, int flag, int taskFlag, int page) {
    }

    @Override
    public void sendErrorInfo(FriendDinamicInfo friendDinamicInfo, int taskId, String msg, int code, int isFork, int position) {

    }

    /**
     * Stores only the unread count; nearCount and the info objects are ignored.
     */
    @Override
    public void despatchCount(int unRead,int nearCount, Object friendDinamicInfos, Object friendDinamicInfo) {
        userconfigShareprefence.setValue_int("great_icon", unRead);
    }

    @Override
    public void handlerTradeError(Object friendDinamicInfos, int young_read, int totalCount, int dynamicId, int itemId) {

    }

    /**
     * Called by the big gift views when their animation ends. Super (4) and rocket (7) views are
     * removed and dropped, so the next one is rebuilt. Case 1563 then runs after 10 ms to play the
     * next queued gift.
     */
    @Override
    public void showEnd(int giftType) {
        if (giftType == 4) {
            if (superGiftView != null) {
                show_rl.removeView(superGiftView);
                superGiftView = null;
            }
        }
        if (giftType == 7) {
            if (rocketView != null) {
                show_rl.removeView(rocketView);
                rocketView = null;
            }
        }
        System.out.println("-------------"+mBigGiftInfos.size()+"---"+giftType+isBigGiftRun);
        handler.sendEmptyMessageDelayed(1563, 10);
    }

    @Override
    public void update(int position) {


    }

    /**
     * Closing a queue channel ends the room through finish and its teardown.
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * Handles every registered action. Most branches act only when the channelId extra equals
     * mChannelId and the type extra has the expected value. The appMsg, webviewStrikeMsg,
     * pass-through, download and unread branches skip the channel check.
     */
    @Override
    public void onReceive(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (intent.getAction().equals("com.xiehou360.im.mei.channel.publishPrepare")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                // Type 10001: someone took the host mic. The played stream restarts from the new
                // address unless this user is the host or on a seat, and the play time restarts
                // from zero.
                if (type == 10001) {
                    mLive = (LiveEntity) bundle.getSerializable("live");
                    mLiveUser = (CommonUserEntity) bundle.getSerializable("user");
                    mliveLabel = (ChannelLabelEntity) bundle.getSerializable("label");
                    pushUrl = bundle.getString("playUrl");

                    mLiverUid = "" + mLive.getUid();
                    setChannelUser();
                    stopPlay();
                    if (!isLiver() && !isConference()) {
                        startPlay(pushUrl);
                    }
                    handler.removeMessages(19087);
                    mChannelPlayTime = 0;
                    handler.sendEmptyMessageDelayed(19087, 1000);
                } else if (type == 20001) {
                    // Type 20001: this user became host. Playback, publishing and the conference
                    // all stop, and a new publishing manager starts. If guests are already seated,
                    // the host joins their RTC room with the saved mliverRtcInfo.
                    stopPlay();
                    stopPublish();
                    stopConference();

                    mliverRtcInfo = (RTCInfo) bundle.getSerializable("rtc");
                    mLive = (LiveEntity) bundle.getSerializable("live");
                    pushUrl = bundle.getString("publishUrl");

                    mLiverUid = "" + mLive.getUid();
                    mliveId = mLive.getLiveId();

                    initRTCMediaStreamingManager(1);
                    startPublish(pushUrl);


                    if(hasConferencer()){
                        startConference(String.valueOf(mliverRtcInfo.getRoomName()), mliverRtcInfo.getToken());
                    }
                    my_new_bottom_view.setLiveInfo(mLive);
                } else if (type == 10003) {
                    // Type 10003 only shows the loading status.
                    long expireTime = bundle.getLong("expireTime");

                    tv_playing_status.setText(R.string.channel_loading);
                }
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.publishDrop")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                // Type 10002: the host left, so host state is cleared and playback stops. Type
                // 20002 stops this user's own publishing and any conference.
                if (type == 10002) {
                    mLive = null;
                    mliveLabel = null;
                    mLiveUser = null;
                    mLiverUid = "";
                    setChannelUser();
                    stopPlay();
                } else if (type == 20002) {
                    stopPush();
                    if(mIsConference){
                        stopConference();
                    }
                    my_new_bottom_view.setLiveInfo(null);
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.guestPublishPrepare")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                if (type == 10020) {

                    GuestLiveSeatEntity guestLiveSeatEntity = (GuestLiveSeatEntity) bundle.getSerializable("body");
                    // seq is 1-based in messages while mConferenceSeq is 0-based, so seat 1 is
                    // index 0. The list comes with the entry result, which holds an entry for every
                    // seat; a seat heard before it is left to that result.
                    if (guestLiveSeatEntity.getSeq() > mConferenceSeq.size()) return;
                    mConferenceSeq.set(guestLiveSeatEntity.getSeq() - 1, guestLiveSeatEntity);

                    my_conference_view.setData(mConferenceSeq);

                    // The host only keeps a conference open while at least one guest seat is
                    // occupied. The last guest leaving closes it, and the first guest arriving
                    // opens it with the host's RTC room saved in mliverRtcInfo from type 20001
                    // (none for a host back in the room on his mic, whom no 20001 reached).
                    if(!hasConferencer()&&isLiver()&&mIsConference){
                        stopConference();
                    }else if(hasConferencer()&&isLiver()&&!mIsConference&&mliverRtcInfo!=null){
                        startConference(String.valueOf(mliverRtcInfo.getRoomName()), mliverRtcInfo.getToken());
                    }

                } else if (type == 20021) {

                    // Type 20021: this user got a guest seat. Playback stops, and a
                    // microphone-only manager joins the seat's RTC room unless a conference is
                    // already flagged.
                    GuestLiveInfo guestLiveInfo = (GuestLiveInfo) bundle.getSerializable("guestLive");
                    RTCInfo rtcInfo = (RTCInfo) bundle.getSerializable("rtc");

                    stopPlay();
                    initRTCMediaStreamingManager(2);
                    if(!mIsConference){
                        startConference(String.valueOf(rtcInfo.getRoomName()), rtcInfo.getToken());
                    }

                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.guestPublishDrop")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                // Type 20022: this user left a seat. The conference ends, and playback resumes
                // from the new address if a host is live.
                if (type == 20022) {
                    pushUrl = bundle.getString("playUrl");
                    if(mIsConference){
                        stopConference();
                    }
                    if(mLive==null){
                        stopPlay();
                    }else{
                        startPlay(pushUrl);
                    }
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.guestPublishForbid")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                // Type 10005 replaces one seat whose forbid state changed.
                if (type == 10005) {
                    GuestLiveSeatEntity guestLiveSeatEntity = (GuestLiveSeatEntity) bundle.getSerializable("body");
                    if (guestLiveSeatEntity.getSeq() > mConferenceSeq.size()) return; // before the entry result
                    mConferenceSeq.set(guestLiveSeatEntity.getSeq()-1, guestLiveSeatEntity);
                    my_conference_view.setData(mConferenceSeq);
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.entry")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {

                // Type 20106 replaces the chat with the history list and scrolls to its end.
                if (type == 20106) {
                    List<BroadcastMsgItemEntity> msgs = (List<BroadcastMsgItemEntity>) intent.getSerializableExtra("msgs");
                    addDataListToChat(msgs);
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.normalMsg")) {

            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {

                // Type 20100: a chat message. When its at-map gives a name for the user's uid and
                // that name equals the user's own name, the banner points at the new last item.
                if (type == 20100) {
                    BroadcastMsgItemEntity msg = (BroadcastMsgItemEntity) bundle.getSerializable("msg");
                    addData(msg);
                    Map<Long,String> atMap = msg.getMsg().getAtUserIds();
                    if(atMap!=null&&atMap.size()>0){
                        String name = atMap.get(getUid());
                        if(mSelfUser.getName().equals(name)){
                                mAtPosition = adapter.getItemCount()-1;

                                showAtMeView();
                        }
                    }

                }
            }
        }else if (intent.getAction().equals("com.xiehou360.im.mei.channel.barrageMsg")) {

            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {

                // Barrage messages go both to the scrolling barrage and to the chat list.
                if (type == 20101) {
                    BroadcastMsgItemEntity msg = (BroadcastMsgItemEntity) bundle.getSerializable("msg");
                    mChannelBarrageView.addData(msg);
                    addData(msg);
                }
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.appMsg")) {
            int type = bundle.getInt("type");
            // Type 20102. subType 100 is a server-wide message shown in the banner and the chat,
            // and 200 a chat-only message. 300 is a gift; if the gift is super, it is also pinned
            // to the top view for its duration.
            if (type == 20102) {
                int subType = bundle.getInt("subType");
                if (subType == 100) {//全服推送
                    BroadcastMsgItemEntity msg = (BroadcastMsgItemEntity) bundle.getSerializable("msg");
                    showAllChannelMsg(msg);
                    addData(msg);
                } else if (subType == 200) {//频道内推送

                    BroadcastMsgItemEntity msg = (BroadcastMsgItemEntity) bundle.getSerializable("msg");
                    addData(msg);
                }else if(subType==300){//打赏

                    ChannelGiftEntity giftEntity = (ChannelGiftEntity) bundle.getSerializable("gift");
                    FriendDinamicInfo friendDinamicInfo = ExchangeClazzUtils.exchangeToFriendDinamicInfoUseChannelGiftEntity(giftEntity);

                    if(giftEntity.isSuper()){
                        channelTopView.setBigGiftView(friendDinamicInfo,giftEntity.getDuration());
                    }
                    showGiftAnimation(friendDinamicInfo);

                }

            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.templateSet")) {
            int type = bundle.getInt("type");
            String Id = bundle.getString("channelId");
            if (mChannelId.equals(Id)) {
                // Type 10010: a new template, so visibility and offsets are recomputed.
                if (type == 10010) {
                    mTemplate = (TemplateEntity) bundle.getSerializable("msg");
                    refreshChannelTemplate();
                    changeViewPosByTemplate();
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.gift")) {
            int type = bundle.getInt("type");
            String Id = bundle.getString("channelId");
            if (mChannelId.equals(Id)) {

                // Type 20105: a gift plays its animation and also adds a chat line built from the
                // gift's message, sender, label and role.
                if (type == 20105) {
                    ChannelGiftEntity giftEntity = (ChannelGiftEntity) bundle.getSerializable("msg");
                    FriendDinamicInfo friendDinamicInfo = ExchangeClazzUtils.exchangeToFriendDinamicInfoUseChannelGiftEntity(giftEntity);
                    showGiftAnimation(friendDinamicInfo);

                    BroadcastMsgItemEntity msg = new BroadcastMsgItemEntity();
                    msg.setMsg(giftEntity.getMsg());
                    msg.setUser(giftEntity.getUser());
                    msg.setUserLabel(giftEntity.getUserLabel());
                    msg.setFollowType(giftEntity.getFollowType());
                    msg.setChannelId(mChannelId);

                    addData(msg);
                }
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.emotion")) {

            int type = bundle.getInt("type");
            String Id = bundle.getString("channelId");
            if (mChannelId.equals(Id)) {
                // Type 20104: an emotion from the host plays on the host head; from anyone else it
                // goes to the seat view.
                if (type == 20104) {
                    ChannelHemotionBroadcastEntity hemotionBroadcastEntity = (ChannelHemotionBroadcastEntity) bundle.getSerializable("msg");
                    int followType = hemotionBroadcastEntity.getFollowType();
                    long channelId = hemotionBroadcastEntity.getChannelId();

                    CommonUserEntity user = hemotionBroadcastEntity.getUser();
                    HemotionAnimEntity hemotionAnimEntity = hemotionBroadcastEntity.getMsg();
                    if (channelId == Long.valueOf(mChannelId)) {
                        long uid = user.getUid();
                        if (mLive != null && uid == mLive.getUid()) {
                            showHemotionAnim(hemotionAnimEntity);
                        } else {
                            my_conference_view.showHemotion(hemotionBroadcastEntity);
                        }
                    }
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.guestPublishMute")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 20023 mutes or unmutes this user's own microphone: 0 unmutes and any other
            // value mutes. Without a manager nothing happens.
            if (mChannelId.equals(channelId) && type == 20023) {
                GuestLiveInfo guestLiveInfo = (GuestLiveInfo) bundle.getSerializable("msg");
                if (mRTCMediaStreamingMgr != null) {
                    int mute = guestLiveInfo.getMute();
                    if (mute == 0) {
                        mRTCMediaStreamingMgr.unMute(RTCAudioSource.MIC);
                    } else {
                        mRTCMediaStreamingMgr.mute(RTCAudioSource.MIC);
                    }
                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.publishInvite")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                if (type == 20003) {
                    showConfirmLive();

                }
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.pubMute")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 10004 updates the host's mute state, the badge and the bottom view; it is
            // ignored when no host is live.
            if (mChannelId.equals(channelId) && type == 10004 && mLive != null) {
                int mute = bundle.getInt("mute");
                mLive.setMute(mute);
                setChannelLive();
                my_new_bottom_view.setLiveInfo(mLive);
            }

        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.visitorForbid")) {//禁言
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                // Type 20004 blocks sending for the user and 20005 lifts the block; the bottom
                // view gets the flag either way.
                if (type == 20004) {
                    mIsForbid = true;
                    my_new_bottom_view.setForbid(mIsForbid);
                    handler.sendEmptyMessageDelayed(1099, 180000);
                    XiehouApplication.getInstance().showToast("你已被禁言3分钟");
                } else if (type == 20005) {
                    mIsForbid = false;
                    my_new_bottom_view.setForbid(mIsForbid);
                    XiehouApplication.getInstance().showToast("禁言3分钟已取消");
                }
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.visitorKick")) {//踢人
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 20006: the user was kicked, so every stream stops and the room closes.
            if (mChannelId.equals(channelId) && type == 20006) {
                XiehouApplication.getInstance().showToast("你已被踢出频道");
                stopPlay();
                stopPush();
                stopConference();
                finish();
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.systemChannelMsg")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            if (mChannelId.equals(channelId)) {
                if (type == 20103) {
                    BroadcastMsgItemEntity msg = (BroadcastMsgItemEntity) bundle.getSerializable("msg");

                    addData(msg);
                }
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.visitorSetAdmin")) {//设置管理员
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 20007: op 0 sets the role to 0, and any other op sets it to 1.
            if (mChannelId.equals(channelId) && type == 20007) {
                int op = bundle.getInt("op");
                if (op == 0) {
                    mFollowType = 0;
                } else {
                    mFollowType = 1;
                }
                setFollowType();
            }
        }else if(intent.getAction().equals("com.xiehou360.im.mei.channel.webviewStrikeMsg")){
            // Asks the game web view's script to fetch its data.
            mChannelGameWebview.letJsToGetSource();

        }else if (intent.getAction().equals("com.xiehou360.im.mei.channel.channelCarMsg")) {//座驾
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 10030: a car entry adds a chat line and plays the car animation.
            if (mChannelId.equals(channelId) && type == 10030) {
                ChannelCarEntity channelCarEntity  = (ChannelCarEntity) bundle.getSerializable("msg");

                BroadcastMsgItemEntity msg = new BroadcastMsgItemEntity();
                msg.setMsg(channelCarEntity.getMsg());
                msg.setUser(channelCarEntity.getUser());
                msg.setUserLabel(channelCarEntity.getUserLabel());
                addData(msg);


                FriendDinamicInfo friendDinamicInfo = ExchangeClazzUtils.exchangeToFriendDinamicInfoForChannelCarEntity(channelCarEntity);

                showAutoAnimation(friendDinamicInfo);
            }
        } else if (intent.getAction().equals("com.xiehou360.im.mei.channel.channelSubscribe")) {//订阅频道
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 20026: the subscription result sets the new role and shows the server's text.
            if (mChannelId.equals(channelId) && type == 20026) {
                SubscribeChannelEntity subscribeChannelEntity  = (SubscribeChannelEntity)bundle.getSerializable("msg");
                mFollowType = subscribeChannelEntity.getIdType();
                XiehouApplication.getInstance().showToast(subscribeChannelEntity.getMsg());
                setFollowType();
            }
        }else if (intent.getAction().equals("os.xiehou360.im.mei.crc.download.success")) {
            // The archive path from DownCrcFileService is loaded as a local file.
            String path = bundle.getString("path");
            mChannelGameWebview.loadUrl("file://" + path);

        }else if (intent.getAction().equals("os.xiehou360.im.mei.crc.download.error")) {
            finish();
        }else if (intent.getAction().equals("com.xiehou360.im.mei.channel.topGiftMsg")) {//飞屏
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 20030 only pins super gifts to the top view and plays no animation.
            if (mChannelId.equals(channelId) && type == 20030) {
                ChannelGiftEntity giftEntity = (ChannelGiftEntity) bundle.getSerializable("gift");
                FriendDinamicInfo friendDinamicInfo = ExchangeClazzUtils.exchangeToFriendDinamicInfoUseChannelGiftEntity(giftEntity);
                if(giftEntity.isSuper()){
                    channelTopView.setBigGiftView(friendDinamicInfo,giftEntity.getDuration());
                }
            }

        }else if(intent.getAction().equals("com.xiehou360.im.mei.channel.channelBannerMsg")) {
            int type = bundle.getInt("type");
            String channelId = bundle.getString("channelId");
            // Type 10040 replaces the banner pages; a null body is ignored.
            if (mChannelId.equals(channelId) && type == 10040) {
                ChannelBannerListEntity msg = (ChannelBannerListEntity)bundle.getSerializable("msg");

                if(msg!=null){
                    mBannerList = msg.getBannerList();
                    setRightBannerData();
                }
            }

        }else if(intent.getAction().equals("com.xiehou360.im.mei.channel.penetrationMsg")) {
            // Both pass-through kinds hand the raw string to the game web view's script.
            String msg = (String)bundle.getSerializable("msg");
            Log.i("NewChannelActivity", "onReceive: msg = "+ msg);
            mChannelGameWebview.setJsData(msg);

        }else if(intent.getAction().equals("com.xiehou360.im.mei.channel.penetrationExclusiveMsg")) {
            String msg = (String)bundle.getSerializable("msg");
            Log.i("NewChannelActivity", "onReceive: msg = "+ msg);
            mChannelGameWebview.setJsData(msg);

        }else if(intent.getAction().equals("com.xiehou.action.unread_notification")) {
            int not = userconfigShareprefence.getIntConfig("broadcast_count", 0)+ userconfigShareprefence.getIntConfig("near_broadcast_contact_count", 0);
            my_new_bottom_view.setUnReadMsgCnt(XiehouApplication.getInstance().unreadcount-not);
        }
    }


    /**
     * Replaces the whole list, unlike addData, and always scrolls to the last item.
     */
    private void addDataListToChat(List<BroadcastMsgItemEntity> msgs) {
        adapter.setNewData(msgs);
        rv_chat.scrollToPosition(adapter.getItemCount()-1);
    }

    /**
     * Appends one message and scrolls only if the user was within seven items of the end. With 100
     * items after the add, a last visible position of 93 gives 100 >= 100 and the list scrolls; 92
     * gives 99 and the view stays where it is.
     */
    private void addData(BroadcastMsgItemEntity msg) {
        adapter.addData(msg);
        int lastPosition =  layoutManager.findLastVisibleItemPosition();
        int itemCount = adapter.getItemCount();

        // 接近底部时才自动滚到最新消息
        if(lastPosition + 7 >= itemCount){
            rv_chat.scrollToPosition(itemCount-1);
        }
    }

    /**
     * Uses mAtTop from the template layout, so changeViewPosByTemplate must have run first.
     */
    private void showAtMeView() {
        ll_at_me.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) ll_at_me.getLayoutParams();
        params.topMargin = mAtTop;
        ll_at_me.setLayoutParams(params);
    }

    /**
     * Shows the server-wide banner at the template offset and hides it after expireTime minus now,
     * in ms. An expiry 5,000 ms ahead hides it after 5 seconds.
     */
    private void showAllChannelMsg(BroadcastMsgItemEntity msg) {
        mAllChannelBroadcastView.setVisibility(View.VISIBLE);
        mAllChannelBroadcastView.setAllBroadcastData(msg);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = mAllMsgTop;
        mAllChannelBroadcastView.setLayoutParams(params);

        int goneTime = (int) (msg.getExpireTime()-System.currentTimeMillis());
        mAllChannelBroadcastView.setViewGone(goneTime);
    }

    /**
     * Follows the user through RelationOperation with code 1406; the result reaches the handler's
     * 1406 case.
     */
    public void sendFollowUser(String tid) {
        RelationOperation relationOperation = new RelationOperation(getApplicationContext(), this, 1406);
        relationOperation.addChannelAtten(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), tid, getLoginKey());
    }

    /**
     * Each frame URL is the prefix joined to one poll entry, and the end frame is the prefix plus
     * term. Prefix p/ with polls a and b gives p/a and p/b.
     */
    private void showHemotionAnim(HemotionAnimEntity hemotionAnimEntity) {
        iv_micro_hemotion.setVisibility(View.VISIBLE);
        String[] imgs = new String[hemotionAnimEntity.getPolls().size()];
        for (int i = 0; i < hemotionAnimEntity.getPolls().size(); i++) {
            imgs[i] = hemotionAnimEntity.getPrefix() + hemotionAnimEntity.getPolls().get(i);
        }
        String endImg = hemotionAnimEntity.getPrefix() + hemotionAnimEntity.getTerm();

        iv_micro_hemotion.startAnimation(imgs, hemotionAnimEntity.getRound(), hemotionAnimEntity.getPollSeconds(), endImg, hemotionAnimEntity.getTermSeconds());
    }

    /**
     * Sets the barrage and overlay offsets from the template, and a web view takes priority over
     * seats. With a web view, the overlays sit below it: at density 3 with wvHeight 896,
     * mLeftGiftTop = 306 + 896 = 1202 px. Seats alone place most overlays near 259 dp. With
     * neither, the tops are 120 dp and the barrage is taller.
     */
    private void changeViewPosByTemplate() {

        int hasWV = mTemplate.getHasWebView();
        int hasSeats = mTemplate.getHasSeats();
        if(hasWV==1){

            mBarrageHeight = Commtool.dip2px(this,166+112);
            mBarrageTop = Commtool.dip2px(this,120);

            mLeftGiftTop = Commtool.dip2px(this,102)+wvHeight;
            mAllMsgTop = Commtool.dip2px(this,102)+wvHeight;
            mAtTop = Commtool.dip2px(this,127) +wvHeight;
        }else  if(hasSeats==1){

            mBarrageHeight = Commtool.dip2px(this,166);
            mBarrageTop = Commtool.dip2px(this,259);

            mLeftGiftTop = Commtool.dip2px(this,259);
            mAllMsgTop = Commtool.dip2px(this,252);
            mAtTop = Commtool.dip2px(this,259);
        }else {

            mBarrageHeight = Commtool.dip2px(this,166+112);
            mBarrageTop = Commtool.dip2px(this,120);

            mLeftGiftTop = Commtool.dip2px(this,120);
            mAllMsgTop = Commtool.dip2px(this,120);
            mAtTop = Commtool.dip2px(this,259);
        }

        setBarrageParam();
    }

    /**
     * Gives the barrage view a new full-width layout with the computed height and top.
     */
    private void setBarrageParam(){

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarrageHeight);
        params.topMargin = mBarrageTop;
        mChannelBarrageView.setLayoutParams(params);
    }

    /**
     * Hides the right banners; showRightBannerView brings them back.
     */
    public void showBottomChat() {
        mChannelRightBannerView.setVisibility(View.GONE);
    }

    /**
     * Variant used by other request types: obj is the result, arg1 the total, and only other is
     * kept, as other_msg.
     */
    @Override
    public void despatch(Object postListener, Object other,  Object other2, Object other3, int what, int flag, int total, int page) {
        Message message = new Message();
        message.obj = postListener;
        message.arg1 = total;
        if (other != null) {
            message.getData().putSerializable("other_msg", (Serializable) other);
        }
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Here arg1 carries the error code and arg2 the type, so case 100000 compares the error code
     * with 6106 and 6108.
     */
    @Override
    public void handleErrorInfo(String error_msg, String timeLong, int error_code, int type, int end_falg, int flag) {
        Message message = new Message();
        message.obj = error_msg;
        message.arg1 = error_code;
        message.arg2 = type;
        message.what = 100000;
        handler.sendMessage(message);
    }



    /**
     * Marks the app as inside a channel and clears the app-wide animation flag. It then takes a
     * bright-screen wake lock, which onPause releases, and refreshes the network title.
     */
    @Override
    public void onResume() {
        super.onResume();
        XiehouApplication.getInstance().setChannelState(true);
        XiehouApplication.getInstance().setAnimaiotn_show(false);


        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (pManager != null) {
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
            mWakeLock.acquire();
        }

        netWorkState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * Stops capture, ends the polling loop and unregisters the receiver. It then broadcasts that
     * the channel data should refresh and sets the app-wide animation flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "----------------onDestroy: --------------");
        if (mRTCMediaStreamingMgr != null) {
            mRTCMediaStreamingMgr.stopCapture();
        }

        mRun = false;
        if (baseReceiver != null) {
            unregisterReceiver(baseReceiver);
        }

        Commtool.closeKeybord(this, my_new_bottom_view.et_chat_input_msg);
        sendBroadcast(new Intent("com.xiehou.channel.main_data.update"));

        XiehouApplication.getInstance().setAnimaiotn_show(true);
        stopGiftTimer();
        if (giftAmimationView != null) {
            giftAmimationView.clearAnimation();
        }
        System.gc();
    }

    /**
     * Leaves every topic subscribed in subscripTopic; failure is only logged.
     */
    private void cancelSubscribeAll() {

        MqttChannelManager.manager().unsubscribeAll(Long.valueOf(mChannelId), Long.valueOf(getUid()), new ModuleManager.ActionCallback() {
            @Override
            public void onSuccess(ModuleManager.Action action) {
                Log.i(TAG, "unsubscribeAll.onSuccess: ");
            }

            @Override
            public void onFail(ModuleManager.Action action, Exception exception) {
                Log.i(TAG, "unsubscribeAll.onFail: ");
            }
        });
    }

    /**
     * Publishes the exit message for the channel in mChannelId at the moment of the call.
     */
    private void publishExitMsg() {
        MqttChannelManager.manager().publishExitChannelMsg(Long.valueOf(mChannelId),getUid());
    }

    /**
     * Runs the same teardown as finish without closing the activity. It stops the streams, drops
     * handler messages, destroys and deinits the RTC library, sends the exit message and leaves
     * the topics.
     */
    public void clearResource(){
        Log.i(TAG, "-----------------clearResource: ----------------");
        stopPush();
        stopConference();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if(mRTCMediaStreamingMgr!=null){
            mRTCMediaStreamingMgr.destroy();
        }
        RTCMediaStreamingManager.deinit();
        mRTCMediaStreamingMgr = null;
        mStreamingProfile = null;
        publishExitMsg();
        cancelSubscribeAll();
    }
    /**
     * Closing through finish stops the streams, drops pending handler messages and ticks, and
     * releases the RTC library. The MQTT exit message and unsubscribe go out before the activity
     * closes.
     */
    @Override
    public void finish() {
        Log.i(TAG, "-----------------finish: ----------------");
        stopPush();
        stopConference();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if(mRTCMediaStreamingMgr!=null){
            mRTCMediaStreamingMgr.destroy();
        }
        RTCMediaStreamingManager.deinit();
        mRTCMediaStreamingMgr = null;
        mStreamingProfile = null;
        publishExitMsg();
        cancelSubscribeAll();
        super.finish();

    }

    /**
     * Switches the running room to the channel in the new intent. clearData runs before mChannelId
     * changes, so the exit message and unsubscribe go to the old channel. Playback stops only if
     * the channel differs; then the new channel is subscribed and its entry is fetched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "----------onNewIntent: ------------");
        setIntent(intent);

        RTCMediaStreamingManager.init(getApplicationContext(), 0);

        clearData();
        String id = getIntent().getStringExtra("channelId");
        if(!mChannelId.equals(id)){
            stopPlay();
        }
        mChannelId = id;
        subscripTopic();
        publishEntryChannelMqtt();
        getDataNow();
    }

    /**
     * Resets per-channel state: streams, host, queue flags, the at-me banner and the big gift
     * queue. It also stops the value polling loop.
     */
    private void clearData() {
        stopPush();
        stopConference();
        mLive = null;
        mLiveUser = null;
        mliveLabel = null;
        mRun = false;
        if(handler!=null){
            handler.removeMessages(10781);
        }
        isQueueChannel = false;
        isQueueChannelClosed = false;
        mBigGiftInfos.clear();
        isBigGiftRun = false;
        ll_at_me.setVisibility(View.GONE);
        publishExitMsg();
        cancelSubscribeAll();
    }


    public void showRightBannerView() {
        mChannelRightBannerView.setVisibility(View.VISIBLE);
    }


    /**
     * On back press, if the bottom view does not consume it, the exit pop is shown and the event
     * still goes to the superclass. Every other key and action passes straight through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if(!my_new_bottom_view.showBottomOperation()){
                    mChannelDropOutPop.showAtLocation(title_right_imagebutton, Gravity.CENTER, 0, 0);
                    dispatch = super.dispatchKeyEvent(event);
                }
            }else{
                dispatch = super.dispatchKeyEvent(event);
            }
        }else{
            dispatch = super.dispatchKeyEvent(event);
        }

        return dispatch;
    }

    /**
     * A closed queue channel exits at once. Otherwise, confirming has the host leave the mic with
     * sign 1, after which case 6117 closes the room, while anyone else sends the exit request.
     * inQueue only changes the dialog texts.
     */
    private void showExitDialog() {
        if(isQueueChannelClosed){
            finish();
        }else{
            if (commDialog == null) {
                commDialog = new CommDialog(this);
            }
            commDialog.showDialogComm2(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    commDialog.dismiss();
                    if (isLiver()) {
                        sendDownPush(1);
                    } else {
                        sendExitData();
                    }
                }
            }, inQueue ? "退出当前频道，将退出麦序排队，是否确认退出频道" : "是否确认退出", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    commDialog.dismiss();
                }
            }, "取消", inQueue ? "确认" : "退出", inQueue ? "提示" : "退出频道");
        }

    }

    /**
     * Host exit: confirming leaves the mic with sign 1, which case 6117 turns into closing the
     * room.
     */
    public void showDownLiving() {
        if (commDialog == null) {
            commDialog = new CommDialog(this);
        }
        commDialog.showDialogComm2(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                sendDownPush(1);
            }
        }, "退出频道将停止直播，确认退出？", new OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        }, "取消", "退出", "确认退出");
    }

    /**
     * Shows the exit loading text and sends 6107; case 6107 then finishes the room.
     */
    private void sendExitData() {
        setLoading2(0, "正在退出频道");
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6107);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Requests the entry snapshot (6106), which the 6106 case applies.
     */
    private void getDataNow() {
        setLoading2(R.string.channel_entry_loading, null);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6106);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Tapping the current host takes him off the mic (6117); anyone else gets a mic invitation
     * (6118).
     */
    public void sendDownOrUpAction(long tid) {

        if(mLiverUid.equals(""+tid)){
            sendDownPush(0);
        }else{
            sendPubInviteRequest(tid);
        }
    }

    /**
     * Sends request 6103 for the target, with the uid attached as the extra.
     */
    public void touchASecond(long tid) {

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6103);
        channelRequest.sendRequest(map, 0, tid);

    }

    /**
     * A value of 0 needs the confirm dialog before the request goes out; any other value is sent
     * at once.
     */
    public void sendSetMngrData(long tid, int adminSeted) {
        if (adminSeted == 0) {
            if (commDialog == null) {
                commDialog = new CommDialog(this);
            }
            commDialog.showDialogComm(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    commDialog.dismiss();
                    sendSetOrUnsetMnger(tid, adminSeted);
                }
            }, 54, null, null);
        } else {
            sendSetOrUnsetMnger(tid, adminSeted);
        }

    }

    /**
     * op is the value given to sendSetMngrData; case 6128 shows the result text.
     */
    private void sendSetOrUnsetMnger(long tid, int adminSeted) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", getUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        map.put("op", adminSeted);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6128);
        channelRequest.sendRequest(map, 1, tid);
    }

    /**
     * @param forbid 禁言状态
     */
    public void sendUserStateInChannel(long tid, int forbid) {
        // forbid is also the request flag, and case 6125 reports 1 as a three-minute block and 0
        // as lifted.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", getUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        map.put("forbid", forbid);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6125);
        channelRequest.sendRequest(map, forbid, null);

    }

    /**
     * Kicks the target (6126); case 6126 confirms with a toast.
     */
    public void sendVisitorKickChannel(long tid) {

        Map<String, Object> map = new HashMap<>();
        map.put("uid", getUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6126);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Invites the target to the host mic (6118).
     */
    public void sendPubInviteRequest(long tid) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6118);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * 发布者禁麦观众
     */
    public void sendGuestPubMuteRequest(long guestLiveId, int mute) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("guestLiveId", guestLiveId);
        map.put("mute", mute);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6112);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Applies the mute to the local microphone first, then reports it (6129). With no RTC manager,
     * nothing is sent.
     */
    public void openOrClosePubMute(int mute) {
        if (mRTCMediaStreamingMgr != null) {
            if (mute == 0) {
                mRTCMediaStreamingMgr.unMute(RTCAudioSource.MIC);
            } else {
                mRTCMediaStreamingMgr.mute(RTCAudioSource.MIC);
            }
            sendPubMuteRequest(mute);
        }

    }

    /**
     * 切换发布者闭麦状态
     */
    public void sendPubMuteRequest(int mute) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("mute", mute);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6129);

        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * 发布者下麦观众
     */
    public void sendGuestPublishDrop(long tid) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("tid", tid);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6110);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * 接受 发布者的 上麦邀请
     */
    public void sendPubInviteReplyRequest() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        // cdnId 固定为 2
        map.put("cdnId", 2);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6119);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * 请求上麦
     */
    public void sendPublishRequest() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        // cdnId 固定为 2
        map.put("cdnId", 2);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6116);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * 请求下麦/停止直播
     */
    public void sendDownPush(int sign) {
        // sign comes back as arg1 of case 6117: 1 closes the room after the mic is left, and 0
        // keeps it open. liveId is the one saved from the entry result or type 20001.
        setLoading(0, "正在下麦，请稍后...");
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("liveId", mliveId);
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6117);
        channelRequest.sendRequest(map, sign, 0);
    }

    /**
     * Asks for seat seq (6109) and shows a loading hint.
     */
    public void sendGuestPubPrepareRequest(int seq) {
        setLoading(0, "正在连麦，请稍后...");
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        map.put("seq", seq);
        ChannelRequest channelRequest = new ChannelRequest(this, this, 6109);
        channelRequest.sendRequest(map, 0, null);
    }

    /**
     * Fetches the gift list and balances that case 6067 stores.
     */
    private void getGiftList() {
        ChannelRequest mRequest = new ChannelRequest(this, this, 6067);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(getMyUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", Long.valueOf(mChannelId));
        mRequest.sendRequest(map, 0, null);
    }

    /**
     * Snapshot of the room for the game web view. Before the entry result it is an empty entity.
     * Afterwards it copies the current host, seats, own role, template, value and banners, and
     * takes the speak price and colour from the entry result.
     */
    public ChannelEntryEntity getWebViewInitData(){
        ChannelEntryEntity data = null;
        if (entryInfo == null) {
            data = new ChannelEntryEntity();
        } else {
            data = new ChannelEntryEntity();
            data.setBannerList(mBannerList);
            LiveMapEntity live = new LiveMapEntity();
            live.setLabel(mliveLabel);
            live.setLive(mLive);
            live.setUser(mLiveUser);
            data.setLive(live);
            data.setPlayUrl(mPlayUrl);
            data.setSeatList(mConferenceSeq);

            ChannelSelfEntity selfEntity =  new ChannelSelfEntity();
            selfEntity.setFollowType(mFollowType);
            selfEntity.setLabel(mSelfLable);
            selfEntity.setUser(mSelfUser);
            data.setSelf(selfEntity);
            data.setSpeakPrice(entryInfo.getSpeakPrice());
            data.setTemplate(mTemplate);
            data.setValue(mLiveValue);
            data.setBgColor(entryInfo.getBgColor());
            data.setChannelId(Long.valueOf(mChannelId));
        }
        return data;
    }



    /**
     * Maps a game seat number: 0 is the host head, and 1 to 8 is the guest seat at index seq - 1,
     * so seat 3 is mConferenceSeq.get(2). Other numbers are ignored. The list must already hold
     * that many seats.
     */
    public void clickConferenceByGame(int seq) {

        if (seq == 0){
            //主播
            clickMusicerHead();
        }else if(seq >0 && seq<=8) {
            //连麦
            GuestLiveSeatEntity guestLiveSeatEntity = mConferenceSeq.get(seq-1);
            clickConferenceItem(guestLiveSeatEntity);
        }
    }


}
