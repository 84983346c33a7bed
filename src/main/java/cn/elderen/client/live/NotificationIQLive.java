package cn.elderen.client.live;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * 直播推送消息: the notification IQ of the live connection, read back by
 * NotificationIQProviderLive (type and state are numbers here).
 */
public class NotificationIQLive extends IQ implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "notification";

	public static final String NAMESPACE = "androidpn:iq:notification:live";

	private String id;
	private String apiKey;
	private String fromUid;
	private String fromUsername;
	private String toUid;
	private int msgType;
	private String body;
	private String m_id;
	private int state;
	private String server;
	/** 警戒消息内容 (parseCommMessage) */
	private String content;

	public NotificationIQLive() {
		setType(IQ.Type.SET);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "from", fromUid);
		append(buf, "fromUserName", fromUsername);
		append(buf, "to", toUid);
		append(buf, "type", String.valueOf(msgType));
		append(buf, "body", body);
		append(buf, "mobileId", m_id);
		append(buf, "state", String.valueOf(state));
		append(buf, "server", server);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	private static void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value)).append("</").append(name).append(">");
		}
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
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getApiKey() { return apiKey; }
	public void setApiKey(String apiKey) { this.apiKey = apiKey; }
	public String getFromUid() { return fromUid; }
	public void setFromUid(String fromUid) { this.fromUid = fromUid; }
	public String getFromUsername() { return fromUsername; }
	public void setFromUsername(String fromUsername) { this.fromUsername = fromUsername; }
	public String getToUid() { return toUid; }
	public void setToUid(String toUid) { this.toUid = toUid; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getM_id() { return m_id; }
	public void setM_id(String m_id) { this.m_id = m_id; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getServer() { return server; }
	public void setServer(String server) { this.server = server; }
}
