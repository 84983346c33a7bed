package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 话题帖子与创建的请求：topic.* 命令。
 */
public class TopicRequest extends HttpRequest {

	public TopicRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void joinTopic(Object topicId, Object uid, Object key) {
		call("topic.join", "topicId", topicId, "uid", uid, "key", key);
	}

	public void loadConcernTalks(int page, Object uid, String cursor) {
		resultClass = TalkItem.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.concernTalks", "page", page, "uid", uid, "cursor", cursor);
	}

	public void loadTopicTalks(Object topicId, Object uid, int page, String lastId, String cursor) {
		resultClass = TalkItem.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.talks", "topicId", topicId, "uid", uid, "page", page, "lastId", lastId, "cursor", cursor);
	}

	public void starTalk(Object uid, int talkId, Object key) {
		call("topic.like", "uid", uid, "talkId", talkId, "key", key);
	}

	public void requestCreateCondition(Object uid) {
		call("topic.createCondition", "uid", uid);
	}

	public void createTopic(Object uid, Object sortType, String iconId, String name, String introduce) {
		resultClass = TopicInfo.class;
		call("topic.create", "uid", uid, "sortType", sortType, "iconId", iconId, "name", name, "introduce", introduce);
	}
}
