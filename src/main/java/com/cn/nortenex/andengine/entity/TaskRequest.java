/*
 * Task requests whose url is fixed in the constructor from the request code. Each request overload
 * posts name/value pairs to that url. parse builds QuestionAdapter objects with Gson and leaves
 * the companion value in second, and succeed puts second in place of the other value, so one
 * response feeds both callback slots.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.model.QuestionAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务的请求：2001 任务类型列表、2002 一类任务的列表、2023 领取任务奖励、2024 进阶任务列表（分页）。
 * 回答的 "info" 为任务(QuestionAdapter)，"list" 为任务列表；2001 送回 (info, list)，2002/2024 送回 (list, info)，
 * 2023 送回回答的 "msg"。
 */
public class TaskRequest extends HttpRequest {
	public static final String TASK_URL = "http://api.service.example/call.do?cmd=";
	/**
	 * Written by parse and read by succeed: the list for 2001 and the info task for the list
	 * codes.
	 */
	private Object second;

	public TaskRequest(Context context, Object callback, int type) {
		super(context, callback, type);
		switch (type) {
		case 2001:
			url = TASK_URL + "task.getTaskList";
			break;
		case 2002:
			url = TASK_URL + "task.getTaskDetail";
			break;
		case 2023:
			url = TASK_URL + "task.getTaskReward";
			break;
		// Any code other than the three above, not only 2024, maps to the advanced list.
		default:
			url = TASK_URL + "task.getAdvancedTaskList";
			break;
		}
	}

	/** 任务类型列表 */
	public void request(String uid, String loginKey) {
		start(url, body("uid", uid, "loginKey", loginKey));
	}

	/** 一类任务的列表 */
	public void request(String uid, String loginKey, String id) {
		start(url, body("uid", uid, "loginKey", loginKey, "id", id));
	}

	/** 领取任务奖励 */
	public void request(String uid, String loginKey, String id, int taskType) {
		start(url, body("uid", uid, "loginKey", loginKey, "id", id, "type", taskType));
	}

	/** 进阶任务列表 */
	public void request(long uid, String loginKey, int page, int size) {
		// The page is kept in arg1 so the paged result can be matched to its request.
		this.arg1 = page;
		start(url, body("uid", String.valueOf(uid), "loginKey", loginKey, "page", page, "size", size));
	}

	@Override
	protected Object parse(JSONObject object) throws Exception {
		if (type == 2023) {
			return object.optString("msg", "");
		}
		Gson gson = new Gson();
		List<QuestionAdapter> list = new ArrayList<QuestionAdapter>();
		JSONArray array = object.optJSONArray("list");
		// A missing list array gives an empty list, not null.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(gson.fromJson(array.get(i).toString(), QuestionAdapter.class));
		}
		JSONObject info = object.optJSONObject("info");
		QuestionAdapter task = info == null ? null : gson.fromJson(info.toString(), QuestionAdapter.class);
		if (type == 2001) {
			second = list;
			return task;
		}
		second = task;
		return list;
	}

	@Override
	protected void succeed(Object result, Object other, Object other2) {
		// For 2023, parse never sets second, so the caller's own other value is kept.
		super.succeed(result, type == 2023 ? other : second, other2);
	}
}
