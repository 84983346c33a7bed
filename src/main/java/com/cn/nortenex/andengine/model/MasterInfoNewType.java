/*
 * Models one response that combines scalar status fields with three lists: recommended users, show
 * items and task items. decodeNoMaster reads the scalars first. It then rebuilds each list from
 * its JSON array, creating a fresh element per entry and handing that entry to the element type's
 * own parser. decodeHasMaster and decodeIsMaster run the same decoding, so all three entry points
 * accept one layout. The lists are null until a decode runs with a non-null object; after that
 * they are never null, only possibly empty.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterInfoNewType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int result;
	private List<UserInfo> recommendInfo;
	private List<ShowInfo> showInfos;
	private String teacherUid;
	private List<BeanTaskInfo> taskInfos;
	private int teacherQuit;
	private int studentOut;
	private int teacherQuitCostType;
	private int progress;
	private String teacherName;
	private int studentNum;
	private String studentCan;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<UserInfo> getRecommendInfo() {
		return recommendInfo;
	}

	public void setRecommendInfo(List<UserInfo> recommendInfo) {
		this.recommendInfo = recommendInfo;
	}

	public List<ShowInfo> getShowInfos() {
		return showInfos;
	}

	public void setShowInfos(List<ShowInfo> showInfos) {
		this.showInfos = showInfos;
	}

	public String getTeacherUid() {
		return teacherUid;
	}

	public void setTeacherUid(String teacherUid) {
		this.teacherUid = teacherUid;
	}

	public List<BeanTaskInfo> getTaskInfos() {
		return taskInfos;
	}

	public void setTaskInfos(List<BeanTaskInfo> taskInfos) {
		this.taskInfos = taskInfos;
	}

	public int getTeacherQuit() {
		return teacherQuit;
	}

	public void setTeacherQuit(int teacherQuit) {
		this.teacherQuit = teacherQuit;
	}

	public int getStudentOut() {
		return studentOut;
	}

	public void setStudentOut(int studentOut) {
		this.studentOut = studentOut;
	}

	public int getTeacherQuitCostType() {
		return teacherQuitCostType;
	}

	public void setTeacherQuitCostType(int teacherQuitCostType) {
		this.teacherQuitCostType = teacherQuitCostType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public String getStudentCan() {
		return studentCan;
	}

	public void setStudentCan(String studentCan) {
		this.studentCan = studentCan;
	}

	/**
	 * A null object returns before any assignment, so earlier values, including all three lists,
	 * remain as they were.
	 */
	public void decodeNoMaster(JSONObject json) {
		if (json == null)
			return;
		result = json.optInt("result");
		teacherUid = json.optString("teacherUid");
		teacherQuit = json.optInt("teacherQuit");
		studentOut = json.optInt("studentOut");
		teacherQuitCostType = json.optInt("teacherQuitCostType");
		progress = json.optInt("progress");
		teacherName = json.optString("teacherName");
		studentNum = json.optInt("studentNum");
		studentCan = json.optString("studentCan");
		// A new list replaces the old one on every decode, so entries never pile up across calls.
		// A missing or non-array key leaves the new list empty.
		recommendInfo = new ArrayList<UserInfo>();
		JSONArray recommendInfoArray = json.optJSONArray("recommendInfo");
		// The null check sits in the loop condition, so an absent array just skips the loop. An
		// element that is not an object reaches parseUserinfoBasic as null. The item is added once
		// that call returns, keeping list positions aligned with the array.
		for (int i = 0; recommendInfoArray != null && i < recommendInfoArray.length(); i++) {
			UserInfo item = new UserInfo();
			item.parseUserinfoBasic(recommendInfoArray.optJSONObject(i));
			recommendInfo.add(item);
		}
		// Show entries follow the same rebuild pattern, each decoded through ShowInfo.decode.
		showInfos = new ArrayList<ShowInfo>();
		JSONArray showInfosArray = json.optJSONArray("showInfos");
		for (int i = 0; showInfosArray != null && i < showInfosArray.length(); i++) {
			ShowInfo item = new ShowInfo();
			item.decode(showInfosArray.optJSONObject(i));
			showInfos.add(item);
		}
		// Task entries are rebuilt the same way, each decoded through
		// BeanTaskInfo.parseMasterTask.
		taskInfos = new ArrayList<BeanTaskInfo>();
		JSONArray taskInfosArray = json.optJSONArray("taskInfos");
		for (int i = 0; taskInfosArray != null && i < taskInfosArray.length(); i++) {
			BeanTaskInfo item = new BeanTaskInfo();
			item.parseMasterTask(taskInfosArray.optJSONObject(i));
			taskInfos.add(item);
		}
	}

	/**
	 * Delegates straight to decodeNoMaster and adds no handling of its own.
	 */
	public void decodeHasMaster(JSONObject json) {
		decodeNoMaster(json);
	}

	/**
	 * Also delegates to decodeNoMaster, so all three decode names read the same keys.
	 */
	public void decodeIsMaster(JSONObject json) {
		decodeNoMaster(json);
	}

}
