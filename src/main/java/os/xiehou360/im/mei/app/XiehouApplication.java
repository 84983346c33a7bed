/*
 * Application singleton holding process-wide state. It opens the SQLite database of whichever user
 * is stored as logged in, starts and stops the push and live push connections with their heartbeat
 * threads, and fetches MQTT server settings before connecting. It also keeps timestamped queues of
 * outgoing private, group and channel messages that the sweep methods time out, FIFO queues of
 * live-room messages, and small caches for bitmaps, GIFs and temporary image paths. Other code
 * reaches it through getInstance, which is set in onCreate, and logout tears most of this state
 * down.
 */
package os.xiehou360.im.mei.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelUserStateInfo;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.ChatMessage;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.MorraCost;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.elderen.client.Constants;
import cn.elderen.client.HeartBeatThread;
import cn.elderen.client.NotificationIQ;
import cn.elderen.client.ServiceManager;
import cn.elderen.client.live.ServiceManagerLive;
import os.xiehou360.im.mei.activity.channel.MinimizeChannelData;
import os.xiehou360.im.mei.db.DBOpenHandler;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.entity.app.SocketInfoEntity;
import os.xiehou360.im.mei.newincrease.mqtt.BroadcastActions;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttAppManager;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttManager;
import os.xiehou360.im.mei.utils.ClickAnalysis;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.LogoutRequestUtils;
import os.xiehou360.im.mei.utils.ShareLogInfo;
import os.xiehou360.im.mei.utils.live.LevelValueAdd;
import os.xiehou360.im.mei.utils.live.LogShareInfoUtil;
import pl.droidsonroids.gif.GifDrawable;

/**
 * 应用入口：全局状态、数据库、推送服务、发送中消息队列
 */
public class XiehouApplication extends Application {

	/** 未得到回执的消息超过这个时长（毫秒）算发送失败 */
	private static final long SEND_TIMEOUT = 30000;

	/**
	 * Set in onCreate; getInstance returns null before that, which MyGeneralListener checks for.
	 */
	private static XiehouApplication instance;

	/** 设置文件名前缀，后接用户Uid */
	public static final String Setting = "setting_";
	/**
	 * Static so push code can reach the two managers without the instance. They are created in
	 * onCreate and recreated by startService or startServiceLive if null.
	 */
	public static ServiceManager serviceManager;
	public static ServiceManagerLive serviceManager_live;
	public static double _lat;
	public static double _lon;
	public static boolean wechatLogin = false;
	public static boolean wechatBind = false;

	public BMapManager mBMapMan = null;
	public String key = "";

	public HeartBeatThread hBeatThread;
	public cn.elderen.client.live.HeartBeatThread heart_beat_Thread;
	/** 可选的推送端口，心跳重连时轮换 */
	public List<Integer> portlList = new ArrayList<Integer>();

	public int unreadcount = 0;
	public boolean isChat = false;
	public boolean isChatGroup = false;
	public String ChatGroupId = "";
	public boolean isSquare = false;
	public boolean squareVisible = false;
	/** 全屏礼物动画正在播放：AnimationBroadcast 置上，动画界面关闭时清掉 */
	public boolean showGiftAnimation = false;
	public boolean share_award = false;
	public boolean recive_room_message = false;
	public int wechat_type = 0;
	public int wxShareMode = 0;
	public int shareMode = 0;
	public int shareType = 0;
	public int shareCallbackType = 0;
	public int shareSource = 0;
	public String eventUrl;
	public int notifyTag = 0;
	public List<MorraCost> mCosts;
	/** 最近使用的表情 */
	@SuppressWarnings("rawtypes")
	public List recentFaceInfos;
	/** 正在下载的表情包，按表情包id */
	public Map<Integer, FaceInfo> map = new HashMap<Integer, FaceInfo>();

	private boolean animaiotn_show = false;
	private boolean animationBusy = false;
	private boolean channelState = false;
	private int treeId;
	private int netWorkState = 0;
	private String uid;
	private String webpageUrl;
	private MinimizeChannelData minimizeChannelData;

	private DBOpenHandler dbOpenHandler;
	private SQLiteDatabase database;
	private String databaseUid;
	private FileCacheUtil fileCacheUtil;

	/**
	 * Bitmaps are held through SoftReference so the garbage collector may clear them under memory
	 * pressure; getBitmap handles that case.
	 */
	private final Map<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();
	private final Map<String, GifDrawable> gifDrawables = new HashMap<String, GifDrawable>();
	private final List<String> imagePaths = new ArrayList<String>();
	/** 发送中的私聊消息，按发出时间 */
	private final LinkedHashMap<NotificationIQ, Long> iqs = new LinkedHashMap<NotificationIQ, Long>();
	/**
	 * Like iqs, group and channel messages map to the time they were queued. Insertion order puts
	 * older entries first when the sweeps iterate.
	 */
	private final LinkedHashMap<ChatGroupMessageInfo, Long> chatGroupMessages = new LinkedHashMap<ChatGroupMessageInfo, Long>();
	private final LinkedHashMap<FriendDinamicInfo, Long> channelMessages = new LinkedHashMap<FriendDinamicInfo, Long>();
	/** 直播间消息和进出消息，直播页逐条取 */
	private final List<LiveChatInfo> roomMessages = new ArrayList<LiveChatInfo>();
	private final List<LiveChatInfo> enterMessages = new ArrayList<LiveChatInfo>();
	private final List<ChatMessage> sendingMessages = new ArrayList<ChatMessage>();
	/**
	 * Guarded by its own monitor rather than the application's, like the live-room lists.
	 */
	private final List<Object> pendingIds = new ArrayList<Object>();

	public static XiehouApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance works for anything that runs after onCreate starts.
		instance = this;
		// 只记下推送服务器的设置，连接要等 startService
		serviceManager = new ServiceManager(this);
		serviceManager_live = new ServiceManagerLive(this);
		// MQTT 连上（或重连）后订阅 app 级 topic
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on every connect-success broadcast, so a reconnect resubscribes all
				// app-level topics.
				MqttAppManager.manager().subscribeAll();
			}
		}, new IntentFilter(BroadcastActions.MQTT_CONNECT_SUCCESS));
	}

	public void showToast(final String text) {
		// Null text shows nothing.
		if (text == null) {
			return;
		}
		// A Toast is created on the main thread. Other threads re-post the same call there, and
		// the re-posted call then takes the direct path below.
		if (Looper.myLooper() != Looper.getMainLooper()) { // 请求线程的错误回调（如上传失败）到主线程提示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(text);
				}
			});
			return;
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(String text) {
		showToast(text);
	}

	// ---------------------------------------------------------------- 数据库

	/** 当前用户的数据库，用户换了就换文件 */
	public synchronized SQLiteDatabase getSqliteInstance() {
		// The database file is per user; with no Uid stored, the shared name "xiehou" is used.
		String current = SharedPreEditor.getUserInfo(this, "Uid");
		if (current == null || current.length() == 0) {
			current = "xiehou";
		}
		// Reopens when the database was never opened, was closed, or belongs to a different Uid
		// than the stored one, as after switching accounts. The old handler is closed first.
		if (database == null || !database.isOpen() || !current.equals(databaseUid)) {
			closeDatabase();
			dbOpenHandler = new DBOpenHandler(this, current);
			database = dbOpenHandler.getWritableDatabase();
			databaseUid = current;
		}
		return database;
	}

	/**
	 * This and the getters that follow are aliases that all return getSqliteInstance().
	 */
	public SQLiteDatabase getDatabase() {
		return getSqliteInstance();
	}

	public SQLiteDatabase getDb() {
		return getSqliteInstance();
	}

	public SQLiteDatabase getDbHelper() {
		return getSqliteInstance();
	}

	public SQLiteDatabase getDatabaseHelper() {
		return getSqliteInstance();
	}

	public SQLiteDatabase getDataStore() {
		return getSqliteInstance();
	}

	private synchronized void closeDatabase() {
		if (dbOpenHandler != null) {
			dbOpenHandler.close();
		}
		// Clearing databaseUid too forces the next getSqliteInstance call to reopen.
		dbOpenHandler = null;
		database = null;
		databaseUid = null;
	}

	/** 当前用户的文件缓存 */
	/** 按编号存的对象缓存 */
	public UserconfigShareprefence getSettings() {
		// Each of these three getters returns a new UserconfigShareprefence; none is kept.
		return new UserconfigShareprefence(this);
	}

	public UserconfigShareprefence getCache() {
		return new UserconfigShareprefence(this);
	}

	public UserconfigShareprefence getDataCache() {
		return new UserconfigShareprefence(this);
	}

	public FileCacheUtil getFileCacheUtil() {
		String current = SharedPreEditor.getUserInfo(this, "Uid");
		// A missing or non-numeric Uid maps to 0, so "123" gives 123 and "" gives 0. The cache
		// object is rebuilt whenever that number differs from the one it holds.
		long uid = Commtool.isNumeric(current) ? Long.parseLong(current) : 0;
		if (fileCacheUtil == null || fileCacheUtil.getUid() != uid) {
			fileCacheUtil = new FileCacheUtil(uid);
		}
		return fileCacheUtil;
	}

	// ---------------------------------------------------------------- 推送服务

	/** 启动消息推送和心跳 */
	public void startService() {
		if (serviceManager == null) {
			serviceManager = new ServiceManager(this);
		}
		serviceManager.startService();
		// A heartbeat thread is started only when none exists or the old one has finished, so
		// repeated calls do not stack threads.
		if (hBeatThread == null || !hBeatThread.isAlive()) {
			hBeatThread = new HeartBeatThread(this);
			hBeatThread.start();
		}
		// 取 app-socket 地址（推送端口表、MQTT 服务器），再连 MQTT
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getUid());
		map.put("loginKey", SharedPreEditor.getUserInfo(this, "loginCode"));
		// The request carries the uid and login key. Its answer arrives in socketInfoMsg, which is
		// what finally connects MQTT.
		new ChannelRequest(this, socketInfoMsg, ExtendRequestTypeCode.APP_SOCKET_CODE).sendRequest(map, 0, null);
	}

	/** mobileMsg.server 的回答：端口表给心跳换端口用，MQTT 地址写进 client_preferences 后连接 */
	private final HttpMsg socketInfoMsg = new HttpMsg() {
		@Override
		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			final SocketInfoEntity info = (SocketInfoEntity) object;
			// The port list is replaced only when the answer has one; otherwise the previous ports
			// stay.
			if (info.getPort() != null) {
				portlList.clear();
				portlList.addAll(info.getPort());
			}
			// commit() saves the MQTT host and both ports synchronously, before the connect is
			// posted.
			getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE).edit().putString(Constants.MQTT_HOST, info.getMqttIp())
					.putInt(Constants.MQTT_PORT_TCP, info.getMqttPort()).putInt(Constants.MQTT_PORT_SSL, info.getMqttPort2()).commit();
			final String uid = getUid();
			// Connects only when the uid is numeric, since MqttManager takes it as a long. The
			// connect is posted to the main looper, and tls equal to 1 passes true while any other
			// value passes false.
			if (Commtool.isNumeric(uid)) {
				new android.os.Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MqttManager.getInstance().connect(XiehouApplication.this, Long.parseLong(uid), info.getTls() == 1);
					}
				});
			}
		}
	};

	/** 启动直播间用的第二个推送连接 */
	public void startServiceLive() {
		if (serviceManager_live == null) {
			serviceManager_live = new ServiceManagerLive(this);
		}
		serviceManager_live.startService();
	}

	public void startBeatThreadLive() {
		// Like the main heartbeat, started only when none is running.
		if (heart_beat_Thread == null || !heart_beat_Thread.isAlive()) {
			heart_beat_Thread = new cn.elderen.client.live.HeartBeatThread(this);
			heart_beat_Thread.start();
		}
	}

	/** 注销：告诉服务器（mobileUser.loginOut），停推送和心跳，清发送队列和未读数，关库，忘掉密码 */
	public void logout() {
		// The logout request goes first, while the uid and loginCode are still stored; the later
		// steps delete the password and close the database.
		new LogoutRequestUtils().LogoutRequest(getUid(), SharedPreEditor.getUserInfo(this, "loginCode"));
		if (hBeatThread != null) {
			// Both heartbeat threads get setRun(false) and an interrupt. The fields are then
			// nulled so startService and startBeatThreadLive create fresh threads next time.
			hBeatThread.setRun(false);
			hBeatThread.interrupt();
			hBeatThread = null;
		}
		if (heart_beat_Thread != null) {
			heart_beat_Thread.setRun(false);
			heart_beat_Thread.interrupt();
			heart_beat_Thread = null;
		}
		if (serviceManager != null) {
			serviceManager.stopService();
		}
		if (serviceManager_live != null) {
			serviceManager_live.stopService();
		}
		// Cleared under the same lock the input, remove and sweep methods use.
		synchronized (this) {
			iqs.clear();
			chatGroupMessages.clear();
			channelMessages.clear();
		}
		unreadcount = 0;
		minimizeChannelData = null;
		map.clear();
		recentFaceInfos = null;
		SharedPreEditor.delete(this, "PassWord");
		SharedPreEditor.delete(this, "OpenId"); // 同上：开机(StartupReceiver)不再替退出的帐号连推送
		// Closed last, so the next getSqliteInstance call opens the database of whoever logs in
		// next.
		closeDatabase();
	}

	/** 心跳记下的网络状态：1 断开，0 正常（页面自己按 HeartBeatThread 的广播刷新标题） */
	public void updateNetWorkState(int state) {
		netWorkState = state;
	}

	public int getNetWorkState() {
		return netWorkState;
	}

	/** 从库里重读未读数并通知底部栏 */
	public void reRequestUnreadCount(int count) {
		try {
			RemoteMessageDao remoteMessageDao = new RemoteMessageDao(getSqliteInstance(), this);
			// For example, 3 unread in the database with count 2 gives 5. If reading fails, only
			// count is kept, and the broadcast is sent either way.
			unreadcount = remoteMessageDao.getUnreadCount() + count;
		} catch (Exception e) {
			unreadcount = count;
		}
		sendBroadcast(new Intent("com.xiehou.action.unread"));
	}

	public void sendClkckData(String uid) {
		new ClickAnalysis(uid).Analysis();
	}

	/**
	 * 合作渠道包注册后的激活上报。上报走渠道方的统计 SDK，本工程不带它（统计类 SDK 只做替身），
	 * 这里只记下已上报，同一台设备不重复
	 */
	public void sendSafeData() {
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(this);
		// The flag lives in app preferences, so only the first call while it is unset logs the
		// activation.
		if (!userconfigShareprefence.getAppInfo("safe_data_sent", false)) {
			userconfigShareprefence.setAppInfo_boolean("safe_data_sent", true);
			android.util.Log.i("XiehouApplication", "channel activation: " + Commtool.getChannel(this));
		}
	}

	// ---------------------------------------------------------------- 发送中的消息

	/** 私聊消息发出，等服务器回执 */
	public synchronized void inputIq(NotificationIQ notificationIQ) {
		if (notificationIQ != null) {
			// Putting the same object again refreshes its time, but a LinkedHashMap keeps its
			// original position.
			iqs.put(notificationIQ, System.currentTimeMillis());
		}
	}

	/** 收到回执，按 m_id 去掉 */
	public synchronized void removeIq(NotificationIQ notificationIQ) {
		if (notificationIQ == null) {
			return;
		}
		Iterator<NotificationIQ> iterator = iqs.keySet().iterator();
		while (iterator.hasNext()) {
			NotificationIQ iq = iterator.next();
			// Matches the same object or any queued IQ with an equal non-null m_id, removing every
			// match. An IQ whose m_id is null is removed only by identity.
			if (iq == notificationIQ || (iq.getM_id() != null && iq.getM_id().equals(notificationIQ.getM_id()))) {
				iterator.remove();
			}
		}
	}

	/** 心跳时调用：超时没回执的私聊消息记为发送失败（状态0），存库并广播 */
	public void updateIq() {
		List<NotificationIQ> failed = new ArrayList<NotificationIQ>();
		long now = System.currentTimeMillis();
		// Expired entries are collected under the lock and handled after it is released, so
		// database writes and broadcasts do not hold up threads that queue or acknowledge
		// messages.
		synchronized (this) {
			Iterator<Map.Entry<NotificationIQ, Long>> iterator = iqs.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<NotificationIQ, Long> entry = iterator.next();
				// For example, an entry queued at 10000 ms and swept at 40000 ms has waited 30000,
				// equal to SEND_TIMEOUT, so it fails; swept at 39999 it stays queued.
				if (now - entry.getValue() >= SEND_TIMEOUT) {
					failed.add(entry.getKey());
					iterator.remove();
				}
			}
		}
		if (failed.isEmpty()) {
			return;
		}
		MessageDao messageDao = new MessageDao(getSqliteInstance());
		RemoteMessageDao remoteMessageDao = new RemoteMessageDao(getSqliteInstance(), this);
		for (NotificationIQ iq : failed) {
			// State "0" goes on the object and into both message tables before the IQ is
			// broadcast, so screens and storage agree.
			iq.setState("0");
			messageDao.UpdateMessageStateByMid("0", iq.getM_id());
			remoteMessageDao.UpdateMessageStateByMid("0", iq.getM_id());
			Intent intent = new Intent("cn.elderen.client.NOTIFICATION_STATE");
			// setPackage keeps the broadcast inside this app.
			intent.setPackage(getPackageName());
			intent.putExtra("state", iq);
			sendBroadcast(intent);
		}
	}

	public synchronized void inputChatGroupMessage(ChatGroupMessageInfo info) {
		if (info != null) {
			chatGroupMessages.put(info, System.currentTimeMillis());
		}
	}

	public synchronized void removeChatgroupMessage(String mobileId) {
		Iterator<ChatGroupMessageInfo> iterator = chatGroupMessages.keySet().iterator();
		while (iterator.hasNext()) {
			// Removes every queued group message whose mobileId equals the one given; a null
			// argument matches nothing.
			String id = iterator.next().getMobileId();
			if (id != null && id.equals(mobileId)) {
				iterator.remove();
			}
		}
	}

	/** 超时的群消息广播为失败（状态0） */
	public void updateChatGroupMessageState() {
		List<ChatGroupMessageInfo> failed = new ArrayList<ChatGroupMessageInfo>();
		long now = System.currentTimeMillis();
		synchronized (this) {
			Iterator<Map.Entry<ChatGroupMessageInfo, Long>> iterator = chatGroupMessages.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<ChatGroupMessageInfo, Long> entry = iterator.next();
				if (now - entry.getValue() >= SEND_TIMEOUT) {
					failed.add(entry.getKey());
					iterator.remove();
				}
			}
		}
		// Group failures are only broadcast, with state 0 and the mobileId. Unlike private
		// messages, nothing is written to the database.
		for (ChatGroupMessageInfo info : failed) {
			Intent intent = new Intent("com.xiehou.chatgroup.message_state");
			intent.setPackage(getPackageName());
			intent.putExtra("state", 0);
			intent.putExtra("mobileId", info.getMobileId());
			sendBroadcast(intent);
		}
	}

	public synchronized void inputChannelMessage(FriendDinamicInfo info) {
		if (info != null) {
			channelMessages.put(info, System.currentTimeMillis());
		}
	}

	public synchronized void removeChannelMessage(String id) {
		Iterator<FriendDinamicInfo> iterator = channelMessages.keySet().iterator();
		while (iterator.hasNext()) {
			// Channel messages are matched by getRandowId, the same value sent as mobileId when
			// they fail.
			String messageId = iterator.next().getRandowId();
			if (messageId != null && messageId.equals(id)) {
				iterator.remove();
			}
		}
	}

	/** 超时的频道消息广播为失败（状态2） */
	public void updateChannelMessageState() {
		List<FriendDinamicInfo> failed = new ArrayList<FriendDinamicInfo>();
		long now = System.currentTimeMillis();
		synchronized (this) {
			Iterator<Map.Entry<FriendDinamicInfo, Long>> iterator = channelMessages.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<FriendDinamicInfo, Long> entry = iterator.next();
				if (now - entry.getValue() >= SEND_TIMEOUT) {
					failed.add(entry.getKey());
					iterator.remove();
				}
			}
		}
		for (FriendDinamicInfo info : failed) {
			// Channel failures use state 2, set both on the object and in the broadcast, which
			// also carries the server id as a string.
			info.setBroadcastState(2);
			Intent intent = new Intent("com.xiehou.channel.message_state");
			intent.setPackage(getPackageName());
			intent.putExtra("state", 2);
			intent.putExtra("id", String.valueOf(info.getId()));
			intent.putExtra("mobileId", info.getRandowId());
			sendBroadcast(intent);
		}
	}

	// ---------------------------------------------------------------- 直播间消息

	/** 直播间的聊天、礼物消息，直播页轮询取走 */
	public void addMessage(LiveChatInfo chatMessage) {
		if (chatMessage != null) {
			// Each live-room list is guarded by its own monitor, so room traffic never waits on
			// the application lock used by the message-timeout sweeps.
			synchronized (roomMessages) {
				roomMessages.add(chatMessage);
			}
		}
	}

	/** 进出房间的消息 */
	public void addMessageEnter(LiveChatInfo chatMessage) {
		if (chatMessage != null) {
			synchronized (enterMessages) {
				enterMessages.add(chatMessage);
			}
		}
	}

	/** 取走最早的一条，没有返回 null */
	public LiveChatInfo getRoomMessage() {
		synchronized (roomMessages) {
			// remove(0) makes the queue first-in first-out, and an empty queue returns null.
			return roomMessages.isEmpty() ? null : roomMessages.remove(0);
		}
	}

	public LiveChatInfo getRoomMessageEnter() {
		synchronized (enterMessages) {
			return enterMessages.isEmpty() ? null : enterMessages.remove(0);
		}
	}

	/** 进房间时清掉上个房间留下的 */
	public void ClearMessage() {
		synchronized (roomMessages) {
			roomMessages.clear();
		}
		synchronized (enterMessages) {
			enterMessages.clear();
		}
	}

	/** 聊天室里发出、还没回执的消息 */
	public void addSendingMessage(ChatMessage message) {
		if (message != null) {
			synchronized (sendingMessages) {
				sendingMessages.add(message);
			}
		}
	}

	/** 广场上没发成功的广播 id，留着下次进广场时重发 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void handlePendingIds(List ids, Object callback) {
		synchronized (pendingIds) {
			if (ids != null) {
				// Ids are appended as given, duplicates included, and a null list adds nothing.
				pendingIds.addAll(ids);
			}
		}
	}

	/** 观看分钟数换等级值 */
	public void addLevelValue(int minutes, String uid) {
		// Zero or negative minutes send nothing.
		if (minutes > 0) {
			new LevelValueAdd().sendData(minutes, uid);
		}
	}

	// ---------------------------------------------------------------- 分享

	public void shareLog(String shareTo) {
		new LogShareInfoUtil().getData(SharedPreEditor.getUserInfo(this, "Uid"), shareTo);
	}

	/**
	 * 分享成功后的日志（logs.ShareInfo），字段同直播的分享日志；wechat 为 true 时是分享到微信
	 */
	public void shareLog(String url, boolean wechat) {
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", SharedPreEditor.getUserInfo(this, "Uid"));
		map.put("shareUrl", url);
		// Missing preferences fall back to an empty share code and share id "0". shareTo is
		// "weixin" for WeChat and "other" otherwise.
		map.put("shareCode", userconfigShareprefence.getAppInfo_String("share_code", ""));
		map.put("shareId", String.valueOf(userconfigShareprefence.getAppInfo_Int("share_id", 0)));
		map.put("shareTo", wechat ? "weixin" : "other");
		new ShareLogInfo().shareLog(map);
	}

	/**
	 * Same as shareLog(url, wechat).
	 */
	public void recordShare(String url, boolean wechat) {
		shareLog(url, wechat);
	}

	public void setWebpageUrl(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	// ---------------------------------------------------------------- 缓存

	public void addBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			synchronized (bitmaps) {
				bitmaps.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	public Bitmap getBitmap(String url) {
		synchronized (bitmaps) {
			SoftReference<Bitmap> reference = bitmaps.get(url);
			// An entry whose bitmap was collected or recycled is dropped and reported as missing,
			// so the caller has to load it again.
			Bitmap bitmap = reference == null ? null : reference.get();
			if (bitmap == null || bitmap.isRecycled()) {
				bitmaps.remove(url);
				return null;
			}
			return bitmap;
		}
	}

	public void saveGifDrawable(String url, GifDrawable drawable) {
		if (url != null && drawable != null) {
			synchronized (gifDrawables) {
				// GIFs are held strongly, unlike bitmaps, and nothing in this class removes them.
				gifDrawables.put(url, drawable);
			}
		}
	}

	public GifDrawable getGifDrawable(String url) {
		synchronized (gifDrawables) {
			return gifDrawables.get(url);
		}
	}

	/** 记下生成的临时图片，发完后删 */
	public void addImagePath(String path) {
		synchronized (imagePaths) {
			// Null and already recorded paths are skipped, so each file is listed once.
			if (path != null && !imagePaths.contains(path)) {
				imagePaths.add(path);
			}
		}
	}

	/** 删除临时文件：给了列表删列表里的，否则删记下的 */
	public void deleteTempFile(List<String> paths, String except) {
		List<String> list;
		synchronized (imagePaths) {
			// The paths are copied under the lock and deleted outside it. The recorded list is
			// cleared only when no list was passed.
			list = new ArrayList<String>(paths != null ? paths : imagePaths);
			if (paths == null) {
				imagePaths.clear();
			}
		}
		for (String path : list) {
			// Skips the excepted path, anything starting with "http", and anything that is not an
			// existing file. For example, recorded "/a.jpg" and "/b.jpg" with except "/b.jpg"
			// deletes only /a.jpg but still clears both from the record.
			if (path != null && !path.equals(except) && !path.startsWith("http")) {
				File file = new File(path);
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	// ---------------------------------------------------------------- 状态

	public boolean isAnimaiotn_show() {
		return animaiotn_show;
	}

	public void setAnimaiotn_show(boolean animaiotn_show) {
		this.animaiotn_show = animaiotn_show;
	}

	public boolean isAnimationBusy() {
		return animationBusy;
	}

	public void setAnimationBusy(boolean animationBusy) {
		this.animationBusy = animationBusy;
	}

	/** 是否在频道里（频道页打开时为true） */
	public boolean getChannelState() {
		return channelState;
	}

	public void setChannelState(boolean channelState) {
		this.channelState = channelState;
	}

	/** 最小化后还在播放的频道 */
	public MinimizeChannelData getMinimizeChannelData() {
		return minimizeChannelData;
	}

	public void setMinimizeChannelData(MinimizeChannelData minimizeChannelData) {
		this.minimizeChannelData = minimizeChannelData;
	}

	/** 频道页最小化：记下麦上主播（没有时用频道）的名字和头像 */
	public void setMinimizeChannelData(ChannelUserStateInfo stateInfo) {
		// A null state clears the minimized channel.
		if (stateInfo == null) {
			minimizeChannelData = null;
			return;
		}
		String name = null;
		String avatar = null;
		// The host on the mic wins, and the channel's name and image fill only what is still null.
		// For example, a musicer with a name but no head gives the musicer's name and the
		// channel's image.
		if (stateInfo.getMusicer() != null) {
			name = stateInfo.getMusicer().getName();
			avatar = stateInfo.getMusicer().getHead();
		}
		if (stateInfo.getChannelInfo() != null) {
			if (name == null) {
				name = stateInfo.getChannelInfo().getName();
			}
			if (avatar == null) {
				avatar = stateInfo.getChannelInfo().getImgUrl();
			}
		}
		minimizeChannelData = new MinimizeChannelData(name, avatar);
	}

	public void cleanMinimizeChannelData() {
		this.minimizeChannelData = null;
	}

	public int getTreeId() {
		return treeId;
	}

	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}

	public String getUid() {
		// A uid set through setUid takes precedence over the stored Uid preference.
		return uid != null ? uid : SharedPreEditor.getUserInfo(this, "Uid");
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/** True when the morra costs are already held (GuessCostUtil.judge then opens the bet screen at once). */
	public boolean isCostEmpty() {
		return mCosts != null && !mCosts.isEmpty();
	}

	/** 记下进入聊天室的时间，离开时算停留时长 */
	public void saveChatRoomEnter(String time, String roomId) {
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(this);
		userconfigShareprefence.setConfig("chatroom_enter_time", time);
		userconfigShareprefence.setConfig("chatroom_enter_id", roomId);
	}

	/** 离开附近广场时放掉这个广播留在应用里的待发记录 */
	public void clearNearbyBroadcast(String broadcastId) {
		synchronized (pendingIds) {
			// List.remove(Object) removes only the first equal entry.
			pendingIds.remove(broadcastId);
		}
	}

	/** 百度地图的网络和授权回调 */
	public static class MyGeneralListener implements com.baidu.mapapi.MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Any network-state callback shows the error toast, whatever iError is. A null
			// instance means the application has not been created yet.
			if (instance != null) {
				instance.showToast("您的网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only a non-zero code counts as an authorization failure.
			if (instance != null && iError != 0) {
				instance.showToast("地图授权失败");
			}
		}
	}
}
