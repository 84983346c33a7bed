package cn.elderen.client.live;

import org.json.JSONObject;

import cn.elderen.client.BaseNotificationIQ;

/**
 * 直播推送消息: the notification IQ of the live connection, read back by
 * NotificationIQProviderLive (type and state are numbers here).
 */
public class NotificationIQLive extends BaseNotificationIQ {

	private static final long serialVersionUID = 1L;

	public static final String NAMESPACE = "androidpn:iq:notification:live";

	private int msgType;
	private int state;
	/** 警戒消息内容 (parseCommMessage) */
	private String content;

	public NotificationIQLive() {
		super(NAMESPACE);
	}

	@Override
	protected String getTypeText() {
		return String.valueOf(msgType);
	}

	@Override
	protected void appendFields(StringBuilder buf) {
		append(buf, "mobileId", getM_id());
		append(buf, "state", String.valueOf(state));
		append(buf, "server", getServer());
	}

	/**
	 * 解析警戒消息: the body is JSON whose "content" is the warning text; a body that is not JSON
	 * is the text itself.
	 */
	public void parseCommMessage(String body) {
		try {
			content = new JSONObject(body).optString("content", body);
		} catch (Exception e) {
			content = body;
		}
	}

	public String getContent() { return content; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
}
