/*
 * Applies the answers to chat room requests, and the page's own timed and UI messages, to
 * ChatRoomMainActivity on the main thread. It reads and writes the activity's public state
 * directly: isLoading, seatList, friendList, chatList, contactMap, uploadPosition and the views. A
 * failure check runs before the switch. Room answers go through loadRoom, which builds seats and
 * messages with parseMessage; parseMessage is public so pushed room messages are read the same
 * way.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.model.ChatMessage;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserProfile;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.elderen.client.NotificationService;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatBaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.LocalCache;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.ScrollChatroomGiftVeiw;

/**
 * 聊吧页的主线程处理。请求的回答（what 为请求码，obj 为回答；arg2 为 -1 时 obj 是失败原因）：
 * 5510/5511/5512 聊吧的麦序、在场的人和消息，5513 换到的聊吧，5518 费用设置，5519 某人的资料，
 * 5224 礼物面板，5225 送礼，5520/5521 发出机会，5523 离开。页面自己的消息：1 打开表情面板，2 打开更多格子，
 * 3 收起进入提示，4 倒计时，5 离开提示，6 弹出输入法，13 语音传完后发出，302 接着播放下一条未听的语音，
 * 100000 语音上传进度。
 */
public class ChatRoomHandler extends Handler {

	/**
	 * Kept for the handler's lifetime; every branch reaches the page's fields through it rather
	 * than through callbacks.
	 */
	private ChatRoomMainActivity activity;

	public ChatRoomHandler(ChatRoomMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops messages that arrive after the page began finishing, so no view of a closing page
		// is touched.
		if (activity.isFinishing()) {
			return;
		}
		// Any request answer with arg2 == -1 ends loading and shows obj as the reason. Message 4
		// is excluded, so a countdown tick is never taken for a failure whatever its arg2 holds.
		if (msg.arg2 == -1 && msg.what != 4) {
			activity.isLoading = false;
			activity.dismissLoadingDialog();
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			return;
		}
		switch (msg.what) {
		case 5510:
		case 5511:
		case 5512:
			activity.isLoading = false;
			activity.dismissLoadingDialog();
			// Only 5510 and 5511 load the "messages" array; 5512 passes false, so for it only
			// seats and users are refreshed.
			loadRoom(String.valueOf(msg.obj), msg.what != 5512);
			break;
		case 5513:
			activity.dismissLoadingDialog();
			// roomIdOf gives null for unparsable JSON or a missing key; then nothing happens and
			// the current room stays open.
			String roomId = roomIdOf(msg.obj);
			if (StringUtils.hasValue(roomId)) {
				// Opens the new room's page with isbegin set, then finishes this one so the old
				// room's page does not stay under it.
				Intent intent = new Intent(activity, ChatRoomMainActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("isbegin", true);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case 5518:
			// The cost answer is cached raw and the request time is stored in prefs under
			// chatroom_cost_request.
			LocalCache.write("chatroom_cost_data", String.valueOf(msg.obj), activity);
			activity.prefs.putString("chatroom_cost_request", StringUtils.getNowTime());
			break;
		case 5519:
			activity.isLoading = false;
			activity.dismissLoadingDialog();
			// The clicked message travels in the Bundle under KEY_ARG2; without it the fetched
			// profile is dropped.
			ChatMessage clicked = (ChatMessage) msg.getData().getSerializable(ChatBaseActivity.KEY_ARG2);
			if (clicked != null) {
				UserProfile user = new Gson().fromJson(String.valueOf(msg.obj), UserProfile.class);
				// The uid comes from the clicked message and overrides any uid in the JSON, so the
				// contactMap key and the profile's uid always match.
				user.setUid(clicked.getUid());
				activity.contactMap.put(clicked.getUid(), user);
				// Runs after the put, so the map already holds the fresh profile when the click is
				// handled.
				activity.onUserClick(clicked);
			}
			break;
		case 5224:
			activity.isLoading = false;
			activity.dismissLoadingDialog();
			ScrollChatroomGiftVeiw giftView = (ScrollChatroomGiftVeiw) activity.findViewById(R.id.chatroom_gift_view);
			// Arrays.asList is fixed-size; copying into an ArrayList gives the gift view a list it
			// can change.
			giftView.setGifts(new ArrayList(Arrays.asList(new Gson().fromJson(String.valueOf(msg.obj), GiftInfo[].class))));
			giftView.setOperationListener(activity);
			giftView.setVisibility(View.VISIBLE);
			break;
		case 5225:
		case 5520:
		case 5521:
			activity.dismissLoadingDialog();
			// A null obj from these three requests means plain success and shows the generic text.
			XiehouApplication.getInstance().showToast(msg.obj == null ? "操作成功" : String.valueOf(msg.obj));
			break;
		case 5523:
			activity.dismissProgressDialog();
			// The leave notice goes out before finish so the activity is still alive when it is
			// sent.
			activity.sendRoomNotice();
			activity.finish();
			break;
		case 1:
			activity.InitFace();
			break;
		case 2:
			activity.img_chat_more.setVisibility(View.GONE);
			activity.img_chat_hide.setVisibility(View.VISIBLE);
			activity.face_operation_rl.setVisibility(View.VISIBLE);
			activity.operation_gridview.setVisibility(View.VISIBLE);
			break;
		case 3:
			activity.enterLayout.setVisibility(View.GONE);
			break;
		case 4:
			// arg1 is the count still left: arg1 = 3 shows 2, arg1 = 2 shows 1, and at 1 or below
			// the mask is hidden.
			if (msg.arg1 > 1) {
				activity.showMaskCountdown(msg.arg1 - 1);
			} else {
				activity.maskView.setVisibility(View.GONE);
			}
			break;
		case 5:
			// String.valueOf turns a missing KEY_ARG1 text into the word "null" rather than
			// failing.
			XiehouApplication.getInstance().showToast(String.valueOf(msg.getData().getString(ChatBaseActivity.KEY_ARG1)));
			activity.finish();
			break;
		case 6:
			StringUtils.showKeyboard(activity, activity.inputText);
			break;
		case 13:
			// uploadPosition indexes chatList; the range check skips a stale index left by a list
			// that changed meanwhile.
			int position = activity.uploadPosition;
			if (position >= 0 && position < activity.chatList.size()) {
				ChatMessage voice = (ChatMessage) activity.chatList.get(position);
				if (activity.isNetworkReady()) {
					// State 1 is set while the message is handed to NotificationService; without
					// network it gets 3, the same state VoiceUploadListener sets on a failed
					// upload.
					voice.setSendState(1);
					NotificationService.getInstance().sendChatRoomMessage(voice);
				} else {
					voice.setSendState(3);
				}
				activity.chatAdapter.notifyDataSetChanged();
			}
			break;
		case 302:
			// Scans forward from the item after the one last played. For example with position 4,
			// items 5, 6 and on are checked; the first type-3 item still flagged unread is marked
			// read and played, then the loop stops. If none matches, playback simply ends.
			for (int i = activity.voiceManager.getPosition() + 1; i < activity.chatList.size(); i++) {
				ChatMessage next = (ChatMessage) activity.chatList.get(i);
				if (next.getType() == 3 && next.getUnreadFlag() == 1) {
					next.setUnreadFlag(0);
					activity.onPlayVoice(i);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null on any parse error or when roomId is absent, never throwing.
	 */
	private static String roomIdOf(Object result) {
		try {
			return new JSONObject(String.valueOf(result)).optString("roomId", null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 回答：{"roomId":..., "seats":[6 个座位 {uid(空座 "0"，锁住 "-1"), nickname, avatar, hostFlag, roleType, vipInfo}],
	 * "users":[{uid, nickname}], "messages":[{uid, nickname, avatar, content, type, serverId, time}]}
	 */
	private void loadRoom(String result, boolean withMessages) {
		// Invalid JSON is ignored silently and no list changes. Each of the three arrays is
		// optional; a missing one leaves its list as it was.
		JSONObject room;
		try {
			room = new JSONObject(result);
		} catch (Exception e) {
			return;
		}
		JSONArray seats = room.optJSONArray("seats");
		if (seats != null) {
			// Seats are replaced wholesale on every answer that carries them, then the seat views
			// are redrawn.
			activity.seatList.clear();
			for (int i = 0; i < seats.length(); i++) {
				activity.seatList.add(parseMessage(seats.optJSONObject(i), activity.roomId));
			}
			activity.updateSeats();
		}
		JSONArray users = room.optJSONArray("users");
		if (users != null) {
			// Only uid is read from each user entry; friendList is rebuilt, and contactMap gets a
			// bare profile under that uid, replacing whatever was stored there.
			activity.friendList.clear();
			for (int i = 0; i < users.length(); i++) {
				UserProfile user = new UserProfile();
				user.setUid(users.optJSONObject(i).optString("uid"));
				activity.friendList.add(user);
				activity.contactMap.put(user.getUid(), user);
			}
		}
		JSONArray messages = room.optJSONArray("messages");
		if (withMessages && messages != null) {
			// Messages are appended, not replaced, so a later answer adds to what is already in
			// chatList.
			for (int i = 0; i < messages.length(); i++) {
				activity.chatList.add(parseMessage(messages.optJSONObject(i), activity.roomId));
			}
			// The adapter gets the same list object again before the redraw.
			activity.chatAdapter.setData(activity.chatList);
			activity.chatAdapter.notifyDataSetChanged();
		}
	}

	/** 一条座位或消息；推送来的聊吧消息（Notifier，类型 10000 的 body）也这样读 */
	public static ChatMessage parseMessage(JSONObject json, String roomId) {
		// Missing fields get defaults: uid "0" (the empty-seat value), content null and type 1.
		// For type 3 the content is taken as the voice URL and voiceTime as its length. roomId
		// always comes from the caller, never from the JSON.
		ChatMessage message = new ChatMessage();
		message.setUid(json.optString("uid", "0"));
		message.setNickname(json.optString("nickname"));
		message.setAvatar(json.optString("avatar"));
		message.setHostFlag(json.optInt("hostFlag"));
		message.setRoleType(json.optInt("roleType"));
		message.setVipInfo(json.optString("vipInfo"));
		message.setContent(json.optString("content", null));
		message.setType(json.optInt("type", 1));
		if (message.getType() == 3) {
			message.setVoiceUrl(message.getContent());
			message.setVoiceSeconds(json.optString("voiceTime"));
		}
		message.setServerId(json.optInt("serverId"));
		message.setTime(json.optString("time"));
		message.setRoomId(roomId);
		return message;
	}
}
