/*
 * Turns each incoming server message into local effects. notify() switches on the message type
 * string and, per type, stores the message through the DAOs, updates unread counters in user
 * config, broadcasts intents to app screens, reports back through sendToserver and raises system
 * notifications. Types that are not numeric are only reported back. sendNotification and
 * sendChatGroupNotification build the status-bar entry: they check isNotificationEnabled and the
 * silent-hours rules for sound and vibration, and buildIntent picks what a tap opens. Many
 * handlers change fields of the passed NotificationIQ in place, so the order of those setters
 * against the store and broadcast calls matters.
 */
package cn.elderen.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.activity.GuessMainActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.chatroom.ChatRoomHandler;
import os.xiehou360.im.mei.activity.live.EnterLiveActivity;
import os.xiehou360.im.mei.activity.master.MasterMsgActivity;
import os.xiehou360.im.mei.activity.talk.TalkMainActivity;
import os.xiehou360.im.mei.activity.tree.LoadingTreeActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.PkMessageDb;
import os.xiehou360.im.mei.db.ChatGroupDao;
import os.xiehou360.im.mei.db.ChatTypeDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.SettingShareprefence;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.MessageTipUtil;

/**
 * An instance holds a Context plus DAOs built over the application's shared SQLite instance. Apart
 * from the remind field, it keeps no state between messages other than what the DAOs and
 * preferences store.
 */
public class Notifier {

	/**
	 * Used for broadcasts, preferences and file writes, and as the owner of every PendingIntent
	 * built here.
	 */
	private Context context;

	/**
	 * The private "client_preferences" store, which is read here only for the notification icon
	 * resource id.
	 */
	private SharedPreferences sharedPrefs;

	/**
	 * User reminder settings: the master remind switch, the per-category switches, voice, vibrate
	 * and the silent-hours window.
	 */
	private SharedPreferences settingPrefs;

	private NotificationManager notificationManager;

	/**
	 * Each isNotificationEnabled call overwrites this with the current master remind setting. The
	 * sound and vibrate checks use their own local variable of the same name instead.
	 */
	boolean remind;

	private MessageDao messageDao;

	/**
	 * A second message store, which notify updates alongside messageDao for state changes and uses
	 * for conversation and group rows.
	 */
	private RemoteMessageDao remotoMessageDao;
	
	private ChatTypeDao chatTypeDao;
	
	private ChatGroupDao chatGroupDao;
	
	private UserconfigShareprefence userconfigShareprefence;
	
	/**
	 * All four DAOs share the application's single SQLite instance, so the application object must
	 * already be set up when a Notifier is constructed.
	 */
	public Notifier(Context context) {
		this.context = context;
		this.settingPrefs = SettingShareprefence.getSettingSharedpre(context);
		this.sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remotoMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), context);
		chatTypeDao = new ChatTypeDao(XiehouApplication.getInstance().getSqliteInstance());
		chatGroupDao = new ChatGroupDao(XiehouApplication.getInstance().getSqliteInstance());
		userconfigShareprefence = new UserconfigShareprefence(context);
	}

	/**
	 * Limiting the intent to this package keeps the broadcast inside the app. Handlers that call
	 * context.sendBroadcast directly send a broadcast without that limit.
	 */
	private void sendAppBroadcast(Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Reports the message back through the connection that NotificationService.getXmpp() returns,
	 * passing its id, a fixed "1", its type, the sender uid and the mobile id. That connection
	 * must be available whenever a message is handled.
	 */
	private void sendToserver(NotificationIQ notificationIQ) {
		NotificationService.getXmpp().sendToServer(notificationIQ.getId(), "1", notificationIQ.getMsgType(), notificationIQ.getFromUid(),
				notificationIQ.getM_id());
	}

	/**
	 * Dispatches on the type string, and each branch chooses for itself whether to report back,
	 * store, broadcast and notify. Adding a type therefore means picking those steps explicitly.
	 * Numeric types that match no branch and no MessageTipUtil category end in the innermost else,
	 * where they are only reported back.
	 */
	public void notify(final NotificationIQ notificationIQ) {
		String type = notificationIQ.getMsgType();
		if(!Commtool.isNumeric(type)){
			sendToserver(notificationIQ);
		}else{
			Log.v("Notifier", "消息类型:" + type);
			// Type 24 only acts when a heartbeat thread exists. Without one, it sets nothing and
			// broadcasts nothing.
			if(type.equals("24")){
				if(XiehouApplication.getInstance().hBeatThread!=null){
					XiehouApplication.getInstance().hBeatThread.setReceive(true);
					Intent itIntent = new Intent("cn.elderen.client.CONNECT_SUCCESS");
					context.sendBroadcast(itIntent);
				}
			}else if(type.equals("36")){
			}else{
				// Type 9 messages that lack a sender name get the fixed display name, so that the
				// previews built later do not start empty.
				if (type.equals("9")&&!Commtool.stringValid(notificationIQ.getFromUsername())) {
					notificationIQ.setFromUsername("恋恋");
				}
				// Type 37 carries a registration result in its state. getState() is dereferenced
				// directly, so a 37 without a state throws.
				if(type.equals("37")){
					if(notificationIQ.getState().equals("1")){
						// For state "1", the code marks the connection registered, calls
						// getOffNotification("0") and broadcasts the connection. If the heartbeat
						// thread has send_show set, the flag is cleared before SEND_SHOW_MESSAGE
						// is sent, so one request yields one broadcast.
						NotificationService.getXmpp().isregist = true;
						NotificationService.getXmpp().getOffNotification("0");
						Intent itIntent = new Intent("cn.elderen.client.CONNECT_SUCCESS");
						context.sendBroadcast(itIntent);
						if(XiehouApplication.getInstance().hBeatThread!=null&&XiehouApplication.getInstance().hBeatThread.send_show){
							XiehouApplication.getInstance().hBeatThread.send_show = false;
							Intent it = new Intent("cn.elderen.client.client.SEND_SHOW_MESSAGE");
							context.sendBroadcast(it);
						}
					}else if(notificationIQ.getState().equals("0")){
						// State "0" clears the registered flag and starts registration again
						// through regist().
						NotificationService.getXmpp().isregist = false;
						NotificationService.getXmpp().regist();
					}
				}else if(type.equals("33")||type.equals("34")){
					// Types 33 and 34 that MessageTipUtil does not accept are only reported back.
					if(!MessageTipUtil.isMorraType(notificationIQ,context)){
						sendToserver(notificationIQ);
					}else{
						// The counter is set to 1 rather than incremented. It marks that such a
						// message is pending, not how many are.
						userconfigShareprefence.setIntConfig("morra_message_count", 1);
						sendToserver(notificationIQ);
						sendNotification(notificationIQ, type);
						Intent itIntent = new Intent("com.xiehou.action.lianai_me_unread");
						itIntent.putExtra("type", 0);
						context.sendBroadcast(itIntent);
					}
				}else{
					if(type.equals("13")){
						sendToserver(notificationIQ);
						// A type 13 is stored only when the sender uid is numeric, is not the
						// current user and already has a row in remotoMessageDao. Otherwise it is
						// only reported back.
						if(Commtool.isNumeric(notificationIQ.getFromUid()) && !notificationIQ.getFromUid().equals(SharedPreEditor.getUserInfo(context, "Uid"))&&remotoMessageDao.checkIsExistByUid(notificationIQ.getFromUid())){
							notificationIQ.setDection(5);
							// The stored copy gets direction 5 and message type "155". The local
							// type variable stays "13", so no later branch sees the new type.
							notificationIQ.setMsgType("155");
							messageDao.insertMessage(notificationIQ,false);
							Intent intent = new Intent("com.xiehou.chat.two_notice");
							intent.putExtra("notificationEntity", notificationIQ);
							sendAppBroadcast(intent);
						}
					}else if(type.equals("12")){
						 // Types 12, 11 and 17 all go to the same animation receiver and are told
						 // apart by the type extra: 12 sends 0, 11 sends 1 and 17 sends 2. Type 12
						 // is not reported back.
						 Intent intent = new Intent("com.xiehou.action.gift_god_animation");
						 intent.putExtra("notificationEntity", notificationIQ);
						 intent.putExtra("type", 0);
						 sendAppBroadcast(intent);
					}else if(type.equals("38")){
						sendToserver(notificationIQ);
						try {
							// The body is group-message JSON. The report-back has already happened
							// before parsing, and any exception later in this branch is swallowed.
							JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
							ChatGroupMessageInfo chatGroupMessageInfo = new ChatGroupMessageInfo();
							chatGroupMessageInfo.parsingInfo(jsonObject);
							// Only group message types that MessageTipUtil recognises, and that
							// have a numeric group id, go further. Anything else is dropped
							// without a trace.
							if(MessageTipUtil.isChatGroupType(chatGroupMessageInfo.getType())&&Commtool.isNumeric(chatGroupMessageInfo.getChatGroupId())){
								// Because && binds tighter than ?:, this reads (isChatGroup && id
								// numeric) ? ids equal : false. It is true only while the user has
								// this same group open.
								if(XiehouApplication.getInstance().isChatGroup&&Commtool.isNumeric(XiehouApplication.getInstance().ChatGroupId)?XiehouApplication.getInstance().ChatGroupId.equals(chatGroupMessageInfo.getChatGroupId()):false){
									// When the group is open, the message only goes to the open
									// screen: nothing is stored and no notification is raised.
									Intent intent = new Intent("com.xiehou.chatgroup.messsage");
									intent.putExtra("chatGroupMessageInfo", chatGroupMessageInfo);
									sendAppBroadcast(intent);
								}else{
									// An isNotice of 0 raises a system notification. The same test
									// later becomes the addCount extra, so messages with a nonzero
									// isNotice update the list without addCount set.
									if(chatGroupMessageInfo.getIsNotice()==0){
										sendChatGroupNotification(chatGroupMessageInfo);
									}
									// Receipt of this message id is recorded under the group
									// before the IQ is rewritten below.
									chatGroupDao.insertReciveMessage(chatGroupMessageInfo.getChatGroupId(), chatGroupMessageInfo.getMessageId());
									// Type 7 content is run through Commtool.calcuteUser with the
									// current uid, and falls back to a fixed system-notice text
									// when it is empty. Other types use MessageTipUtil's group tip
									// as the preview body.
									if(chatGroupMessageInfo.getType()==7){
										if(Commtool.stringValid(chatGroupMessageInfo.getContent())){
											notificationIQ.setBody(Commtool.calcuteUser(chatGroupMessageInfo.getContent(),SharedPreEditor.getUserInfo(context, "Uid")));
										}else{
											notificationIQ.setBody("系统通知");
										}
									}else{
										notificationIQ.setBody(MessageTipUtil.getChatGroupMessageTip(chatGroupMessageInfo));
									}
									// The IQ is reused as a conversation row keyed by the group.
									// The sender fields become the group's id, name and head, the
									// direction becomes 0, and isSuper and isNotice are kept in
									// msgModel and isAuth.
									notificationIQ.setFromUid(chatGroupMessageInfo.getChatGroupId());
									notificationIQ.setFromUsername(chatGroupMessageInfo.getChatGroupName());
									notificationIQ.setHead(chatGroupMessageInfo.getChatGroupHead());
									notificationIQ.setDection(0);
									notificationIQ.setMsgModel(chatGroupMessageInfo.getIsSuper());
									notificationIQ.setIsAuth(chatGroupMessageInfo.getIsNotice());
									// Fresh random ids replace the server's ids, so the stored row
									// does not keep the original message id or mobile id.
									notificationIQ.setM_id(Commtool.getRanUUID());
									notificationIQ.setId(Commtool.getRanUUID());
									remotoMessageDao.checkInsertChatGroupMessage(notificationIQ, true);
									Intent intent = new Intent("cn.elderen.client.NOTIFICATION_MSG");
									intent.putExtra("notificationEntity", notificationIQ);
									intent.putExtra("addCount", chatGroupMessageInfo.getIsNotice()==0);
									sendAppBroadcast(intent);
								}
							}
						} catch (Exception e) {
						}
					}else if(type.equals("39")){
						// Type 39 carries a delivery state for a group message and needs a mobile
						// id to match the pending entry.
						if(Commtool.stringValid(notificationIQ.getM_id())){
							Intent intent = new Intent("com.xiehou.chatgroup.message_state");
							Log.i("Notifier", notificationIQ.getState()+" state");
							// Only state "3" passes through as 3. Every other state, including a
							// non-numeric one, is sent as 0.
							if(Commtool.isNumeric(notificationIQ.getState())&&notificationIQ.getState().equals("3")){
								intent.putExtra("state", 3);
							}else{
								intent.putExtra("state", 0);
							}
							intent.putExtra("id", notificationIQ.getId());
							// The pending group message is removed from the application's list
							// before the state broadcast goes out.
							XiehouApplication.getInstance().removeChatgroupMessage(notificationIQ.getM_id());
							intent.putExtra("mobileId", notificationIQ.getM_id());
							sendAppBroadcast(intent);
						}
					}else if(type.equals("10000")){
						// A chat-room message (body: the message, as the room's own list holds it) goes to the
						// open room, as group messages go to the open group.
						try {
							JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
							Intent intent = new Intent("com.xiehou.chatroom.messsage");
							intent.putExtra("chatRoomMessageInfo", ChatRoomHandler.parseMessage(jsonObject, jsonObject.optString("roomId")));
							sendAppBroadcast(intent);
						} catch (Exception e) {
						}
					}else if (type.equals("17")) {
						 Intent intent = new Intent("com.xiehou.action.gift_god_animation");
						 intent.putExtra("notificationEntity", notificationIQ);
						 intent.putExtra("type", 2);
						 sendAppBroadcast(intent);
						 sendToserver(notificationIQ);
					}else if(type.equals("57")){
						// Type 57 is ignored unless the channel is active. The state is parsed
						// with Integer.parseInt outside any try, so a non-numeric state throws out
						// of notify.
						if(Commtool.stringValid(notificationIQ.getM_id()) && XiehouApplication.getInstance().getChannelState()){
							Intent intent = new Intent("com.xiehou.channel.message_state");
							intent.putExtra("state", Integer.parseInt(notificationIQ.getState()));
							intent.putExtra("id", notificationIQ.getId());
							XiehouApplication.getInstance().removeChannelMessage(notificationIQ.getM_id());
							intent.putExtra("mobileId", notificationIQ.getM_id());
							sendAppBroadcast(intent);
						}
					}else if(type.equals("56")){
						sendToserver(notificationIQ);
						// A channel message is forwarded only while the channel is active.
						// Otherwise it is reported back and goes nowhere else.
						if(XiehouApplication.getInstance().getChannelState()){
							Intent intent = new Intent("com.xiehou.channel.messsage");
							intent.putExtra("channelMessageInfo", notificationIQ);
							sendAppBroadcast(intent);
						}
					}else if(type.equals("58")){
						sendToserver(notificationIQ);
					}else if(type.equals("90")){
						sendToserver(notificationIQ);
						// Types 90, 91, 92, 59, 93, 94 and 96 share one confirm action and are
						// told apart by the type extra: 1, 2, 3, 0, 4, 5 and 6. Types 90 to 92 use
						// a broadcast not limited to the package, while the others stay inside the
						// app.
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 1);
						context.sendBroadcast(intent);
					}else if(type.equals("91")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 2);
						context.sendBroadcast(intent);
					}else if(type.equals("92")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 3);
						context.sendBroadcast(intent);
					}else if(type.equals("59")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 0);
						String liveId = "";
						// An empty body, one that does not parse, or one without a liveId sends
						// the broadcast with no liveId extra at all rather than an empty one.
						if(!TextUtils.isEmpty(notificationIQ.getBody())) {
							try {
								JSONObject json = new JSONObject(notificationIQ.getBody());
								liveId = json.optString("liveId", "");
							} catch (JSONException e) {
								Log.e("Notifier", e.toString());
							}
						}
						if(!TextUtils.isEmpty(liveId)) {
							intent.putExtra("liveId", liveId);
						}
						sendAppBroadcast(intent);
					}else if(type.equals("20023")){
						sendToserver(notificationIQ);
						// Types 20023, 20024, 20025, 20022 and 20026 share the guest_apply action,
						// with type extras 1, 2, 3, 4 and 5.
						Intent intent = new Intent("com.xiehou.channel.guest_apply");
						intent.putExtra("type", 1);
						context.sendBroadcast(intent);
					}else if(type.equals("20024")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.guest_apply");
						long guestLiveId = 0;
						long prepareExpireTime = 0;
						if(!TextUtils.isEmpty(notificationIQ.getBody())) {
							try {
								JSONObject json = new JSONObject(notificationIQ.getBody());
								// optLong returns 0 for a missing or non-numeric id, which is the
								// same value that marks "no id" below. prepareExpireTime also
								// defaults to 0.
								guestLiveId = json.optLong("id", 0);
								prepareExpireTime = json.optLong("prepareExpireTime");
							} catch (JSONException e) {
								Log.e("Notifier", e.toString());
							}
						}
						// Without a guest live id the broadcast is not sent at all; the case is
						// only logged.
						if(guestLiveId == 0) {
							Log.e("Notifier", "no guest live id");
						}else {
							intent.putExtra("guestLiveId", guestLiveId);
							intent.putExtra("prepareExpireTime", prepareExpireTime);
							intent.putExtra("type", 2);
							sendAppBroadcast(intent);
						}
					} else if(type.equals("20000")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.send.hemotion");
						intent.putExtra("hemotionInfo", notificationIQ);
						sendAppBroadcast(intent);
					}else if(type.equals("20025")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.guest_apply");
						intent.putExtra("type", 3);
						context.sendBroadcast(intent);
					}else if(type.equals("20022")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.guest_apply");
						intent.putExtra("type", 4);
						context.sendBroadcast(intent);
					}else if(type.equals("20026")) {
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.guest_apply");
						// This is parsed the same way as type 20024; only the type extra (5)
						// differs.
						long guestLiveId = 0;
						long prepareExpireTime = 0;
						if(!TextUtils.isEmpty(notificationIQ.getBody())) {
							try {
								JSONObject json = new JSONObject(notificationIQ.getBody());
								guestLiveId = json.optLong("id", 0);
								prepareExpireTime = json.optLong("prepareExpireTime");
							} catch (JSONException e) {
								Log.e("Notifier", e.toString());
							}
						}
						if(guestLiveId == 0) {
							Log.e("Notifier", "no guest live id");
						}else {
							intent.putExtra("guestLiveId", guestLiveId);
							intent.putExtra("prepareExpireTime", prepareExpireTime);
							intent.putExtra("type", 5);
							sendAppBroadcast(intent);
						}
					}else if(type.equals("93")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 4);
						intent.putExtra("info", notificationIQ.getBody());
						sendAppBroadcast(intent);
					}else if(type.equals("94")){
						sendToserver(notificationIQ);
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 5);
						intent.putExtra("info", notificationIQ.getBody());
						sendAppBroadcast(intent);
					}else if(type.equals("96")){
						sendToserver(notificationIQ);
						// Type 96 clears the pending channel message by mobile id before telling
						// the screen, as type 57 does.
						XiehouApplication.getInstance().removeChannelMessage(notificationIQ.getM_id());
						Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
						intent.putExtra("type", 6);
						intent.putExtra("info", notificationIQ.getBody());
						intent.putExtra("mobileId", notificationIQ.getM_id());
						sendAppBroadcast(intent);
					}else if(type.equals("120")||type.equals("121")||type.equals("122")){
						// Types 120, 121 and 122 all send the logout broadcast and pass the type
						// string so the receiver can tell them apart. Nothing is reported back.
						Intent intent = new Intent("com.xiehou.action.logout");
						intent.putExtra("type", type);
						context.sendBroadcast(intent);
					}else if(type.equals("21")){
						// The body holds the group id. With an empty body, nothing happens.
						if(Commtool.stringValid(notificationIQ.getBody())){
							// Stored messages and the group record are deleted before the list,
							// quit and unread broadcasts, so receivers reload without this group.
							// Its notification is cleared last.
							remotoMessageDao.DeleteChatGroupMessageByid(notificationIQ.getBody());
							chatGroupDao.deleteRecord(notificationIQ.getBody());
							Intent itIntent = new Intent("com.xiehou.action.message_list");
							context.sendBroadcast(itIntent);
							Intent intent = new Intent("com.xiehou.chatgroup.quit");
							intent.putExtra("groupId", notificationIQ.getBody());
							sendAppBroadcast(intent);
							Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
							context.sendBroadcast(bootom_unread_it);
							MessageTipUtil.clearNotification(notificationIQ.getBody(),context);
						}
					}else if(type.equals("26")){
						// square.exist is sent only when the square screen is not showing.
						// SHOWMESSAGE goes out in either case.
						if(!XiehouApplication.getInstance().isSquare){
							Intent it = new Intent("com.xiehou.square.exist");
							context.sendBroadcast(it);
						}
						Intent intent = new Intent("cn.elderen.client.client.SHOWMESSAGE");
						intent.putExtra("notificationEntity", notificationIQ);
						sendAppBroadcast(intent);
					} else if(type.equals("43")) {
						// With the birthday reminder off (it defaults to on), the message is
						// dropped without being reported back.
						if(settingPrefs.getBoolean("birthday_message_remind", true)) {
							// The full body is saved to a per-user file named birthday_data plus
							// the uid and then blanked. The stored row and the broadcast therefore
							// carry an empty body, and readers must use the file.
							FileUtil.writeFileData("birthday_data" + SharedPreEditor.getUserInfo(context, "Uid"), notificationIQ.getBody(), context);
							notificationIQ.setBody("");
							remotoMessageDao.checkInsertOrUpdate(notificationIQ);
							Intent intent = new Intent("cn.elderen.client.NOTIFICATION_MSG");
							intent.putExtra("notificationEntity", notificationIQ);
							sendAppBroadcast(intent);
						
							sendToserver(notificationIQ);
							sendNotification(notificationIQ, type);
						}
					} else {
						// Type 11 is not part of the else-if chain. After its own work, control
						// continues into the chain below, where the MessageTipUtil checks or the
						// final else decide what else happens to it.
						if (type.equals("11")) {
							 Intent intent = new Intent("com.xiehou.action.gift_god_animation");
							 intent.putExtra("notificationEntity", notificationIQ);
							 intent.putExtra("type", 1);
							 sendAppBroadcast(intent);
							 
							 sendToserver(notificationIQ);
							 try {
								JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
								// The sender head from the body is saved as god_head. If the body
								// fails to parse, both this step and the unread broadcast are
								// skipped.
								userconfigShareprefence.setConfig("god_head", jsonObject.optString("fromHead","") );
								Intent itIntent = new Intent("com.xiehou.action.lianai_me_unread");
								itIntent.putExtra("type", 0);
								context.sendBroadcast(itIntent);
							} catch (Exception e) {
							}
						} 
						if(type.equals("14")){
							// Type 14 adds one to the visit counter and asks the profile screen to
							// refresh with type 6. It is not reported back.
							userconfigShareprefence.setIntConfig("visit_count", userconfigShareprefence.getIntConfig("visit_count", 0)+1);
							Intent intent = new Intent("com.xiehou.action.me.change_data");
							intent.putExtra("type", 6);
							context.sendBroadcast(intent);
						}else if(type.equals("42")){
							// The raw body is kept as the latest upgrade data, and the same IQ is
							// broadcast to the tree screen.
							userconfigShareprefence.setConfig("tree_level_upgrade", notificationIQ.getBody());
							Intent intent = new Intent("com.xiehou.tree.upgrade");
							intent.putExtra("notificationEntity", notificationIQ);
							sendAppBroadcast(intent);
							sendToserver(notificationIQ);
						}else if(type.equals("41")){
							userconfigShareprefence.setIntConfig("tree_message_count", userconfigShareprefence.getIntConfig("tree_message_count", 0)+1);
							Intent intent = new Intent("com.xiehou.tree.message_record");
							context.sendBroadcast(intent);
							sendToserver(notificationIQ);
						}else if(type.equals("27")){
							// Builds the preview "name：[image]body", adding the image tag only
							// when the body has a non-empty image field. For example, name A with
							// body {"image":"x","body":"hi"} gives A：[图片]hi.
							StringBuffer stringBuffer = new StringBuffer(); 
							try {
								JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
								stringBuffer.append(notificationIQ.getFromUsername());
								stringBuffer.append("：");
								if(Commtool.stringValid(jsonObject.optString("image", ""))){
									stringBuffer.append("[图片]");
								}
								stringBuffer.append(jsonObject.optString("body", ""));
								// The counter, time and preview are only updated when the body
								// parses. The contacts broadcast below is sent either way.
								userconfigShareprefence.setIntConfig("broadcast_count", userconfigShareprefence.getIntConfig("broadcast_count", 0)+1);
								userconfigShareprefence.setConfig("broadcast_time", jsonObject.optString("time", ""));
								userconfigShareprefence.setConfig("broadcast_body", stringBuffer.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent it = new Intent("com.xiehou.message.contacts_me");
							it.putExtra("notificationEntity", notificationIQ);
							sendAppBroadcast(it);
							// While the square screen is in front, no system notification is
							// raised, only the report-back. In the other case sendNotification
							// does the report-back itself.
							if(Commtool.className(context).contains("SquareActivity")){
								sendToserver(notificationIQ);
							}else{
								sendNotification(notificationIQ,type);
							}
						}else if(type.equals("81")){
							try {
								JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
								// The body's gameCode is carried in the vipCode field. If the body
								// does not parse, the message is still stored without it.
								notificationIQ.setVipCode(jsonObject.optInt("gameCode"));
							} catch (Exception e) {
							}
							messageDao.insertMessage(notificationIQ, false);
							Intent it = new Intent("com.xiehou.game_system_message");
							it.putExtra("notificationEntity", notificationIQ);
							sendAppBroadcast(it);
							sendToserver(notificationIQ);
							sendNotification(notificationIQ, type);
						}else if(type.equals("82")){
							// PK 提醒存进 PKMessageActivity 读的表，未读数加一，PK 页刷新角标
							new PkMessageDb(XiehouApplication.getInstance().getDatabase()).insert(notificationIQ.getM_id(),
									notificationIQ.getBody(), notificationIQ.getSendTime());
							userconfigShareprefence.setIntConfig("pk_message_unread_count", userconfigShareprefence.getIntConfig("pk_message_unread_count", 0)+1);
							context.sendBroadcast(new Intent("com.xiehou.action.me.change_data.pk.action"));
							sendToserver(notificationIQ);
						}else if(MessageTipUtil.isTalkMessage(type)){
							// Talk messages are stored with my_read set to 1 and are counted in
							// talk_message_unread_count.
							notificationIQ.setMy_read(1);
							messageDao.insertMessage(notificationIQ, false);
							userconfigShareprefence.setIntConfig("talk_message_unread_count", userconfigShareprefence.getIntConfig("talk_message_unread_count", 0)+1);
							sendNotification(notificationIQ, type);
							Intent it = new Intent("com.xiehou.action.me.change_data.topic_diamic");
							context.sendBroadcast(it);
							sendToserver(notificationIQ);
						} else if (type.equals("18")) {
							// For type 18, the pending message is removed from the application's
							// list and broadcast with state "3". Nothing is stored or reported
							// back.
							XiehouApplication.getInstance().removeIq(notificationIQ);
							Intent intent = new Intent("cn.elderen.client.NUM_FORBID");
							notificationIQ.setState("3");
							intent.putExtra("notificationEntity", notificationIQ);
							sendAppBroadcast(intent);
						} else if(type.equals("19")) {
							// Type 19 needs a body, which is shown as a toast. The state is then
							// set to "3" in both stores before the state broadcast.
							if (Commtool.stringValid(notificationIQ.getBody())) {
								XiehouApplication.getInstance().removeIq(notificationIQ);
								notificationIQ.setState("3");
								XiehouApplication.getInstance().showToast(notificationIQ.getBody());
								messageDao.UpdateMessageState(notificationIQ.getState(), notificationIQ.getId(), notificationIQ.getM_id());
								remotoMessageDao.UpdateMessageState(notificationIQ.getState(), notificationIQ.getId(), notificationIQ.getM_id());
								Intent chat = new Intent("cn.elderen.client.NOTIFICATION_STATE");
								chat.putExtra("state", notificationIQ);
								sendAppBroadcast(chat);
							}
						} else {
							
							// Types 6 and 55 first add one to the new-fans counter and then still
							// go through the checks below, so a 6 can also be stored as a chat
							// message.
							if(notificationIQ.getMsgType().equals("6")||notificationIQ.getMsgType().equals("55")){
									userconfigShareprefence.setIntConfig("new_fans_count", userconfigShareprefence.getIntConfig("new_fans_count", 0)+1);
									Intent itIntent = new Intent("com.xiehou.action.friendlist.addconcerns");
									context.sendBroadcast(itIntent);
								}
							if(type.equals("35")){
								String state = notificationIQ.getState();
								// Only states 0 and 2 are applied. Any other state of type 35 is
								// ignored without a report-back.
								if(Commtool.isNumeric(state)&&(state.equals("0")||state.equals("2"))){
									messageDao.UpdateMessageState(notificationIQ.getState(), notificationIQ.getId(),notificationIQ.getM_id());
									remotoMessageDao.UpdateMessageState(notificationIQ.getState(), notificationIQ.getId(),notificationIQ.getM_id());
									Intent chat = new Intent("cn.elderen.client.NOTIFICATION_STATE");
									chat.putExtra("state", notificationIQ);
									sendAppBroadcast(chat);
									XiehouApplication.getInstance().removeIq(notificationIQ);
								}
							}else if(MessageTipUtil.isMytype(type)){
								
								// Type 30 increments its counter, changes the level when the body
								// is numeric and stores the message with the plain flag. It raises
								// no system notification here.
								if(type.equals("30")){
									sendToserver(notificationIQ);
									userconfigShareprefence.setIntConfig("master_message_count", userconfigShareprefence.getIntConfig("master_message_count", 0)+1);
									Intent itIntent = new Intent("com.xiehou.action.lianai_me_unread");
									itIntent.putExtra("type", 0);
									context.sendBroadcast(itIntent);
									if(Commtool.isNumeric(notificationIQ.getBody())){
										changeMasterLevel(notificationIQ.getBody(),notificationIQ.getFromUid());
									}
									messageDao.insertMessage(notificationIQ, false);
								}else{
									// For type 31 the body is compared with equals directly, so a
									// null body throws. Body "14" ends handling after the
									// bless-counter update with only a report-back, so it is
									// neither stored nor shown.
									if(notificationIQ.getMsgType().equals("31")){
										changeMarryLevel(notificationIQ.getBody(),notificationIQ.getFromUid());
										if(notificationIQ.getBody().equals("14")){
											sendToserver(notificationIQ);
											return;
										}
									}
									// Types 4 and 54 are stored with hasPlay set to 1.
									if(type.equals("4")||type.equals("54")){
										notificationIQ.setHasPlay(1);
									}
									// Type 6 is stored as type "1" and switched back to "6" before
									// it reaches the chat screen or the notification. In between,
									// only the local type variable still says 6.
									if(type.equals("6")){
										notificationIQ.setMsgType("1");
									}
									if(!type.equals("30")){
										remotoMessageDao.checkInsertOrUpdate(notificationIQ);
									}
									// This is computed once and reused, because the IQ's sender
									// fields change below before insertMessage and chatTypeDao see
									// it.
									boolean ischatType = MessageTipUtil.isChatType(notificationIQ);
									if(notificationIQ.getMsgType().equals("50")){
										boolean self  = false;
										try {
											JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
											self = jsonObject.optString("fromUid", "").equals(SharedPreEditor.getUserInfo(context, "Uid"));
										} catch (Exception e) {
										}
										
										// When the current user is the fromUid inside the body,
										// the row is stored as sent by this user (direction 1) to
										// the IQ's sender, using the own uid, name and head.
										// Sender uid and name are restored afterwards, but toUid
										// and head keep the swapped values.
										if(self){
											notificationIQ.setDection(1);
											String fromUid =notificationIQ.getFromUid();
											String fromName = notificationIQ.getFromUsername();
											notificationIQ.setFromUid(SharedPreEditor.getUserInfo(context, "Uid"));
											notificationIQ.setFromUsername(SharedPreEditor.getUserInfo(context, "username"));
											notificationIQ.setToUid(fromUid);
											notificationIQ.setHead(SharedPreEditor.getUserInfo(context, "Head"));
											messageDao.insertMessage(notificationIQ, ischatType);
											notificationIQ.setFromUid(fromUid);
											notificationIQ.setFromUsername(fromName);
										}else{
											messageDao.insertMessage(notificationIQ, ischatType);
										}
									}else{
										messageDao.insertMessage(notificationIQ, ischatType);
									}
									
									if(ischatType){
										chatTypeDao.receiveInsertOrUpdate(notificationIQ);
									}
									// With a chat screen open and a chat-capable type, the message
									// is only broadcast to that screen; type 50 never takes this
									// path. Every other case updates the list and raises a system
									// notification.
									if (XiehouApplication.getInstance().isChat && isValid(notificationIQ) && !notificationIQ.getMsgType().equals("50") ) {
										if(type.equals("6")&&notificationIQ.getMsgType().equals("1")){
											notificationIQ.setMsgType("6");
										}
										Intent intent = new Intent("cn.elderen.client.NOTIFICATION_CHAT");
										intent.putExtra("notificationEntity", notificationIQ);
										sendAppBroadcast(intent);
									} else {
										Intent intent = new Intent("cn.elderen.client.NOTIFICATION_MSG");
										intent.putExtra("notificationEntity", notificationIQ);
										sendAppBroadcast(intent);
										// The list broadcast has already gone out with type "1".
										// Restoring "6" here means msgType is no longer "1" inside
										// sendNotification, so notificationIQType(6) gives the
										// name followed by 关注了你.
										if(type.equals("6")&&notificationIQ.getMsgType().equals("1")){
											notificationIQ.setMsgType("6");
										}
										sendNotification(notificationIQ, type);
									}
								}
							} else {
								// Numeric types that no branch or category claims are only
								// reported back.
								sendToserver(notificationIQ);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * The default tap target: MainActivity with order set to "skip".
	 */
	private Intent getMainIntent() {
		Intent it = new Intent(context, MainActivity.class);
		it.putExtra("order", "skip");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return it;
	}

	/**
	 * Maps a numeric type to what a tapped notification opens: 41 opens the tree screen, 33 and 34
	 * the guess screen with type 1, 30 the master messages, 67 to 71 the talk screen with info 2,
	 * and everything else the main screen.
	 */
	private Intent buildIntent(int type,NotificationIQ notificationIQ) {
		Intent it;
		if (type == 41) {
			it = new Intent(context, LoadingTreeActivity.class);
			it.putExtra("type", 1);
		} else if (type == 33 || type == 34) {
			it = new Intent(context, GuessMainActivity.class);
			it.putExtra("type", 1);
		} else  if (type == 30){
			it = new Intent(context, MasterMsgActivity.class);
		} else if(type == 9){
			try {
				JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
				// Type 9 opens the live screen only when the body has target 81 and a positive id.
				// Otherwise, or when the body is not JSON, it falls back to the main screen. For
				// example, {"target":81,"id":5} opens EnterLiveActivity with a LiveInfo whose id
				// is 5.
				if(jsonObject.optInt("target", 0) == 81 && jsonObject.optInt("id", 0) > 0) {
					LiveInfo liveInfo = new LiveInfo();
					liveInfo.setId(jsonObject.optInt("id", 0));
					it = new Intent(context,EnterLiveActivity.class);
					it.putExtra("liveInfo", liveInfo);
					return it;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			it = getMainIntent();
		} else if(type == 71 || type == 67 || type == 68 || type == 69 || type == 70) {
			it = new Intent(context, TalkMainActivity.class);
			it.putExtra("info", 2);
		} else {
			it = getMainIntent();	
		}
		return it;
	}

	
	/**
	 * type must be a numeric string, because it is parsed for the tap target and, for most types,
	 * as the notification id. The report-back happens first, even when notifications are turned
	 * off.
	 */
	public void sendNotification(NotificationIQ notificationIQ, String type) {
		sendToserver(notificationIQ);
		if (isNotificationEnabled(type)) {
			Intent intent = buildIntent(Integer.valueOf(type),notificationIQ);
			// PendingIntents with request code 0 that resolve to the same target activity are one
			// PendingIntent to the system. FLAG_UPDATE_CURRENT therefore replaces the extras of
			// any such notification still shown with these.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			StringBuilder title = new StringBuilder();
			title.append("恋恋有新消息");
			StringBuilder msg = new StringBuilder();
			// Plain chat type "1" shows name:body. Type 50 depends on whether the current user is
			// the fromUid in the body, with a generic text if the body does not parse. Everything
			// else comes from notificationIQType using the passed type, which can differ from
			// getMsgType.
			if(notificationIQ.getMsgType().equals("1")){
				msg.append(Commtool.stringValid(notificationIQ.getFromUsername())?notificationIQ.getFromUsername():"");
				msg.append(":");
				msg.append(notificationIQ.getBody());
			}else if(notificationIQ.getMsgType().equals("50")){
				try {
					JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
					boolean self = jsonObject.optString("fromUid", "").equals(SharedPreEditor.getUserInfo(context, "Uid"));
					if(self){
						msg.append("你的抛出的绣球已找到有缘人");
					}else{
						msg.append("你接到一个绣球");
					}
				} catch (Exception e) {
					msg.append("绣球消息");
				}
			}else{
				msg.append(notificationIQType(notificationIQ, type));
			}
			Notification notification = new Notification();
			notification.icon = getNotificationIcon();
			// Lights are always set. Sound and vibration are added only when the silent-hours
			// checks allow them.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131099659");
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, title.toString(), msg.toString(), contentIntent);
			// For chat-capable types the notification id is the sender uid, so a newer message
			// from the same sender replaces the older entry, and fromUid must parse as an int.
			// Talk messages all share id 68. Any other type uses its type number, so only the
			// latest of each type stays shown.
			if(isValid(notificationIQ)){
				notificationManager.notify(Integer.parseInt(notificationIQ.getFromUid()),notification);
			}else{
				if(MessageTipUtil.isTalkMessage(type)){
					notificationManager.notify(68, notification);
				}else{
					notificationManager.notify(Integer.parseInt(type), notification);
				}
			}
			
		}
	}
	
	/**
	 * Whether group notifications appear is decided by isNotificationEnabled("38"), which only
	 * checks the master remind switch. The title is the group name, or the default title when the
	 * name is null.
	 */
	public void sendChatGroupNotification(ChatGroupMessageInfo chatGroupMessageInfo){
		if (isNotificationEnabled("38")) {
			Intent intent = getMainIntent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			StringBuilder title = new StringBuilder();
			title.append(chatGroupMessageInfo.getChatGroupName()==null?"恋恋有新消息":chatGroupMessageInfo.getChatGroupName());
			Notification notification = new Notification();
			notification.icon = getNotificationIcon();//在这里修改可以改变图标
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131099659");
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, title.toString(), MessageTipUtil.getChatGroupMessageNoticeTip(chatGroupMessageInfo), contentIntent);
			// The id is the group id, so each group keeps one entry that newer messages replace. A
			// non-numeric id falls back to 38, which all such groups share.
			int tag = 38;
			try {
				tag = Integer.parseInt(chatGroupMessageInfo.getChatGroupId());
			} catch (Exception e) {
			}
			notificationManager.notify(tag, notification);
		}
	}
	
	/**
	 * Lists the chat-capable types. The result decides both whether an open chat screen gets the
	 * message directly and whether the notification id is the sender uid.
	 */
	private boolean isValid(NotificationIQ notificationIQ){
		String type = notificationIQ.getMsgType();
		return Commtool.isNumeric(type)&&(type.equals("1")||type.equals("2")||type.equals("3")||type.equals("4")||type.equals("5")||type.equals("6")||type.equals("7")||type.equals("8")||type.equals("9")||type.equals("16")||type.equals("28")||type.equals("51")||type.equals("52")||type.equals("53")||type.equals("54")||type.equals("55")||type.equals("33")||type.equals("34")||type.equals("80")||type.equals("50"));
	}

	/**
	 * name is empty when the sender name is missing, so type 2 from an unnamed sender reads :[图片].
	 * type must be numeric, and any type not listed gets the name plus a generic text.
	 */
	private String notificationIQType(NotificationIQ notificationIQ, String type){
		String msg = "";
		int key = Integer.parseInt(type);
		String name  = Commtool.stringValid(notificationIQ.getFromUsername())?notificationIQ.getFromUsername():"";
		switch (key) {
		case 2:
			msg = name+":"+"[图片]";
			break;
		case 3:
			msg = name+":"+"[位置]";
			break;
		case 4:
			msg = name+":"+"[语音]";
			break;
		case 5:
			msg = name+MessageTipUtil.getChatStateInfo(notificationIQ.getBody());
			break;
		case 6:
			msg = name+"关注了你";
			break;
		case 7:
			msg = "你收到一条真心话消息";
			break;
		case 8:
			msg = name+(notificationIQ.getBody()==null?"":notificationIQ.getBody());
			break;
		case 9:
			msg = getLiveSystemMessage(notificationIQ.getBody());
			break;
		case 16:
			msg = name+":"+"[礼物]";
			break;
		case 27:
			msg = MessageTipUtil.getSquareMessageTip(name, notificationIQ.getBody());
			break;
		case 28:
			msg = name+":"+"[道具]";
			break;	
		case 30:
			msg = MessageTipUtil.getMasterTest(notificationIQ.getFromUsername(), notificationIQ.getBody());
			break;
		case 31:
			msg = MessageTipUtil.getMarryTest(notificationIQ.getFromUsername(), notificationIQ.getBody());
			break;
		case 33:
			msg = MessageTipUtil.getMoraTip(notificationIQ.getFromUsername(), notificationIQ.getBody());
			break;
		case 34:
			msg = MessageTipUtil.getMoraTip(notificationIQ.getFromUsername(), notificationIQ.getBody());
			break;
		case 41:
			msg = "收到爱情树消息";
			break;
		case 43:
			msg = "好友的生日即将来到，送个祝福吧";
			break;
		case 51:
			msg = "你有一个新招呼";
			break;
		case 52:
			msg = "你有一个新招呼";
			break;
		case 53:
			msg = "你有一个新招呼";
			break;
		case 54:
			msg = "你有一个新招呼";
			break;
		case 55:
			msg = "你有一个新招呼";
			break;
		case 56:
			msg = "你有一个新招呼";
			break;
		case 67:
			msg = "你有一条新的恋恋说评论";
			break;
		case 70:
			msg = "有人喜欢了你的恋恋说";
			break;
		case 71:
			msg = "有人回复了你的恋恋说评论";
			break;
		case 73:
			msg = MessageTipUtil.getLianLianTip(notificationIQ.getBody(), name);
			break;
		case 74:
			msg = MessageTipUtil.getLoveloveTip(notificationIQ.getBody());
			break;
		case 75:
			msg = "你有一个新招呼";
			break;
		case 76:
			msg = "欢迎你查看我的恋恋看";
			break;
		case 77:
			msg = "有人打赏了你的恋恋说";
			break;
		case 80:
			msg = name+":" + MessageTipUtil.getGameTip(notificationIQ.getBody());
			break;
		case 81:
			msg = "你有一条新的游戏消息";
			break;
			
		default:
			msg = name + "给你发消息";
			break;
		}
		return msg;
	}

	/**
	 * Uses the body's content only when target is 81 and content is non-empty. Otherwise,
	 * including when the body is not JSON, the generic text stays.
	 */
	private String getLiveSystemMessage(String body){
		String msg = "你有一条新通知";
		try {
			JSONObject jsonObject = new JSONObject(body);
			if(jsonObject.optInt("target", 0) == 81 && Commtool.stringValid(jsonObject.optString("content",""))) {
				msg = jsonObject.optString("content","");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * Returns the icon resource id stored under NOTIFICATION_ICON, or 0 when it was never set.
	 */
	private int getNotificationIcon() {
		return sharedPrefs.getInt("NOTIFICATION_ICON",0);
	}

	/**
	 * With master remind off, every type is disabled. With it on, greet types 51 to 54, talk types
	 * 67 to 69 and 71, master 30 and marry 31 each follow their own switch, and every other type
	 * is enabled. For example, with the talk switch off, type 70 is still enabled.
	 */
	private boolean isNotificationEnabled(String type) {
		boolean enabled = true;
		remind = settingPrefs.getBoolean("remind", true);
		if (remind) {
			if (type.equals("51") || type.equals("52") || type.equals("53") || type.equals("54") ) {
				enabled = settingPrefs.getBoolean("greet_message_remind", true);
			}else if(type.equals("68") || type.equals("71") || type.equals("69")|| type.equals("67")){
				enabled = settingPrefs.getBoolean("talk_message_remind", true);
			}else if (type.equals("30")) {
				enabled = settingPrefs.getBoolean("master_message_remind", true);
			}else if (type.equals("31")) {
				enabled = settingPrefs.getBoolean("marry_message_remind", true);
			}			
		} else {
			enabled = false;
		}
		return enabled;
	}

	/**
	 * Sound follows the voice setting, except that it is off during silent hours, which run from
	 * start_time up to but not including end_time. For start 23 and end 6: at 2 o'clock 23>2 holds
	 * but 6<=2 fails, so there is no sound; at 10 both hold, so voice decides. When start equals
	 * end, neither branch can pass, so silent mode mutes sound all day. Both hours must be numeric
	 * strings.
	 */
	private boolean isNotificationSoundEnabled() {
		boolean remind = false;
		if (settingPrefs.getBoolean("silent", false)) {
			String start_time = settingPrefs.getString("start_time", "23");
			String end_time = settingPrefs.getString("end_time", "6");
			if (Integer.valueOf(start_time) < Integer.valueOf(end_time)) {
				if (Integer.valueOf(start_time) >Commtool.getCurrentHour() || Integer.valueOf(end_time) <= Commtool.getCurrentHour()) {
					remind = settingPrefs.getBoolean("voice", true);
				}
			} else {
				if (Integer.valueOf(start_time) >Commtool.getCurrentHour() && Integer.valueOf(end_time) <= Commtool.getCurrentHour()) {
					remind = settingPrefs.getBoolean("voice", true);
				}
			}
		} else {
			remind = settingPrefs.getBoolean("voice", true);
		}
		return remind;

	}

	/**
	 * Applies the same silent-hours rule as the sound check, to the vibrate setting instead.
	 */
	private boolean isNotificationVibrateEnabled() {
		boolean remind = false;
		if (settingPrefs.getBoolean("silent", false)) {
			String start_time = settingPrefs.getString("start_time", "23");
			String end_time = settingPrefs.getString("end_time", "6");
			if (Integer.valueOf(start_time) < Integer.valueOf(end_time)) {
				if (Integer.valueOf(start_time) > Commtool.getCurrentHour()|| Integer.valueOf(end_time) <= Commtool.getCurrentHour()) {
					remind = settingPrefs.getBoolean("vibrate", true);
				}
			} else {
				if (Integer.valueOf(start_time) >Commtool.getCurrentHour() && Integer.valueOf(end_time) <= Commtool.getCurrentHour()) {
					remind = settingPrefs.getBoolean("vibrate", true);
				}
			}

		} else {
			remind = settingPrefs.getBoolean("vibrate", true);
		}
		return remind;

	}

	/**
	 * 修改师徒等级
	 * @param data
	 */
	private void changeMasterLevel(String data,String fromUid){
		// teacherLevel defaults to -1. Code 3 sets the level to 0 and stores the sender as
		// teacherUid when the level is 0 or lower, with no broadcast. Code 7 resets a level of 0
		// to -1 with teacherUid "0". Code 13 raises any level below 1 to 1. In any other state
		// these codes change nothing.
		if(data.equals("3")&&userconfigShareprefence.getIntValue("teacherLevel", -1)<=0){
			userconfigShareprefence.setValue_int("teacherLevel",0 );
			if(Commtool.isNumeric(fromUid)){
				userconfigShareprefence.setConfig("teacherUid", fromUid);
			}
			
		}else if(data.equals("7")&&userconfigShareprefence.getIntValue("teacherLevel", -1)==0){
			userconfigShareprefence.setValue_int("teacherLevel",-1 );
			userconfigShareprefence.setConfig("teacherUid","0" );
			Intent intent = new Intent("com.xiehou.master.data_change");
			context.sendBroadcast(intent);
		}else if(data.equals("13")&&userconfigShareprefence.getIntValue("teacherLevel", -1)<1){
			userconfigShareprefence.setValue_int("teacherLevel",1 );
			Intent intent = new Intent("com.xiehou.master.data_change");
			context.sendBroadcast(intent);
			
		}
	}
	
	/**
	 * 修改夫妻等级
	 * @param data
	 */
	private void changeMarryLevel(String data,String fromUid){
		// Non-numeric bodies are ignored, and marryLevel defaults to -1. Code 2 moves a negative
		// level to 0 with the sender as marryUid. Code 17 moves 0 to 1 and also sends get_married.
		// Codes 5 and 7 drop 0 back to -1, and 9 and 11 drop a positive level to -1. Code 14
		// counts a bless, and 27 only broadcasts. For example, level 0 with code 17 gives level 1,
		// the sender as marryUid and two broadcasts.
		if(Commtool.isNumeric(data)){
			int type = Integer.valueOf(data);
			if(type == 27){
				Intent itIntent = new Intent("com.xiehou.marry.wedding_begin");
				context.sendBroadcast(itIntent);
			}else if(type == 5||type==7){
				if(userconfigShareprefence.getIntValue("marryLevel", -1)==0){
					userconfigShareprefence.setValue_int("marryLevel",-1 );
					userconfigShareprefence.setConfig("marryUid","" );
					Intent itIntent = new Intent("com.xiehou.marry.data_change");
					context.sendBroadcast(itIntent);
				}
			}else if(type == 9||type == 11){
				if(userconfigShareprefence.getIntValue("marryLevel", -1)>0){
					userconfigShareprefence.setValue_int("marryLevel",-1 );
					userconfigShareprefence.setConfig("marryUid","" );
					Intent itIntent = new Intent("com.xiehou.marry.data_change");
					context.sendBroadcast(itIntent);
				}
			}else if(type ==14){
				userconfigShareprefence.setBooleanConfig("bless_new", true);
				userconfigShareprefence.setIntConfig("bless_count", userconfigShareprefence.getIntConfig("bless_count", 0)+1);
				Intent it = new Intent("com.xiehou.marry.bless_count");
				context.sendBroadcast(it);
			}else if(type == 2){
				if(userconfigShareprefence.getIntValue("marryLevel", -1)<0){
					userconfigShareprefence.setValue_int("marryLevel",0 );
					userconfigShareprefence.setConfig("marryUid",fromUid );
					Intent itIntent = new Intent("com.xiehou.marry.data_change");
					context.sendBroadcast(itIntent);
				}
			}else if(type == 17){
				if(userconfigShareprefence.getIntValue("marryLevel", -1)==0){
					userconfigShareprefence.setValue_int("marryLevel",1 );
					userconfigShareprefence.setConfig("marryUid",fromUid );
					Intent itIntent = new Intent("com.xiehou.marry.data_change");
					context.sendBroadcast(itIntent);
					Intent it = new Intent("com.xiehou.marry.get_married");
					context.sendBroadcast(it);
				}
			}
		}
	}
	
}
