/*
 * A serializable holder that exposes head, thead and uid strings through getters only.
 * decodeChannelMarryInfo accepts a JSON object but assigns no fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelMarrayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void decodeChannelMarryInfo(JSONObject json) {
		if (json == null)
			return;
	}

	private String head;
	private String thead;
	private String uid;

	public String getHead() {
		return head;
	}

	public String getThead() {
		return thead;
	}

	public String getUid() {
		return uid;
	}
}
