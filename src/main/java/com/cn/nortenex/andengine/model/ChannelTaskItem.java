/*
 * A serializable task entry with an icon URL, a name, a completion flag and a progress string. It
 * is filled by decodeChannelTaskItem or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelTaskItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String icon;
	private String name;
	private boolean complete;
	private String progress;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void decodeChannelTaskItem(JSONObject json) {
		if (json == null)
			return;
		icon = json.optString("icon");
		name = json.optString("name");
		// optBoolean yields false for a missing key, so an item without "complete" counts as not
		// complete.
		complete = json.optBoolean("complete");
		// progress is kept as text and never parsed, so a value like 3/5 stays "3/5".
		progress = json.optString("progress");
	}

}
