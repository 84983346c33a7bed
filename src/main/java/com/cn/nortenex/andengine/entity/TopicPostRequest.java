/*
 * Posts into a topic with a single topic.post call, passing each argument as a name/value pair.
 * The reply goes through HttpRequest's default handling.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

/**
 * 在话题里发帖：topic.post。
 */
public class TopicPostRequest extends HttpRequest {

	public TopicPostRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void send(Object uid, String content, String images, String mentions, Object key, Object topicId) {
		call("topic.post", "uid", uid, "content", content, "images", images, "mentions", mentions, "key", key, "topicId", topicId);
	}
}
