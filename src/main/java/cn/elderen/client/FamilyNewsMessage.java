/*
 * Keeps one family-news message whose body alone can be replaced afterwards, and offers a Gson
 * parse of a broadcast JSON body.
 */
package cn.elderen.client;

import java.io.Serializable;

/**
 * 家族动态的一条本地消息（消息表的一行：m_id、发送人、内容、时间）。setBody(String) 改内容，getM_id() 取 m_id：家族动态页用这两个名字。
 */
public class FamilyNewsMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String m_id;
	private String fromUsername;
	private String body;
	private String sendTime;

	public FamilyNewsMessage(String m_id, String fromUsername, String body, String sendTime) {
		this.m_id = m_id;
		this.fromUsername = fromUsername;
		this.body = body;
		this.sendTime = sendTime;
	}

	/** 改消息内容 */
	public void setBody(String body) {
		this.body = body;
	}

	/** 消息的 m_id */
	public String getM_id() {
		return m_id;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public String getBody() {
		return body;
	}

	public String getSendTime() {
		return sendTime;
	}

	/** 把附近广播推送的内容（一条广播的 JSON）解析成广播；解析不了给 null */
	public com.cn.nortenex.andengine.model.BroadcastEntity parseBroadcast(String body, String uid) {
		// Any parse failure, such as malformed JSON, is caught and returned as null, so callers
		// check for null rather than catching.
		try {
			return new com.google.gson.Gson().fromJson(body, com.cn.nortenex.andengine.model.BroadcastEntity.class);
		} catch (Exception e) {
			return null;
		}
	}
}
