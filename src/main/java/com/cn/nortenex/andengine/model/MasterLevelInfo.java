/*
 * Holds a level snapshot: the current level, now/next pairs for two counters, a head string and a
 * list of student users. decodeMasterLevelInfo fills the scalars from a JSON object. It then
 * rebuilds the student list, with one UserInfo per array entry parsed by parseUserinfoBasic.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterLevelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<UserInfo> students;
	private int teacherLevel;
	private int studentOutNow;
	private int studentOutNext;
	/**
	 * The pair is spelled teacherValeNow and teacherValeNext, matching the JSON keys read in
	 * decodeMasterLevelInfo exactly.
	 */
	private int teacherValeNow;
	private int teacherValeNext;
	private String teacherHead;

	public List<UserInfo> getStudents() {
		return students;
	}

	public void setStudents(List<UserInfo> students) {
		this.students = students;
	}

	public int getTeacherLevel() {
		return teacherLevel;
	}

	public void setTeacherLevel(int teacherLevel) {
		this.teacherLevel = teacherLevel;
	}

	public int getStudentOutNow() {
		return studentOutNow;
	}

	public void setStudentOutNow(int studentOutNow) {
		this.studentOutNow = studentOutNow;
	}

	public int getStudentOutNext() {
		return studentOutNext;
	}

	public void setStudentOutNext(int studentOutNext) {
		this.studentOutNext = studentOutNext;
	}

	public int getTeacherValeNow() {
		return teacherValeNow;
	}

	public void setTeacherValeNow(int teacherValeNow) {
		this.teacherValeNow = teacherValeNow;
	}

	public int getTeacherValeNext() {
		return teacherValeNext;
	}

	public void setTeacherValeNext(int teacherValeNext) {
		this.teacherValeNext = teacherValeNext;
	}

	public String getTeacherHead() {
		return teacherHead;
	}

	public void setTeacherHead(String teacherHead) {
		this.teacherHead = teacherHead;
	}

	/**
	 * A null object returns early, leaving every field, including students, unchanged.
	 */
	public void decodeMasterLevelInfo(JSONObject json) {
		if (json == null)
			return;
		teacherLevel = json.optInt("teacherLevel");
		studentOutNow = json.optInt("studentOutNow");
		studentOutNext = json.optInt("studentOutNext");
		teacherValeNow = json.optInt("teacherValeNow");
		teacherValeNext = json.optInt("teacherValeNext");
		teacherHead = json.optString("teacherHead");
		// Always a fresh list, so a response without a students array yields an empty list rather
		// than null or the previous entries. An array of 3 entries gives exactly 3 UserInfo
		// objects in the same order.
		students = new ArrayList<UserInfo>();
		JSONArray studentsArray = json.optJSONArray("students");
		for (int i = 0; studentsArray != null && i < studentsArray.length(); i++) {
			UserInfo item = new UserInfo();
			item.parseUserinfoBasic(studentsArray.optJSONObject(i));
			students.add(item);
		}
	}

}
