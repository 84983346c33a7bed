package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 话题（圈子）的请求：topic.* 命令。成功回调 (结果, msg, null, 请求码, arg1, 0)，列表为 "list" 的 TopicInfo/TalkItem/UserInfo。
 */
public class InviteRequest extends HttpRequest {

	public InviteRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void getTopicMembers(String topicId, Object page, Object pageSize) {
		resultClass = UserInfo.class;
		call("topic.members", "topicId", topicId, "page", page, "pageSize", pageSize);
	}

	public void searchTopics(String type, String name, String keyword, Object page) {
		resultClass = TopicInfo.class;
		call("topic.search", "type", type, "name", name, "keyword", keyword, "page", page);
	}

	public void loadTopicInfo(Object topicId, Object uid) {
		resultClass = TopicInfo.class;
		call("topic.info", "topicId", topicId, "uid", uid);
	}

	public void getTopicInfo(String topicId, Object uid) {
		resultClass = TopicInfo.class;
		call("topic.info", "topicId", topicId, "uid", uid);
	}

	public void transferTopic(Object uid, Object toUid, Object type, Object topicId, String reason) {
		call("topic.transfer", "uid", uid, "toUid", toUid, "type", type, "topicId", topicId, "reason", reason);
	}

	public void quitTopic(Object topicId, Object uid, Object key) {
		call("topic.quit", "topicId", topicId, "uid", uid, "key", key);
	}

	public void joinTopic(Object topicId, Object uid, Object key) {
		call("topic.join", "topicId", topicId, "uid", uid, "key", key);
	}

	public void changeJoinState(Object topicId, Object category, Object sortType, int state) {
		call("topic.join", "topicId", topicId, "category", category, "sortType", sortType, "state", state);
	}

	public void inviteByFirstOption(Object uid, Object key, String topicId) {
		call("topic.invite", "uid", uid, "key", key, "topicId", topicId, "platform", 0);
	}

	public void inviteBySecondOption(Object uid, Object key, String topicId) {
		call("topic.invite", "uid", uid, "key", key, "topicId", topicId, "platform", 1);
	}

	public void getInviteInfo(String topicId) {
		resultClass = TopicInfo.class;
		call("topic.inviteInfo", "topicId", topicId);
	}

	public void inviteUsers(Object uid, Object key, String topicId, String uids) {
		call("topic.inviteUsers", "uid", uid, "key", key, "topicId", topicId, "uids", uids);
	}

	public void getAwardTopics(int page, Object query, Object extra) {
		resultClass = TopicInfo.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.awardList", "page", page, "query", query, "extra", extra);
	}

	public void publishAward(Object uid, String content, String images, Object voice, Object key, String topicId) {
		call("topic.publishAward", "uid", uid, "content", content, "images", images, "voice", voice, "key", key, "topicId", topicId);
	}

	public void loadHotTopics(Object uid, Object page) {
		resultClass = TopicInfo.class;
		call("topic.hot", "uid", uid, "page", page);
	}

	public void loadTopics(Object category, Object page) {
		resultClass = TopicInfo.class;
		call("topic.list", "category", category, "page", page);
	}

	public void getMyTopics(Object uid, int page) {
		resultClass = TopicInfo.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.mine", "uid", uid, "page", page);
	}

	public void getTopicIcons(Object page) {
		call("topic.icons", "page", page);
	}

	public void updateIntroduce(String topicId, Object uid, Object type, String introduce) {
		call("topic.introduce", "topicId", topicId, "uid", uid, "type", type, "introduce", introduce);
	}

	public void getTalksByTime(int page, String topicId, Object query, String otherMsg) {
		resultClass = TalkItem.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.talksByTime", "page", page, "topicId", topicId, "query", query);
	}

	public void getTalksByHot(Object uid, int page, String topicId, String lastId, String otherMsg) {
		resultClass = TalkItem.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.talksByHot", "uid", uid, "page", page, "topicId", topicId, "lastId", lastId);
	}

	public void getLikeRank(int page, String topicId) {
		resultClass = TalkItem.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.likeRank", "page", page, "topicId", topicId);
	}

	public void likeTalk(Object uid, int talkId, Object key) {
		call("topic.like", "uid", uid, "talkId", talkId, "key", key);
	}

	public void loadTalk(Object topicId, Object uid, Object talkId, Object key) {
		resultClass = TalkItem.class;
		call("topic.talk", "topicId", topicId, "uid", uid, "talkId", talkId, "key", key);
	}

	public void loadReplies(int kind, Object uid, String talkId, int page, Object key) {
		resultClass = TalkItem.class;
		arg1 = page == 1 ? 1 : 0;
		call("topic.replies", "kind", kind, "uid", uid, "talkId", talkId, "page", page, "key", key);
	}

	public void sendReply(Object uid, String talkId, String content, String atInfo, Object replyId, Object key, int kind) {
		call("topic.reply", "uid", uid, "talkId", talkId, "content", content, "atInfo", atInfo, "replyId", replyId, "key", key, "kind", kind);
	}

	public void addLove(Object uid, int talkId, Object key) {
		call("topic.like", "uid", uid, "talkId", talkId, "key", key);
	}

	public void deleteTalk(Object uid, Object talkId, Object owner, Object key) {
		call("topic.deleteTalk", "uid", uid, "talkId", talkId, "owner", owner, "key", key);
	}

	public void deleteReply(Object uid, String replyId, String talkId, Object key) {
		call("topic.deleteReply", "uid", uid, "replyId", replyId, "talkId", talkId, "key", key);
	}

	public void toggleLike(Object uid, String replyId, Object talkId, Object key) {
		call("topic.likeReply", "uid", uid, "replyId", replyId, "talkId", talkId, "key", key);
	}
}
