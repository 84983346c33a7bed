/*
 * A serializable holder that exposes a head string and a remainedNum count through getters only.
 * decodeChannelGodInfo accepts a JSON object but assigns no fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelGodInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void decodeChannelGodInfo(JSONObject json) {
		if (json == null)
			return;
	}

	private String head;
	private int remainedNum;

	public String getHead() {
		return head;
	}

	public int getRemainedNum() {
		return remainedNum;
	}
}
