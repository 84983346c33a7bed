/*
 * Serializable holder for one task's state, progress, text, icon, id, reward and target, with a
 * getter and setter per field. parseMasterTask fills every field from the JSON key of the same
 * name.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BeanTaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int taskState;
	private int taskProgressCurrent;
	private int taskProgressLimit;
	private String taskName;
	private String taskDes;
	private int direction;
	private String taskIcon;
	private int taskId;
	/**
	 * Read with optString, so a numeric JSON reward arrives in its string form.
	 */
	private String taskReward;
	/**
	 * Read with optInt, so a numeric string such as "5" also converts to 5.
	 */
	private int target;

	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public int getTaskProgressCurrent() {
		return taskProgressCurrent;
	}

	public void setTaskProgressCurrent(int taskProgressCurrent) {
		this.taskProgressCurrent = taskProgressCurrent;
	}

	public int getTaskProgressLimit() {
		return taskProgressLimit;
	}

	public void setTaskProgressLimit(int taskProgressLimit) {
		this.taskProgressLimit = taskProgressLimit;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDes() {
		return taskDes;
	}

	public void setTaskDes(String taskDes) {
		this.taskDes = taskDes;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getTaskIcon() {
		return taskIcon;
	}

	public void setTaskIcon(String taskIcon) {
		this.taskIcon = taskIcon;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskReward() {
		return taskReward;
	}

	public void setTaskReward(String taskReward) {
		this.taskReward = taskReward;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	/**
	 * Every field is overwritten on each call, while a null argument returns before any change and
	 * leaves earlier values in place.
	 */
	public void parseMasterTask(JSONObject json) {
		if (json == null)
			return;
		// Absent numeric keys read as 0 and absent text keys as an empty string; for example,
		// {"taskId":7} leaves taskState at 0 and taskName empty.
		taskState = json.optInt("taskState");
		taskProgressCurrent = json.optInt("taskProgressCurrent");
		taskProgressLimit = json.optInt("taskProgressLimit");
		taskName = json.optString("taskName");
		taskDes = json.optString("taskDes");
		direction = json.optInt("direction");
		taskIcon = json.optString("taskIcon");
		taskId = json.optInt("taskId");
		taskReward = json.optString("taskReward");
		target = json.optInt("target");
	}

}
