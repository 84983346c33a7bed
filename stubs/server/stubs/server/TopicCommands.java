package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The topic commands of the backend stand-in that ContentCommands lacks, in the shapes InviteRequest and
 * TopicRequest parse: the icon catalogue ("topic_icons", operator content) for topic.icons, the award area
 * ("topic_awards") for topic.awardList, a topic for topic.talks ("info" with the asking user's memberRole; its
 * posts, the "dongtai" rows whose topicId is the topic, under "list"), its members (the users named in the
 * topic's "members") for topic.members, a like of a post (topic.like, as dongtai46.addLike counts it), and the invite texts for topic.inviteInfo ("msg" and "other_msg" each
 * hold two texts split by "~~", "other2_msg" the topic). A post's detail (topic.talk, topic.replies: the post under
 * "info", its replies, oldest first, under "other_msg"; all on page 1) and a reply to it (topic.reply: kept in the
 * post's "pls" as dongtai46.addComment keeps a comment; "other_msg" the reply's id), and the taking out of a reply
 * (topic.deleteReply) or of one's own post (topic.deleteTalk). The host's new introduction (topic.introduce); 广播邀请
 * (topic.invite) puts the topic's invite on the square, 恋恋好友 (topic.inviteUsers, uids "a,b,") sends each friend
 * picked a system message (type 9 from 10000). An award's entries (topic.talksByTime, topic.talksByHot, topic.likeRank:
 * the posts whose topicId is the award's id); an entry sent to an open award (topic.publishAward) is kept as such a post.
 */
class TopicCommands {

	static void register() {
		ContentCommands.table("topic.icons", "topic_icons", false);
		ContentCommands.table("topic.awardList", "topic_awards", false);
		BackendServer.register("topic.talks", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null) {
					return BackendServer.error(501);
				}
				// the topic with the asking user's memberRole (2 its host, 1 a member, 0 not), its posts, no further page
				JSONObject info = ContentCommands.withRole(topic, r.body.optString("uid")).put("intro", topic.optString("introduce"));
				JSONArray posts = ContentCommands.newestFirst(s.table("dongtai"), "topicId", r.body.optString("topicId")), list = new JSONArray();
				for (int i = 0; i < posts.length(); i++) { // each with its likes and whether the asking user is a liker
					list.put(ContentCommands.likedBy(posts.getJSONObject(i), r.body.optString("uid")).put("likeCount", posts.getJSONObject(i).optInt("likedNum"))
							.put("commentCount", posts.getJSONObject(i).optInt("commenNum")));
				}
				return BackendServer.ok().put("info", info).put("other2_msg", "").put("list", list);
			}
		});
		BackendServer.Handler entries = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// an award's entries (the posts whose topicId is the award's), all on page 1: 时间 newest first, 型聊型 and 点赞 most liked first
				JSONArray posts = ContentCommands.newestFirst(s.table("dongtai"), "topicId", r.body.optString("topicId"));
				java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
				for (int i = 0; r.body.optInt("page", 1) <= 1 && i < posts.length(); i++) {
					list.add(ContentCommands.likedBy(posts.getJSONObject(i), r.body.optString("uid")).put("likeCount", posts.getJSONObject(i).optInt("likedNum"))
							.put("commentCount", posts.getJSONObject(i).optInt("commenNum")));
				}
				if (!r.cmd.equals("topic.talksByTime")) {
					java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return b.optInt("likeCount") - a.optInt("likeCount");
						}
					});
				}
				return BackendServer.ok().put("list", new JSONArray(list)).put("other_msg", "");
			}
		};
		for (String cmd : new String[] { "topic.talksByTime", "topic.talksByHot", "topic.likeRank" }) {
			BackendServer.register(cmd, entries);
		}
		BackendServer.register("topic.publishAward", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// an entry to an open award (TopicActPublishActivity): its words and its picture's two uploads ("big,small"), kept as
				// a post whose topicId is the award's; "other_msg" the toast
				JSONObject award = s.find("topic_awards", "id", r.body.optString("topicId"));
				String[] images = r.body.optString("images").split(",");
				JSONObject post = award == null || award.optInt("status") != 1 ? null
						: ContentCommands.topicPost(r.body, images[images.length - 1], images[0], s);
				return post == null ? BackendServer.error(501) : BackendServer.ok().put("other_msg", "已参加“" + award.optString("title") + "”");
			}
		});
		BackendServer.Handler detail = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = s.find("dongtai", "id", r.body.optString("talkId"));
				if (post == null) {
					return BackendServer.error(501);
				}
				// the post as TopicDetailInfoActivity's head reads it (its topic's owner, its likes), its replies as TalkItems
				JSONObject topic = s.find("topics", "id", post.optString("topicId"));
				JSONObject info = ContentCommands.likedBy(post, r.body.optString("uid"));
				info.put("loved", info.optBoolean("liked")).put("likeCount", post.optInt("likedNum")).put("loveCount", post.optInt("likedNum"))
						.put("commentCount", post.optInt("commenNum")).put("topicName", topic == null ? "" : topic.optString("name"))
						.put("topicOwner", topic == null ? "" : topic.optString("masterId"));
				JSONObject author = s.user(post.optString("uid")), basic = author == null ? null : author.optJSONObject("static");
				info.put("age", basic == null ? "" : basic.optString("age")).remove("pls");
				JSONArray pls = post.optJSONArray("pls"), replies = new JSONArray();
				for (int i = 0; pls != null && r.body.optInt("page", 1) <= 1 && i < pls.length(); i++) {
					JSONObject pl = pls.getJSONObject(i);
					replies.put(new JSONObject().put("replyId", pl.optInt("id")).put("id", post.opt("id")).put("replyUid", pl.optString("uid"))
							.put("replyName", pl.optString("name")).put("nickname", pl.optString("name")).put("head", pl.optString("head"))
							.put("content", pl.optString("replayContext")).put("atInfo", pl.optString("atInfo"))
							.put("replyTo", pl.optString("replyTo")).put("time", pl.optString("time")));
				}
				return BackendServer.ok().put("info", info).put("other_msg", replies).put("other2_msg", "");
			}
		};
		BackendServer.register("topic.talk", detail);
		BackendServer.register("topic.replies", detail);
		BackendServer.register("topic.reply", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = s.find("dongtai", "id", r.body.optString("talkId"));
				JSONObject user = s.user(r.body.optString("uid"));
				if (post == null || user == null) {
					return BackendServer.error(501);
				}
				JSONArray pls = post.optJSONArray("pls");
				if (pls == null) {
					pls = new JSONArray();
					post.put("pls", pls);
				}
				// "replyId" names the one answered as "name^#uid"; the reply reads "回复 name：" as the writer's own row does
				String to = r.body.optString("replyId"), content = r.body.optString("content");
				if (to.contains("^#")) {
					content = "回复 " + to.substring(0, to.indexOf("^#")) + "：" + content;
				}
				JSONObject basic = user.optJSONObject("static");
				int id = ContentCommands.nextId++;
				pls.put(new JSONObject().put("id", String.valueOf(id)).put("dtId", String.valueOf(post.get("id")))
						.put("uid", r.body.optString("uid")).put("replayContext", content).put("atInfo", r.body.optString("atInfo"))
						.put("replyTo", to).put("name", basic == null ? "" : basic.optString("name"))
						.put("head", basic == null ? "" : basic.optString("head"))
						.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
				post.put("commenNum", pls.length());
				return BackendServer.ok().put("other_msg", id);
			}
		});
		BackendServer.register("topic.deleteReply", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the writer (or the post's author) takes a reply out: "other_msg" its id, "other2_msg" 1 (0 would tell of the post)
				JSONObject post = s.find("dongtai", "id", r.body.optString("talkId"));
				JSONArray pls = post == null ? null : post.optJSONArray("pls");
				String uid = r.body.optString("uid");
				for (int i = 0; pls != null && i < pls.length(); i++) {
					JSONObject pl = pls.getJSONObject(i);
					if (pl.optString("id").equals(r.body.optString("replyId")) && (uid.equals(pl.optString("uid")) || uid.equals(post.optString("uid")))) {
						pls.remove(i);
						post.put("commenNum", pls.length());
						return BackendServer.ok().put("other_msg", pl.optInt("id")).put("other2_msg", 1);
					}
				}
				return BackendServer.error(501);
			}
		});
		BackendServer.register("topic.deleteTalk", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the author takes his post out of the topic: "other_msg" its id, "other2_msg" 0
				JSONArray posts = s.table("dongtai");
				for (int i = 0; i < posts.length(); i++) {
					JSONObject post = posts.getJSONObject(i);
					if (post.optString("id").equals(r.body.optString("talkId")) && post.optString("uid").equals(r.body.optString("uid"))) {
						posts.remove(i);
						return BackendServer.ok().put("other_msg", post.optInt("id")).put("other2_msg", 0);
					}
				}
				return BackendServer.error(501);
			}
		});
		BackendServer.register("topic.like", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = s.find("dongtai", "id", r.body.optString("talkId"));
				if (post == null) {
					return BackendServer.error(501);
				}
				post.put("likedNum", post.optInt("likedNum") + 1).put("likers", post.optString("likers") + "," + r.body.optString("uid"));
				return BackendServer.ok().put("msg", "");
			}
		});
		BackendServer.register("topic.members", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null) {
					return BackendServer.error(501);
				}
				JSONArray members = topic.optJSONArray("members"), list = new JSONArray();
				for (int i = 0; members != null && i < members.length(); i++) {
					JSONObject user = s.user(members.optString(i));
					if (user != null) {
						JSONObject info = user.optJSONObject("static");
						list.put(new JSONObject().put("uid", user.optString("uid"))
								.put("name", info == null ? "" : info.optString("name"))
								.put("age", info == null ? 0 : info.optInt("age"))
								.put("head", info == null ? "" : info.optString("head")));
					}
				}
				return BackendServer.ok().put("list", list);
			}
		});
		BackendServer.register("topic.introduce", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null || !topic.optString("masterId").equals(r.body.optString("uid"))) {
					return BackendServer.error(501);
				}
				topic.put("introduce", r.body.optString("introduce"));
				return BackendServer.ok().put("msg", "修改成功");
			}
		});
		BackendServer.Handler invite = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null) {
					return BackendServer.error(501);
				}
				String uid = r.body.optString("uid"), name = topic.optString("name"), id = topic.optString("id");
				if (r.cmd.equals("topic.invite")) { // 广播邀请: the invite goes out as a square broadcast (text, 1610) of the user
					ContentCommands.newBroadcast(new JSONObject().put("uid", uid).put("code", 1610).put("body", "快来加入话题“" + name + "”，话题号" + id), s);
					return BackendServer.ok().put("msg", "邀请广播已发出");
				}
				for (String tid : r.body.optString("uids").split(",")) {
					if (!tid.isEmpty()) {
						PushRelay.system(tid, "topic-" + id + "-" + tid + "-" + System.currentTimeMillis(), "话题邀请",
								WorldsCommands.name(uid, s) + "邀请你加入话题“" + name + "”（话题号：" + id + "）");
					}
				}
				return BackendServer.ok().put("msg", "邀请已发送");
			}
		};
		BackendServer.register("topic.invite", invite);
		BackendServer.register("topic.inviteUsers", invite);
		BackendServer.register("topic.inviteInfo", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null) {
					return BackendServer.error(501);
				}
				String name = topic.optString("name");
				return BackendServer.ok().put("msg", "邀请微信好友加入“" + name + "”~~邀请QQ好友加入“" + name + "”")
						.put("other_msg", "分享“" + name + "”到朋友圈~~在恋恋里邀请好友加入“" + name + "”")
						.put("other2_msg", topic);
			}
		});
	}
}
