/*
 * A serializable task summary holding a reward page URL, two task text fields and two int counts,
 * beanNum and jewelNum. It is filled by decodeTaskInfo or through the setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelTaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rewardH5Url;
	private String taskExp;
	private String taskCostName;
	private int beanNum;
	private int jewelNum;

	public String getRewardH5Url() {
		return rewardH5Url;
	}

	public void setRewardH5Url(String rewardH5Url) {
		this.rewardH5Url = rewardH5Url;
	}

	public String getTaskExp() {
		return taskExp;
	}

	public void setTaskExp(String taskExp) {
		this.taskExp = taskExp;
	}

	public String getTaskCostName() {
		return taskCostName;
	}

	public void setTaskCostName(String taskCostName) {
		this.taskCostName = taskCostName;
	}

	public int getBeanNum() {
		return beanNum;
	}

	public void setBeanNum(int beanNum) {
		this.beanNum = beanNum;
	}

	public int getJewelNum() {
		return jewelNum;
	}

	public void setJewelNum(int jewelNum) {
		this.jewelNum = jewelNum;
	}

	/**
	 * Does nothing on null input. Otherwise it overwrites all five fields rather than keeping
	 * older values: an object lacking beanNum sets it to 0, and one lacking rewardH5Url sets it to
	 * "".
	 */
	public void decodeTaskInfo(JSONObject json) {
		if (json == null)
			return;
		rewardH5Url = json.optString("rewardH5Url");
		taskExp = json.optString("taskExp");
		taskCostName = json.optString("taskCostName");
		beanNum = json.optInt("beanNum");
		jewelNum = json.optInt("jewelNum");
	}

}
