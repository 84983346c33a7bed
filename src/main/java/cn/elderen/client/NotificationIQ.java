/*
 * Supplies the push-specific part of the shared notification element. msgType becomes the type
 * element, and appendFields writes its fields after body, several under other names: head as
 * image, dis as distance, m_id as mobileId, imageSmall as bodySmall, sound_time as voiceTime and
 * headDecoration as abox. Most int and double fields are never written to XML and live only on the
 * object. Two helpers turn a broadcast JSON body into the app's dynamic models, and each returns
 * an object even when parsing fails.
 */
package cn.elderen.client;

import org.json.JSONException;
import org.json.JSONObject;

import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.google.gson.Gson;

/**
 * 推送消息实体: the notification IQ of the push connection, also the message row of the chat
 * lists. Its child element is read back by NotificationIQProvider, element for element.
 * Serializable (BaseNotificationIQ) so that it travels in Intent extras ("notificationEntity").
 */
public class NotificationIQ extends BaseNotificationIQ {

	private static final long serialVersionUID = 1L;

	public static final String NAMESPACE = "androidpn:iq:notification";

	private String toUsername;
	private String msgType;
	private String sendTime;
	private String head;
	private String dis;
	private String state;
	private String msgList;
	private String stateList;
	private String imageSmall;
	private String image_large;
	private String sound;
	private String chatType;
	private int sound_time;
	private int soundDesc;
	private int msgModel;
	private int headDecoration;
	private int vipCode;
	private int isAuth;
	private int discoverTag;
	private int dection;
	private int unreadCount;
	private int playing;
	private int uploading;
	private int my_read;
	private int hasPlay;
	/**
	 * Coordinates of a location message. sendLocationInfo writes them into the body as text rather
	 * than as elements, so 116.4 and 39.9 give the body "116.4#39.9".
	 */
	private double longit;
	private double latit;

	/**
	 * Fixes the namespace to NAMESPACE, the one NotificationService registers
	 * NotificationIQProvider under, so sent and received elements match.
	 */
	public NotificationIQ() {
		super(NAMESPACE);
	}

	@Override
	protected String getTypeText() {
		// A null msgType leaves the type element out entirely.
		return msgType;
	}

	@Override
	protected void appendFields(StringBuilder buf) {
		append(buf, "sendTime", sendTime);
		append(buf, "image", head);
		append(buf, "distance", dis);
		// The base class's m_id is written under the name mobileId.
		append(buf, "mobileId", getM_id());
		append(buf, "state", state);
		append(buf, "msgList", msgList);
		append(buf, "server", getServer());
		append(buf, "stateList", stateList);
		append(buf, "bodySmall", imageSmall);
		append(buf, "chatType", chatType);
		// The int fields are always written, even when 0, because String.valueOf never yields
		// null. A message with no voice still carries <voiceTime>0</voiceTime>.
		append(buf, "voiceTime", String.valueOf(sound_time));
		append(buf, "msgModel", String.valueOf(msgModel));
		append(buf, "abox", String.valueOf(headDecoration));
		append(buf, "vipCode", String.valueOf(vipCode));
	}

	/**
	 * 广场广播: reads the broadcast that a square push (type 26) carries in its body.
	 */
	public FriendDinamicInfo unshelFriendDinamicInfo(String body) {
		FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
		try {
			// A body that is not valid JSON throws here. The exception is swallowed, so the caller
			// gets an empty FriendDinamicInfo rather than null.
			friendDinamicInfo.unmashalBroadcast(new JSONObject(body));
		} catch (JSONException e) {
		}
		return friendDinamicInfo;
	}

	/** 推送的广播，作广场标签页（SquareFragment）的 FriendDinamic；body 不是广播时为空的一条 */
	public FriendDinamic unshelFriendDinamic(String body) {
		FriendDinamic broadcast = null;
		try {
			// Both a parse failure and a null result from Gson end in a new empty FriendDinamic,
			// so callers never receive null.
			broadcast = new Gson().fromJson(body, FriendDinamic.class);
		} catch (Exception e) {
		}
		return broadcast != null ? broadcast : new FriendDinamic();
	}

	public String getToUsername() { return toUsername; }
	public void setToUsername(String toUsername) { this.toUsername = toUsername; }
	public String getMsgType() { return msgType; }
	public void setMsgType(String msgType) { this.msgType = msgType; }
	public String getSendTime() { return sendTime; }
	public void setSendTime(String sendTime) { this.sendTime = sendTime; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public String getDis() { return dis; }
	public void setDis(String dis) { this.dis = dis; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getMsgList() { return msgList; }
	public void setMsgList(String msgList) { this.msgList = msgList; }
	public String getStateList() { return stateList; }
	public void setStateList(String stateList) { this.stateList = stateList; }
	public String getImageSmall() { return imageSmall; }
	public void setImageSmall(String imageSmall) { this.imageSmall = imageSmall; }
	public String getImage_large() { return image_large; }
	public void setImage_large(String image_large) { this.image_large = image_large; }
	/** 图片地址 (the large picture of an image message) */
	public String getImage() { return image_large; }
	public String getSound() { return sound; }
	public void setSound(String sound) { this.sound = sound; }
	/**
	 * Package-private because XmppManager stamps its current chatType on each IQ it sends. Code
	 * outside this package cannot set it directly.
	 */
	void setChatType(String chatType) { this.chatType = chatType; }
	public int getSound_time() { return sound_time; }
	public void setSound_time(int sound_time) { this.sound_time = sound_time; }
	public int getSoundDesc() { return soundDesc; }
	public void setSoundDesc(int soundDesc) { this.soundDesc = soundDesc; }
	public int getMsgModel() { return msgModel; }
	public void setMsgModel(int msgModel) { this.msgModel = msgModel; }
	public int getHeadDecoration() { return headDecoration; }
	public void setHeadDecoration(int headDecoration) { this.headDecoration = headDecoration; }
	public int getVipCode() { return vipCode; }
	public void setVipCode(int vipCode) { this.vipCode = vipCode; }
	public int getIsAuth() { return isAuth; }
	public void setIsAuth(int isAuth) { this.isAuth = isAuth; }
	public int getDiscoverTag() { return discoverTag; }
	public void setDiscoverTag(int discoverTag) { this.discoverTag = discoverTag; }
	public int getDection() { return dection; }
	public void setDection(int dection) { this.dection = dection; }
	public int getUnreadCount() { return unreadCount; }
	public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
	public int getPlaying() { return playing; }
	public void setPlaying(int playing) { this.playing = playing; }
	public int getUploading() { return uploading; }
	public void setUploading(int uploading) { this.uploading = uploading; }
	public int getMy_read() { return my_read; }
	public void setMy_read(int my_read) { this.my_read = my_read; }
	public int getHasPlay() { return hasPlay; }
	public void setHasPlay(int hasPlay) { this.hasPlay = hasPlay; }
	public double getLongit() { return longit; }
	public void setLongit(double longit) { this.longit = longit; }
	public double getLatit() { return latit; }
	public void setLatit(double latit) { this.latit = latit; }
}
