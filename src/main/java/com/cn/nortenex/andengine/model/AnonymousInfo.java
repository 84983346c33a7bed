package com.cn.nortenex.andengine.model;

/** An anonymous name and picture (TalkNoNameInfo) with whether it is the user's own and its status. */
public class AnonymousInfo extends TalkNoNameInfo {
	private static final long serialVersionUID = 1L;
	private boolean self;
	private String status;

	public boolean getSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
