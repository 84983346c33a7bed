/*
 * Topic requests on one HttpRequest. Each public method first sets the callback code, page and
 * extra through code, then may set resultClass, other2Class or resultKey, and then sends its
 * topic.* command. parse and other change behaviour only for code 21; every other code uses the
 * base parsing.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 话题帖子与创建的请求：topic.* 命令（回调的请求码：13 创建条件，14 创建，16 加入，21 话题的帖子，29 关注的人的帖子，34 赞）。
 */
public class TopicRequest extends HttpRequest {

	public TopicRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	/** 以动作码 code 回调；page 为页码（回调的 arg1，1 为第一页），extra 随成功回调作 other2_msg */
	private void code(int code, Object page, Object extra) {
		// Overwrites the code given to the constructor, so an instance reports whichever action it
		// started last.
		this.type = code;
		// A page that is not an Integer, including null, gives arg1 = 0; loadTopicTalks with page
		// 2 gives arg1 = 2.
		this.arg1 = page instanceof Integer ? (Integer) page : 0;
		this.extra = extra;
	}

	public void joinTopic(Object topicId, Object uid, Object key) {
		// The topic id comes back as extra, so the callback can tell which topic was joined.
		code(16, null, topicId);
		call("topic.join", "topicId", topicId, "uid", uid, "key", key);
	}

	public void loadConcernTalks(int page, Object uid, String cursor) {
		code(29, page, null);
		resultClass = TalkItem.class;
		call("topic.concernTalks", "page", page, "uid", uid, "cursor", cursor);
	}

	public void loadTopicTalks(Object topicId, Object uid, int page, String lastId, String cursor) {
		code(21, page, null);
		resultClass = TalkItem.class;
		other2Class = TopicInfo.class;
		call("topic.talks", "topicId", topicId, "uid", uid, "page", page, "lastId", lastId, "cursor", cursor);
	}

	public void starTalk(Object uid, int talkId, Object key) {
		// talkId is autoboxed into extra, so the callback knows which talk was liked.
		code(34, null, talkId);
		call("topic.like", "uid", uid, "talkId", talkId, "key", key);
	}

	public void requestCreateCondition(Object uid) {
		code(13, null, null);
		call("topic.createCondition", "uid", uid);
	}

	public void createTopic(Object uid, Object sortType, String iconId, String name, String introduce) {
		code(14, null, null);
		resultKey = "id";
		call("topic.create", "uid", uid, "sortType", sortType, "iconId", iconId, "name", name, "introduce", introduce);
	}

	/** 话题的帖子（21）：结果为话题信息（"info"，含当前用户的 memberRole），other_msg 为帖子列表（"list"），other2_msg 为下一页的游标 */
	@Override
	protected Object parse(JSONObject object) throws Exception {
		if (type != 21) {
			return super.parse(object);
		}
		JSONObject info = object.optJSONObject("info");
		// A missing info object gives a null result instead of an exception.
		return info == null ? null : new Gson().fromJson(info.toString(), TopicInfo.class);
	}

	@Override
	protected Object other(JSONObject object) throws Exception {
		if (type != 21) {
			return super.other(object);
		}
		Gson gson = new Gson();
		List<Object> talks = new ArrayList<Object>();
		JSONArray list = object.optJSONArray("list");
		// A missing list array yields an empty list.
		for (int i = 0; list != null && i < list.length(); i++) {
			talks.add(gson.fromJson(list.get(i).toString(), TalkItem.class));
		}
		return talks;
	}
}
