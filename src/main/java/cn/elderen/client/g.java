package cn.elderen.client;

import java.io.Serializable;

/**
 * 推送来的一条消息（如 PK 提醒）：e(id)/v() 消息 id，o(内容)/getContent()，p(时间)/getTime()，n(类型)/getType()。
 */
public class g implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String time;
	private String type;

	public void e(String id) {
		this.id = id;
	}

	public String v() {
		return id;
	}

	public void o(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void p(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void n(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
