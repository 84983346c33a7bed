package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.model.TalkItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态（帖子）的请求：dongtai46.* 命令，action 为调用方给的动作名。
 */
public class PublishTalkRequest extends HttpRequest {

	/** 某人的动态（dongtai46.getByUid） */
	private boolean byUid;

	public PublishTalkRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void delete(Object uid, Object key, String action, String talkId, String commentId) {
		call("dongtai46.delete", "uid", uid, "key", key, "action", action, "talkId", talkId, "commentId", commentId);
	}

	public void report(Object uid, Object type, Object talkId, String commentId, String reason) {
		call("dongtai46.report", "uid", uid, "type", type, "talkId", talkId, "commentId", commentId, "reason", reason);
	}

	public void send(Object uid, Object key, String action, String content, String images, int type, String mentions) {
		call("dongtai46.add", "uid", uid, "key", key, "action", action, "content", content, "images", images, "type", type, "mentions", mentions);
	}

	public void send(Object uid, String action, Object key) {
		call("dongtai46.share", "uid", uid, "action", action, "key", key);
	}

	public void deleteImage(Object uid, Object key, String url) {
		call("dongtai46.deleteImage", "uid", uid, "key", key, "url", url);
	}

	public void sendComment(Object uid, Object key, String action, String talkId, String content, String atInfo, Object replyId, int type) {
		call("dongtai46.addComment", "uid", uid, "key", key, "action", action, "talkId", talkId, "content", content, "atInfo", atInfo, "replyId", replyId, "type", type);
	}

	public void loadDetail(Object uid, String action, String talkId, Object marker, int pageT, int page) {
		arg1 = page;
		resultClass = TalkItem.class;
		call("dongtai46.getDetail", "uid", uid, "action", action, "talkId", talkId, "marker", marker, "pageT", pageT, "page", page);
	}

	public void like(Object uid, String action, Object key, String talkId) {
		call("dongtai46.addLike", "uid", uid, "action", action, "key", key, "talkId", talkId);
	}

	public void queryTalks(Object uid, String action, Object marker, Object otherUid, int lastId, int page) {
		arg1 = page;
		resultClass = TalkItem.class;
		byUid = true;
		call("dongtai46.getByUid", "uid", uid, "action", action, "marker", marker, "otherUid", otherUid, "lastId", lastId, "page", page);
	}

	public void sendAction(Object uid, String action, Object key, String talkId) {
		call("dongtai46.addLike", "uid", uid, "action", action, "key", key, "talkId", talkId);
	}

	/**
	 * 详情（dongtai46.getDetail）：结果为动态本身（回答的 "info"），other_msg 为它的评论（回答的 "list"）；
	 * 某人的动态（dongtai46.getByUid）：结果为 "list" 里的动态
	 */
	@Override
	protected Object parse(JSONObject object) throws Exception {
		if (resultClass == null || byUid) {
			return super.parse(object);
		}
		JSONObject info = object.optJSONObject("info");
		return info == null ? null : super.parse(new JSONObject().put("info", info));
	}

	@Override
	protected Object other(JSONObject object) throws Exception {
		if (resultClass == null || byUid) {
			return super.other(object);
		}
		JSONArray list = object.optJSONArray("list");
		return super.parse(new JSONObject().put("list", list == null ? new JSONArray() : list));
	}
}
