package cn.elderen.client;

import android.content.Context;
import android.text.TextUtils;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.google.gson.Gson;

import org.jivesoftware.smack.XMPPConnection;

import java.util.UUID;

/**
 * 推送连接: the XMPP connection of NotificationService (BaseXmppManager with the push constants):
 * received IQs go to Notifier through ACTION_SHOW_NOTIFICATION; after each log-in it asks for
 * the offline messages. Messages to a user go to uid@SERVICE_NAME/RESOURCE.
 */
public class XmppManager extends BaseXmppManager {

	/** resource of every client connection */
	public static final String RESOURCE = "mei";

	private String chatType = "0";

	private String touid;

	// 消息回执 (sendToServer())
	private String id;
	private String state;
	private String type;
	private String fromuid;
	private String mobileId;

	public XmppManager(Context context) {
		super(context, LogUtil.makeLogTag(XmppManager.class), Constants.SHARED_PREFERENCE_NAME, Constants.DEFAULT_HOST,
				Constants.DEFAULT_PORT, RESOURCE, NotificationIQ.class, Constants.ACTION_SHOW_NOTIFICATION,
				Constants.ACTION_CONNECT_SUCCESS);
	}

	@Override
	protected void loggedIn() {
		getOffNotification("0");
	}

	@Override
	protected BaseNotificationIQ heartBeat() {
		NotificationIQ beat = new NotificationIQ();
		beat.setMsgType(IQType.TYPE_MESSAGE_HEART);
		return beat;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	/**
	 * Sends a chat message to its toUid, with the sender's name and head from the saved profile.
	 */
	public void send(NotificationIQ notificationIQ) {
		notificationIQ.setChatType(chatType);
		notificationIQ.setFromUsername(SharedPreEditor.getUserInfo(context, "username"));
		notificationIQ.setHead(SharedPreEditor.getUserInfo(context, "Head"));
		deliver(notificationIQ, notificationIQ.getToUid());
	}

	/**
	 * 消息回执: tells the sender fromUid that message id/mobileId reached state (1 received, 2 read).
	 */
	public void sendToServer(String id, String state, String type, String fromUid, String mobileId) {
		NotificationIQ receipt = new NotificationIQ();
		receipt.setId(id);
		receipt.setState(state);
		receipt.setMsgType(IQType.TYPE_MESSAGE_STATE);
		receipt.setM_id(mobileId);
		receipt.setFromUid(myUid());
		receipt.setToUid(fromUid);
		if (fromUid != null && !fromUid.equals(receipt.getFromUid())) {
			deliver(receipt, fromUid);
		}
	}

	public void sendToServer() {
		sendToServer(id, state, type, fromuid, mobileId);
	}

	/**
	 * 离线消息: asks the server for the messages kept for touid (state "0" first fetch, "1" next
	 * batch); a server that keeps them answers with type 36.
	 */
	public void getOffNotification(String state) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			NotificationIQ request = new NotificationIQ();
			request.setMsgType(IQType.TYPE_MESSAGE_OFFLINE);
			request.setState(state);
			request.setToUid(touid != null ? touid : myUid());
			request.setTo(conn.getServiceName());
			conn.sendPacket(request);
		}
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFromuid(String fromuid) {
		this.fromuid = fromuid;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	private void deliver(NotificationIQ iq, String uid) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated() && !TextUtils.isEmpty(uid)) {
			iq.setTo(uid + "@" + conn.getServiceName() + "/" + RESOURCE);
			conn.sendPacket(iq);
		}
	}

	/**
	 * A location message to its toUid, sent like any chat message; its lat/lon set on the IQ go as its body,
	 * "longit#latit", where NotificationIQProvider reads a location.
	 */
	public void sendLocationInfo(NotificationIQ notificationIQ) {
		notificationIQ.setBody(notificationIQ.getLongit() + "#" + notificationIQ.getLatit());
		send(notificationIQ);
	}
	/**
	 * A chat-group message (type 38): the message's fields as the JSON body that Notifier parses,
	 * sent to the server, which hands it on to the members of its chatGroupId.
	 */
	public void sendChatGroupMessage(ChatGroupMessageInfo chatGroupMessageInfo) {
		NotificationIQ iq = new NotificationIQ();
		iq.setM_id(chatGroupMessageInfo.getMobileId());
		iq.setToUid(chatGroupMessageInfo.getChatGroupId());
		iq.setBody(new Gson().toJson(chatGroupMessageInfo));
		deliverToServer(iq, IQType.TYPE_MESSAGE_CHATGROUP);
	}

	/**
	 * A message said in a channel (type 56), sent to the server for the channel's listeners; its mobile id is
	 * the line's randowId, which the server's state answer (57) names.
	 */
	public void sendChannelMessage(FriendDinamicInfo channelInfo) {
		NotificationIQ iq = new NotificationIQ();
		iq.setM_id(channelInfo.getRandowId());
		iq.setToUid(channelInfo.getChannelId());
		iq.setBody(new Gson().toJson(channelInfo));
		deliverToServer(iq, IQType.TYPE_MESSAGE_CHANNEL);
	}

	private void deliverToServer(NotificationIQ iq, String msgType) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			iq.setId(UUID.randomUUID().toString());
			iq.setMsgType(msgType);
			iq.setChatType(chatType);
			iq.setFromUid(myUid());
			iq.setTo(conn.getServiceName());
			conn.sendPacket(iq);
		}
	}
}
