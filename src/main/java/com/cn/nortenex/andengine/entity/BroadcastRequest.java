package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.BroadcastEntity;

/**
 * 附近广场的请求：broadcast.* 命令。
 */
public class BroadcastRequest extends HttpRequest {

	public BroadcastRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void loadNearby(int kind, int uid, Object key, double lat, double lng) {
		call("broadcast.nearby", "kind", kind, "uid", uid, "loginCode", key, "lat", lat, "lng", lng);
	}

	public void loadMore(int kind, int uid, Object key, String lastId, String broadcastId) {
		call("broadcast.nearby", "kind", kind, "uid", uid, "loginCode", key, "lastId", lastId, "broadcastId", broadcastId);
	}

	public void loadByType(int kind, int uid, Object key, int type) {
		call("broadcast.nearby", "kind", kind, "uid", uid, "loginCode", key, "type", type);
	}

	public void publish(BroadcastEntity message, int index, Object key, String broadcastId) {
		this.arg1 = index;
		start(CALL_URL + "broadcast.new", toJson(null));
	}
}
