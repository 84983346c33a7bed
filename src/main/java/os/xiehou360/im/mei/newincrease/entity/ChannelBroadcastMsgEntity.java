/*
 * Serializable bean for a broadcast's text and the users it mentions; Gson turns the JSON object
 * keys of atUserIds into Long keys, and the map is null when the JSON has no such field.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 频道广播消息的内容（Gson解析）
 */
public class ChannelBroadcastMsgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private Map<Long, String> atUserIds; // 被@的用户：uid与名字

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Map<Long, String> getAtUserIds() {
		return atUserIds;
	}

	public void setAtUserIds(Map<Long, String> atUserIds) {
		this.atUserIds = atUserIds;
	}

}
