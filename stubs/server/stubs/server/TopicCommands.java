package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The topic commands of the backend stand-in that ContentCommands lacks, in the shapes InviteRequest and
 * TopicRequest parse: the icon catalogue ("topic_icons", operator content) for topic.icons, the award area
 * ("topic_awards") for topic.awardList, a topic for topic.talks ("info" with the asking user's joinState; its
 * posts, the "dongtai" rows whose topicId is the topic, under "list"), its members (the users named in the
 * topic's "members") for topic.members, a like of a post (topic.like, as dongtai46.addLike counts it), and the invite texts for topic.inviteInfo ("msg" and "other_msg" each
 * hold two texts split by "~~", "other2_msg" the topic).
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
				// the topic with the asking user's joinState (1 a member, 0 not), its posts, no further page
				JSONArray members = topic.optJSONArray("members");
				boolean joined = members != null && members.toString().contains("\"" + r.body.optString("uid") + "\"");
				JSONObject info = new JSONObject(topic.toString()).put("joinState", joined ? 1 : 0)
						.put("intro", topic.optString("introduce"));
				JSONArray posts = ContentCommands.newestFirst(s.table("dongtai"), "topicId", r.body.optString("topicId")), list = new JSONArray();
				for (int i = 0; i < posts.length(); i++) { // each with its likes and whether the asking user is a liker
					list.put(ContentCommands.likedBy(posts.getJSONObject(i), r.body.optString("uid")).put("likeCount", posts.getJSONObject(i).optInt("likedNum")));
				}
				return BackendServer.ok().put("info", info).put("other2_msg", "").put("list", list);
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
