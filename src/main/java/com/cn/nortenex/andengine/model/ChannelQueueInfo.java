/*
 * A serializable entry for one channel queue member, holding name, head, abox, status and an
 * expiry value in expiredSec. It is filled from JSON or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelQueueInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * expiredSec is a long and is read with optLong, so values above the int limit, such as
	 * 3000000000, are kept whole.
	 */
	private long expiredSec;
	private String name;
	private String head;
	private int abox;
	private int status;

	public long getExpiredSec() {
		return expiredSec;
	}

	public void setExpiredSec(long expiredSec) {
		this.expiredSec = expiredSec;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * On null input the fields stay as they are. Otherwise each key missing from the object resets
	 * its field to "" or 0.
	 */
	public void decodeChannelQueue(JSONObject json) {
		if (json == null)
			return;
		expiredSec = json.optLong("expiredSec");
		name = json.optString("name");
		head = json.optString("head");
		abox = json.optInt("abox");
		status = json.optInt("status");
	}

}
