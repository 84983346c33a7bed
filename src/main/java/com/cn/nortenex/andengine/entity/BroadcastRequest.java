/*
 * Builds the nearby-square broadcast requests: three ways to load the broadcast.nearby feed and
 * one way to publish through broadcast.new. Every request goes out through the inherited start,
 * and its result is parsed as BroadcastEntity.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.BroadcastEntity;

/**
 * 附近广场的请求：broadcast.* 命令；列表（"list"）解析成 BroadcastEntity，other_msg 是附近广播的 broadcastId。
 */
public class BroadcastRequest extends HttpRequest {

	public BroadcastRequest(Context context, Object callback, int type) {
		super(context, callback, type);
		// The result class is set once here, so each answer on this object turns "list" or "info"
		// into BroadcastEntity.
		resultClass = BroadcastEntity.class;
	}

	public void loadNearby(int kind, Object uid, Object key, double lat, double lng) {
		call("broadcast.nearby", "kind", kind, "uid", uid, "loginCode", key, "lat", lat, "lng", lng);
	}

	public void loadMore(int kind, Object uid, Object key, String lastId, String broadcastId) {
		call("broadcast.nearby", "kind", kind, "uid", uid, "loginCode", key, "lastId", lastId, "broadcastId", broadcastId);
	}

	public void loadByType(int kind, Object uid, Object key, int type) {
		call("broadcast.nearby", "kind", kind, "uid", uid, "loginCode", key, "type", type);
	}

	public void publish(BroadcastEntity message, int index, Object key, String broadcastId) {
		// The caller's index comes back as arg1 of the success callback. Building the URL and body
		// directly here gives the same request that call would build.
		this.arg1 = index;
		start(CALL_URL + "broadcast.new", body("uid", message.getUserId(), "loginCode", key, "broadcastId", broadcastId,
				"content", message.getContent(), "mentions", message.getMentions(), "type", message.getType()));
	}
}
