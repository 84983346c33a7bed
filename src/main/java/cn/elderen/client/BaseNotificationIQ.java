/*
 * Holds the fields common to notification IQs and renders them as the notification child element.
 * getChildElementXML writes the shared fields in a fixed order, takes the type element from the
 * subclass's getTypeText and ends with whatever appendFields adds. Every value goes through
 * append, which drops nulls and escapes text. m_id and server are kept here but appear in the XML
 * only if a subclass appends them.
 */
package cn.elderen.client;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送消息的共同部分 of NotificationIQ (push) and live/NotificationIQLive (live rooms): the fields
 * both carry and their child element. Each copy gives its namespace, its type as text and its
 * further elements (appendFields), which follow body.
 */
public abstract class BaseNotificationIQ extends IQ implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "notification";

	private final String namespace;

	private String id;
	private String apiKey;
	private String fromUid;
	private String fromUsername;
	private String toUid;
	private String body;
	private String m_id;
	private String server;

	/**
	 * New instances default to SET, one of the two types that BaseXmppManager's packet listener
	 * passes on. The namespace becomes the element's xmlns and is also the key under which the
	 * service registers its provider.
	 */
	protected BaseNotificationIQ(String namespace) {
		this.namespace = namespace;
		setType(IQ.Type.SET);
	}

	/** 消息类型 as written in the type element (null: none) */
	protected abstract String getTypeText();

	/** the copy's elements after body */
	protected abstract void appendFields(StringBuilder buf);

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// The namespace is inserted unescaped, so NAMESPACE "androidpn:iq:notification" gives
		// <notification xmlns="androidpn:iq:notification">.
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(namespace).append("\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "from", fromUid);
		append(buf, "fromUserName", fromUsername);
		append(buf, "to", toUid);
		append(buf, "type", getTypeText());
		append(buf, "body", body);
		appendFields(buf);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/**
	 * A null value leaves the element out, while an empty string still gives an empty pair. Only
	 * the value is escaped, so a body of "a<b" becomes <body>a&lt;b</body>. Names must already be
	 * plain element names.
	 */
	protected static void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value)).append("</").append(name).append(">");
		}
	}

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
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getM_id() { return m_id; }
	public void setM_id(String m_id) { this.m_id = m_id; }
	public String getServer() { return server; }
	public void setServer(String server) { this.server = server; }
}
