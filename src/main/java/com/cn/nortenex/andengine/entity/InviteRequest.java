/*
 * Topic requests. Each method calls code to set the callback's request code, page (arg1) and
 * extra, sets the result class when a list or object is expected, then sends a topic.* command
 * through call. The overridden other decodes other_msg by its JSON type rather than by request
 * code, and parse builds three lists for the first page of code 49. resultClass and other2Class
 * persist on the object, so a method that does not set them uses whatever an earlier call on the
 * same object left.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 话题（圈子）的请求：topic.* 命令，回调的请求码为各动作的码（16 加入，17 退出，18 话题信息，31/46 评论，32 删除，
 * 33 回复，34 赞，35 邀请信息，36-38 邀请，40/41 话题列表，49 我的话题 ……），列表为回答 "list" 的 TopicInfo/TalkItem/UserInfo。
 */
public class InviteRequest extends HttpRequest {

	public InviteRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	/** 以动作码 code 回调；page 为页码（回调的 arg1，1 为第一页），extra 随成功回调作 other2_msg */
	private void code(int code, Object page, Object extra) {
		this.type = code;
		// Only an Integer page is copied; null or any other type, such as a String page, gives
		// arg1 0.
		this.arg1 = page instanceof Integer ? (Integer) page : 0;
		// extra is overwritten every time, null included, so the next callback never sees a value
		// from an earlier call.
		this.extra = extra;
	}

	public void getTopicMembers(String topicId, Object page, Object pageSize) {
		code(50, page, null);
		resultClass = UserInfo.class;
		call("topic.members", "topicId", topicId, "page", page, "pageSize", pageSize);
	}

	public void searchTopics(String type, String name, String keyword, Object page) {
		code(42, page, null);
		resultClass = TopicInfo.class;
		// The uid is read from SharedPreEditor under "Uid" rather than passed in; loadTopics does
		// the same.
		call("topic.search", "type", type, "name", name, "keyword", keyword, "page", page, "uid", SharedPreEditor.getUserInfo(context, "Uid"));
	}

	public void loadTopicInfo(Object topicId, Object uid) {
		code(18, null, null);
		resultClass = TopicInfo.class;
		call("topic.info", "topicId", topicId, "uid", uid);
	}

	public void getTopicInfo(String topicId, Object uid) {
		code(43, null, null);// 有奖活动详情（TopicActDetailActivity）读 43
		resultClass = TopicInfo.class;
		call("topic.info", "topicId", topicId, "uid", uid);
	}

	public void transferTopic(Object uid, Object toUid, Object type, Object topicId, String reason) {
		// topicId comes back as other2 (when the answer has no other2_msg), so the callback knows
		// which topic the answer concerns.
		code(19, null, topicId);
		call("topic.transfer", "uid", uid, "toUid", toUid, "type", type, "topicId", topicId, "reason", reason);
	}

	public void quitTopic(Object topicId, Object uid, Object key) {
		code(17, null, topicId);
		call("topic.quit", "topicId", topicId, "uid", uid, "key", key);
	}

	public void joinTopic(Object topicId, Object uid, Object key) {
		code(16, null, topicId);
		call("topic.join", "topicId", topicId, "uid", uid, "key", key);
	}

	public void changeJoinState(Object topicId, Object category, Object sortType, int state) {
		// Reports under the same code 16 and extra as joinTopic, but sends category, sortType and
		// state instead of uid and key.
		code(16, null, topicId);
		call("topic.join", "topicId", topicId, "category", category, "sortType", sortType, "state", state);
	}

	public void inviteByFirstOption(Object uid, Object key, String topicId) {
		// inviteByFirstOption and inviteBySecondOption send identical bodies; only the callback
		// code, 36 or 37, differs.
		code(36, null, topicId);
		call("topic.invite", "uid", uid, "key", key, "topicId", topicId);
	}

	public void inviteBySecondOption(Object uid, Object key, String topicId) {
		code(37, null, topicId);
		call("topic.invite", "uid", uid, "key", key, "topicId", topicId);
	}

	public void getInviteInfo(String topicId) {
		code(35, null, null);
		// The answer's other2_msg object becomes a TopicInfo in the callback's third argument;
		// other2Class stays set for later calls on this object.
		other2Class = TopicInfo.class;
		call("topic.inviteInfo", "topicId", topicId);
	}

	public void inviteUsers(Object uid, Object key, String topicId, String uids) {
		code(38, null, topicId);
		call("topic.inviteUsers", "uid", uid, "key", key, "topicId", topicId, "uids", uids);
	}

	public void getAwardTopics(int page, Object query, Object extra) {
		// Shares code 43 with getTopicInfo, but here the page goes to arg1 and the result is a
		// TopicInfo list; query and extra go only into the body.
		code(43, page, null);
		resultClass = TopicInfo.class;
		call("topic.awardList", "page", page, "query", query, "extra", extra);
	}

	public void publishAward(Object uid, String content, String images, Object voice, Object key, String topicId) {
		// Code 44 is also used by getTalksByHot. resultClass is left as earlier calls set it.
		code(44, null, topicId);
		call("topic.publishAward", "uid", uid, "content", content, "images", images, "voice", voice, "key", key, "topicId", topicId);
	}

	public void loadHotTopics(Object uid, Object page) {
		code(41, page, null);
		resultClass = TopicInfo.class;
		call("topic.hot", "uid", uid, "page", page);
	}

	public void loadTopics(Object category, Object page) {
		code(40, page, null);
		resultClass = TopicInfo.class;
		call("topic.list", "category", category, "page", page, "uid", SharedPreEditor.getUserInfo(context, "Uid"));
	}

	public void getMyTopics(Object uid, int page) {
		code(49, page, null);
		resultClass = TopicInfo.class;
		call("topic.mine", "uid", uid, "page", page);
	}

	public void getTopicIcons(Object page) {
		code(48, page, null);
		resultClass = TopicInfo.class;
		call("topic.icons", "page", page);
	}

	public void updateIntroduce(String topicId, Object uid, Object type, String introduce) {
		// The new introduction text comes back as other2 when the answer has no other2_msg.
		code(20, null, introduce);
		call("topic.introduce", "topicId", topicId, "uid", uid, "type", type, "introduce", introduce);
	}

	public void getTalksByTime(int page, String topicId, Object query, String otherMsg) {
		// otherMsg is not sent; it only returns as other2, with the page in arg1.
		code(52, page, otherMsg);
		resultClass = TalkItem.class;
		call("topic.talksByTime", "page", page, "topicId", topicId, "query", query);
	}

	public void getTalksByHot(Object uid, int page, String topicId, String lastId, String otherMsg) {
		// Shares code 44 with publishAward; otherMsg returns only as other2.
		code(44, page, otherMsg);
		resultClass = TalkItem.class;
		call("topic.talksByHot", "uid", uid, "page", page, "topicId", topicId, "lastId", lastId);
	}

	public void getLikeRank(int page, String topicId) {
		code(45, page, null);
		resultClass = TalkItem.class;
		call("topic.likeRank", "page", page, "topicId", topicId);
	}

	public void likeTalk(Object uid, int talkId, Object key) {
		// Identical to addLove: code 34 with talkId as extra.
		code(34, null, talkId);
		call("topic.like", "uid", uid, "talkId", talkId, "key", key);
	}

	public void loadTalk(Object topicId, Object uid, Object talkId, Object key) {
		// A single talk is reported as page 1 (arg1) under code 31; other turns the answer's
		// other_msg array into its comments.
		code(31, 1, null);
		resultClass = TalkItem.class;
		call("topic.talk", "topicId", topicId, "uid", uid, "talkId", talkId, "key", key);
	}

	public void loadReplies(int kind, Object uid, String talkId, int page, Object key) {
		code(0, page, null);
		resultClass = TalkItem.class;
		// code sets arg1 and clears extra first; type is then replaced by kind, so the callback's
		// code is the caller's kind, not 0.
		this.type = kind;
		call("topic.replies", "kind", kind, "uid", uid, "talkId", talkId, "page", page, "key", key);
	}

	public void sendReply(Object uid, String talkId, String content, String atInfo, Object replyId, Object key, int seq) {
		code(33, null, null);
		this.arg2 = seq;// 回调的 arg2：发送序号，TopicDetailInfoActivity 据此找回本地先显示的评论
		call("topic.reply", "uid", uid, "talkId", talkId, "content", content, "atInfo", atInfo, "replyId", replyId, "key", key, "seq", seq);
	}

	public void addLove(Object uid, int talkId, Object key) {
		code(34, null, talkId);
		call("topic.like", "uid", uid, "talkId", talkId, "key", key);
	}

	public void deleteTalk(Object uid, Object talkId, Object owner, Object key) {
		code(32, null, talkId);
		call("topic.deleteTalk", "uid", uid, "talkId", talkId, "owner", owner, "key", key);
	}

	public void deleteReply(Object uid, String replyId, String talkId, Object key) {
		// Shares code 32 and the talkId extra with deleteTalk, so the callback cannot tell the two
		// deletions apart by code or extra.
		code(32, null, talkId);
		call("topic.deleteReply", "uid", uid, "replyId", replyId, "talkId", talkId, "key", key);
	}

	public void toggleLike(Object uid, String replyId, Object talkId, Object key) {
		// Uses code 34 like likeTalk, but the extra is replyId instead of a talk id.
		code(34, null, replyId);
		call("topic.likeReply", "uid", uid, "replyId", replyId, "talkId", talkId, "key", key);
	}

	/** 帖子详情（31/46）的 "other_msg" 为评论列表（TalkItem），回复（33）的为新评论的 id（数），我的话题（49）的为有奖活动（TopicInfo） */
	@Override
	protected Object other(JSONObject object) throws Exception {
		// Decoded by JSON type, whatever the request code: arrays become TalkItem lists, objects
		// become one TopicInfo, numbers pass through, and anything else uses the base text form.
		Object other = object.opt("other_msg");
		if (other instanceof JSONArray) {
			Gson gson = new Gson();
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) other).length(); i++) {
				items.add(gson.fromJson(((JSONArray) other).get(i).toString(), TalkItem.class));
			}
			return items;
		}
		if (other instanceof JSONObject) {// 我的话题（49）顶上的有奖活动
			return new Gson().fromJson(other.toString(), TopicInfo.class);
		}
		// {"other_msg":57} gives the Number 57, where the base other would give the string "57".
		return other instanceof Number ? other : super.other(object);
	}

	/** 我的话题第一页（49）：回答的 "created"、"joined"、"managed" 三个列表，依次放进一个列表 */
	@Override
	protected Object parse(JSONObject object) throws Exception {
		// Only the first page of 49 (arg1 1) takes this path; later pages of 49 go through the
		// base parse with TopicInfo.
		if (type != 49 || arg1 != 1) {
			return super.parse(object);
		}
		Gson gson = new Gson();
		List<Object> lists = new ArrayList<Object>();
		// The result is always three lists in this order, each empty when its key is missing, so
		// callers read index 0 as created, 1 as joined and 2 as managed.
		for (String key : new String[] { "created", "joined", "managed" }) {
			List<Object> items = new ArrayList<Object>();
			JSONArray list = object.optJSONArray(key);
			for (int i = 0; list != null && i < list.length(); i++) {
				items.add(gson.fromJson(list.get(i).toString(), TopicInfo.class));
			}
			lists.add(items);
		}
		return lists;
	}
}
