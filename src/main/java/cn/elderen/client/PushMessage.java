/*
 * Collects a pushed message's fields through setters and converts them with toNotificationIQ into
 * the NotificationIQ form used for message rows. Only id, content, time and type have getters. The
 * chat-room and game-share fields have setters only and are read back solely inside the
 * conversion.
 */
package cn.elderen.client;

import java.io.Serializable;

/**
 * 推送来的一条消息（如 PK 提醒）：setId/getId 消息 id，setContent/getContent 内容，setTime/getTime 时间，setType/getType 类型。
 */
public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String time;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 消息正文（游戏消息是一段 JSON） */
	public String getContent() {
		return content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/* 聊吧存成私聊/消息列表的一条时用的名字 */
	private int direction;
	private String fromUid;
	private String fromName;
	private String toUid;
	private String toName;
	private String dis;
	private String head;
	private String vipInfo;
	private int roleType;
	private String state;

	/** 方向：1 自己发出 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Stores the numeric uid as text, so 42L and "42" leave the same fromUid.
	 */
	public void setFromUid(long fromUid) {
		this.fromUid = String.valueOf(fromUid);
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setVipInfo(String vipInfo) {
		this.vipInfo = vipInfo;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public void setState(String state) {
		this.state = state;
	}

	/* 游戏分享消息另设的发送时间、性别、等级 */
	private String sendTime;
	private int gender;
	private int level;

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** 存进消息表（MessageDao）的那一行 */
	public NotificationIQ toNotificationIQ() {
		NotificationIQ iq = new NotificationIQ();
		// The message id becomes the row's m_id, which is written as mobileId, not the IQ's own
		// id.
		iq.setM_id(id);
		iq.setBody(content);
		iq.setSendTime(time);
		iq.setMsgType(type);
		iq.setFromUid(fromUid);
		iq.setFromUsername(fromName);
		iq.setToUid(toUid);
		iq.setToUsername(toName);
		iq.setDis(dis);
		iq.setHead(head);
		iq.setState(state);
		// direction is stored as the IQ's dection.
		iq.setDection(direction);
		// A non-null sendTime replaces the time set above. For example, time "t1" with sendTime
		// "t2" leaves sendTime "t2" on the IQ.
		if (sendTime != null)
			iq.setSendTime(sendTime);
		// level goes into vipCode only when non-zero. At 0, the new IQ's vipCode stays at its
		// default of 0.
		if (level != 0)
			iq.setVipCode(level);
		return iq;
	}
}
