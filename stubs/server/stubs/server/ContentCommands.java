package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The content commands of the backend stand-in: square broadcasts (broadcast.check, broadcast.new), the post
 * feed (TalkOperation's dongtai46.*: add, the lists, addLike, addPl, num; a like, a comment or an @ pushes its notice; getDetail is TalkDetailCommands'), Qiniu tokens (qiniu.getToken) and the Qiniu upload itself
 * (http://up.qiniu.com/, multipart: answers {"key","hash","state","url1","url"}), topics (topic.*), families (family.*), love-love
 * (guess.*, guessNew.*) and face-score PK (facescore.*). State lives in the tables "dongtai", "topics",
 * "families", "guesses", "facescores" and "broadcasts"; lists answer under "dts" (the feed) and "list"
 * (the request classes of andengine.entity), one object under "info". The square's lists (broadcast.getNow,
 * broadcast.getBefore) come from "broadcasts", the publish screen's labels (dongtai46.getUserLabel) and the label
 * search (dongtai46.likeLabel) from the seeded "talk_labels" of stubs/data/backend-content.json, counted over the posts,
 * followed by the user's own tags (dongtai46.addLabel, delLabel, sortLabel: rows of talk_labels with his uid).
 */
class ContentCommands {

	static int nextId = 1000;

	static void register() {
		reg("broadcast.check", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the price list that BroadcastOperation.returnPrice parses: a JSON array text under "result",
				// one BroadcastTypeInfo per type (10 text, 12 image, 15/17 top, 19 voice, 20/21 danmu); a voice's
				// myType is the list's voice type 16
				org.json.JSONArray types = new org.json.JSONArray();
				for (int t : new int[] { 10, 12, 15, 17, 19, 20, 21 }) {
					types.put(new JSONObject().put("code", 1600 + t).put("type", t).put("myType", t == 19 ? 16 : t).put("name", "广播")
							.put("price", 100).put("costType", 0));
				}
				return BackendServer.ok().put("price", 100).put("result", types.toString());
			}
		});
		BackendServer.Handler broadcasts = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return broadcasts(r.cmd.equals("broadcast.getBefore"), r.body, s);
			}
		};
		reg("broadcast.getNow", broadcasts);
		reg("broadcast.getBefore", broadcasts);
		reg("dongtai46.getUserLabel", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return talkLabels(r.body, s, 3);
			}
		});
		reg("dongtai46.addLabel", new BackendServer.Handler() { // a user's own tag, kept in talk_labels under his uid
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
					return BackendServer.error(401);
				}
				JSONObject label = add(s, "talk_labels", new JSONObject().put("uid", b.optString("uid")).put("labelName", b.optString("labelName").trim()));
				return BackendServer.ok().put("label", label.put("labelId", label.get("id")));
			}
		});
		reg("dongtai46.delLabel", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!s.checkSession(r.body.optString("uid"), r.body.optString("loginKey"))) {
					return BackendServer.error(401);
				}
				JSONArray rows = s.table("talk_labels");
				for (int i = 0; i < rows.length(); i++) {
					if (rows.getJSONObject(i).optString("labelId").equals(r.body.optString("labelId"))
							&& rows.getJSONObject(i).optString("uid").equals(r.body.optString("uid"))) {
						rows.remove(i);
						return BackendServer.ok().put("msg", "删除成功");
					}
				}
				return BackendServer.error(501).put("msg", "只能删除自己的标签");
			}
		});
		reg("dongtai46.sortLabel", new BackendServer.Handler() { // the user's tags move to the table's end in the order sent
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(401);
				}
				JSONArray rows = s.table("talk_labels"), sorted = new JSONArray();
				for (String id : r.body.optString("labelIds").split(",")) {
					JSONObject label = s.find("talk_labels", "labelId", id);
					if (label != null && uid.equals(label.optString("uid"))) {
						for (int i = rows.length() - 1; i >= 0; i--)
							if (rows.getJSONObject(i) == label)
								rows.remove(i);
						rows.put(label);
					}
					if (label != null) {
						sorted.put(new JSONObject(label.toString()).put("id", label.optInt("labelId")));
					}
				}
				return BackendServer.ok().put("labels", sorted);
			}
		});
		reg("dongtai46.likeLabel", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the label search: the labels whose name holds the keyword less those shown (exceptIds); all as hot
				JSONObject all = talkLabels(r.body, s, Integer.MAX_VALUE);
				JSONArray labels = all.optJSONArray("labels"), found = new JSONArray();
				String except = "," + r.body.optString("exceptIds") + ",";
				for (int i = 0; labels != null && i < labels.length(); i++) {
					JSONObject label = labels.getJSONObject(i);
					if (label.optString("labelName").contains(r.body.optString("keyword"))
							&& !except.contains("," + label.optInt("id") + ",")) {
						found.put(label);
					}
				}
				return labels == null ? all : BackendServer.ok().put("labels", found).put("hotLabels", labels);
			}
		});
		reg("dongtai46.add", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				JSONObject user = s.user(b.optString("uid"));
				JSONObject post = new JSONObject(b.toString());
				if (!post.has("context")) {
					post.put("context", b.optString("content"));
				}
				if (!post.has("imgurls")) {
					post.put("imgurls", b.optString("images", b.optString("imgurl")));
				}
				JSONObject label = s.find("talk_labels", "labelId", b.optString("labelId"));
				if (!post.has("labelName") && label != null) { // my posts' and a label's 发布 send its id only
					post.put("labelName", label.optString("labelName"));
				}
				JSONObject basic = user == null ? null : user.optJSONObject("static");
				if (basic != null) {
					post.put("name", basic.optString("name", basic.optString("nickname")));
					post.put("head", basic.optString("head"));
				}
				post.put("lastUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				JSONObject row = add(s, "dongtai", post);
				for (String at : mentioned(b.optString("atMsg"))) // each @-ed user hears of it
					notice(at, "69", b.optString("uid"), row, row.optString("context"), "", s);
				return BackendServer.ok().put("id", row.get("id")).put("dtId", row.get("id"))
						.put("msg", "发布成功");
			}
		});
		BackendServer.Handler feed = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String field = null, value = null;
				if (r.cmd.endsWith("getByUid")) {
					field = "uid";
					value = r.body.optString("otherUid", r.body.optString("toUid", r.body.optString("tid", r.body.optString("uid"))));
				} else if (r.cmd.endsWith("getByLabel")) {
					field = "labelId";
					value = r.body.optString("labelId");
				}
				JSONArray all = newestFirst(s.table("dongtai"), field, value), dts = new JSONArray();
				List<String> followed = PeopleCommands.list(r.body.optString("uid"), 2, s);
				JSONArray items = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					if (r.cmd.endsWith("getAtt") ? followed.contains(all.getJSONObject(i).optString("uid"))
							: !r.cmd.endsWith("getByPl") || commentedBy(all.getJSONObject(i), r.body.optString("uid"))) {
						dts.put(likedBy(all.getJSONObject(i), r.body.optString("uid")));
						items.put(TalkDetailCommands.item(dts.getJSONObject(dts.length() - 1)));
					}
				}
				return BackendServer.ok().put("dts", dts).put("list", items).put("pageNum", dts.length());
			}
		};
		for (String c : new String[] { "dongtai46.getNewest", "dongtai46.getAtt", "dongtai46.getByUid",
				"dongtai46.getByLabel", "dongtai46.getByPl" }) {
			reg(c, feed);
		}
		reg("dongtai46.num", new BackendServer.Handler() { // the 提醒 tab's counts: my posts, the posts I commented on
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONArray all = s.table("dongtai");
				int posts = 0, commented = 0;
				for (int i = 0; i < all.length(); i++) {
					posts += uid.equals(all.getJSONObject(i).optString("uid")) ? 1 : 0;
					commented += commentedBy(all.getJSONObject(i), uid) ? 1 : 0;
				}
				return BackendServer.ok().put("dtNum", String.valueOf(posts)).put("plNum", String.valueOf(commented));
			}
		});
		reg("dongtai46.addLike", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = post(r, s);
				if (post == null) {
					return BackendServer.error(501);
				}
				post.put("likedNum", post.optInt("likedNum") + 1).put("likers", post.optString("likers") + "," + r.body.optString("uid"));
				notice(post.optString("uid"), "70", r.body.optString("uid"), post, "", "", s);
				return BackendServer.ok().put("msg", "").put("dtId", String.valueOf(post.get("id")));
			}
		});
		reg("dongtai46.addPl", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = post(r, s);
				if (post == null) {
					return BackendServer.error(501);
				}
				JSONArray pls = post.optJSONArray("pls");
				if (pls == null) {
					pls = new JSONArray();
					post.put("pls", pls);
				}
				JSONObject user = s.user(r.body.optString("uid"));
				JSONObject basic = user == null ? null : user.optJSONObject("static");
				JSONObject pl = new JSONObject().put("id", String.valueOf(nextId++)).put("dtId", String.valueOf(post.get("id")))
						.put("uid", r.body.optString("uid")).put("replayContext", r.body.optString("context"))
						.put("name", basic == null ? "" : basic.optString("name", basic.optString("nickname")));
				pls.put(pl);
				post.put("commenNum", pls.length());
				notice(post.optString("uid"), "67", r.body.optString("uid"), post, r.body.optString("context"), pl.getString("id"), s);
				return BackendServer.ok().put("msg", "评论成功").put("dtId", String.valueOf(post.get("id")));
			}
		});
		reg("qiniu.getToken", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String key = UUID.randomUUID().toString().replace("-", "");
				return BackendServer.ok().put("uptoken", "stand-in-token").put("key", key).put("fileName", key);
			}
		});
		reg("qiniu.uplog", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok();
			}
		});
		// topics, families, love-love and PK: adds store the request, lists answer the table, the rest succeed
		reg("topic.createCondition", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// flag#text~~flag#text: the conditions TopicCreateActivity lists (1 met, 0 not)
				return BackendServer.ok().put("msg", "1#已登录~~1#等级达到要求");
			}
		});
		reg("topic.create", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				JSONObject topic = new JSONObject().put("name", b.optString("name"))
						.put("introduce", b.optString("introduce")).put("iconId", b.optString("iconId"))
						.put("masterId", b.optString("uid")).put("members", new JSONArray().put(b.optString("uid"))).put("memberCount", 1);
				add(s, "topics", topic);
				topic.put("topicId", topic.get("id"));
				return BackendServer.ok().put("id", topic.get("id")).put("info", topic);
			}
		});
		reg("topic.info", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null) { // an award (TopicActDetailActivity): its title, picture, helper text, state and rule
					JSONObject award = s.find("topic_awards", "id", r.body.optString("topicId"));
					return award == null ? BackendServer.error(501) : BackendServer.ok().put("info", award);
				}
				// the host's name and head and the members' heads, as TopicInfoActivity shows them
				JSONObject info = new JSONObject(topic.toString()), master = s.user(topic.optString("masterId"));
				JSONObject basic = master == null ? null : master.optJSONObject("static");
				info.put("masterName", basic == null ? "" : basic.optString("name")).put("masterHead", basic == null ? "" : basic.optString("head"));
				StringBuilder heads = new StringBuilder();
				JSONArray members = topic.optJSONArray("members");
				for (int i = 0; members != null && i < members.length(); i++) {
					JSONObject member = s.user(members.optString(i));
					if (member != null && member.optJSONObject("static") != null) {
						heads.append(heads.length() > 0 ? "," : "").append(member.optJSONObject("static").optString("head"));
					}
				}
				return BackendServer.ok().put("info", info.put("memberHeads", heads.toString()));
			}
		});
		BackendServer.Handler joinQuit = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject topic = s.find("topics", "id", r.body.optString("topicId"));
				if (topic == null) {
					return BackendServer.error(501);
				}
				JSONArray members = topic.optJSONArray("members");
				JSONArray kept = new JSONArray();
				String uid = r.body.optString("uid");
				for (int i = 0; members != null && i < members.length(); i++) {
					if (!uid.equals(members.optString(i))) {
						kept.put(members.optString(i));
					}
				}
				boolean join = r.cmd.equals("topic.join") && r.body.optInt("state", -10) != -20;
				if (join) {
					kept.put(uid);
				}
				topic.put("members", kept).put("memberCount", kept.length());
				return BackendServer.ok().put("msg", join ? "加入成功" : "已退出");
			}
		};
		reg("topic.join", joinQuit);
		reg("topic.quit", joinQuit);
		reg("topic.mine", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// created (the user is the master, memberRole 2), then joined (memberRole 1); managed stays empty
				JSONArray all = s.table("topics"), created = new JSONArray(), joined = new JSONArray();
				String uid = r.body.optString("uid");
				for (int i = 0; i < all.length(); i++) {
					JSONObject topic = withRole(all.getJSONObject(i), uid);
					if (topic.getInt("memberRole") == 2) {
						created.put(topic);
					} else if (topic.getInt("memberRole") == 1) {
						joined.put(topic);
					}
				}
				// the open award heads the tab (event_ll, which opens the award list): its title and picture
				JSONObject award = s.find("topic_awards", "status", "1"), answer = BackendServer.ok();
				if (award != null) {
					answer.put("other_msg", new JSONObject().put("id", award.get("id")).put("name", award.optString("title")).put("imageUrls", award.optString("imageUrl")));
				}
				return answer.put("created", created).put("joined", joined).put("managed", new JSONArray()).put("list", joined);
			}
		});
		reg("topic.post", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// a post in a topic (TopicPostRequest): a "dongtai" row with its topicId, in the TalkItem keys that
				// topic.talks lists; the answer's "msg" is the post's id (TalkPublishActivity reads it as the talk id)
				JSONObject b = r.body;
				JSONObject post = s.find("topics", "id", b.optString("topicId")) == null ? null : topicPost(b, b.optString("images"), b.optString("images"), s);
				return post == null ? BackendServer.error(501) : BackendServer.ok().put("msg", String.valueOf(post.get("id")));
			}
		});
		BackendServer.Handler topics = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the topics, newest first, each with the asking user's memberRole (topic.hot and topic.search alike;
				// a search of type 0 finds the topic by its id, else those whose name holds the keyword)
				JSONArray all = newestFirst(s.table("topics"), null, null), list = new JSONArray();
				String keyword = r.body.optString("keyword");
				for (int i = 0; i < all.length(); i++) {
					JSONObject topic = all.getJSONObject(i);
					if (!r.cmd.equals("topic.search") || (r.body.optInt("type") == 0 ? topic.optString("id").equals(keyword) : topic.optString("name").contains(keyword))) {
						list.put(withRole(topic, r.body.optString("uid")));
					}
				}
				return BackendServer.ok().put("list", list);
			}
		};
		for (String c : new String[] { "topic.list", "topic.hot", "topic.search" }) {
			reg(c, topics);
		}
		table("family.create", "families", true);
		for (String c : new String[] { "facescore.getFacescorePKList", "facescore.getMyLikeList", "facescore.getWarnList" }) {
			table(c, "facescores", false);
		}
		for (String c : new String[] { "topic.transfer", "facescore.deleteMyLike", "facescore.getNewPKNum" }) {
			reg(c, new BackendServer.Handler() {
				public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
					return BackendServer.ok().put("list", new JSONArray()).put("msg", "");
				}
			});
		}
	}

	/** A post of the request's uid in its topicId (topic or award) with its content and pictures, kept in "dongtai"; null for no such user. */
	static JSONObject topicPost(JSONObject b, String small, String big, BackendState s) throws Exception {
		JSONObject user = s.user(b.optString("uid"));
		if (user == null) {
			return null;
		}
		JSONObject basic = user.optJSONObject("static");
		JSONObject post = new JSONObject().put("uid", b.optString("uid")).put("userId", b.optString("uid")).put("topicId", b.optString("topicId"))
				.put("content", b.optString("content")).put("context", b.optString("content"))
				.put("smallImages", small).put("bigImages", big)
				.put("imgurls", big).put("atInfo", b.optString("mentions"))
				.put("nickname", basic == null ? "" : basic.optString("name"))
				.put("name", basic == null ? "" : basic.optString("name"))
				.put("head", basic == null ? "" : basic.optString("head"))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		post.put("lastUpdateTime", post.getString("time"));
		return add(s, "dongtai", post);
	}

	static void reg(String cmd, BackendServer.Handler h) {
		BackendServer.register(cmd, h);
	}

	/** A command that adds its request to a table (answers the row under "info") or lists the table. */
	static void table(String cmd, final String table, final boolean add) {
		reg(cmd, new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (add) {
					return BackendServer.ok().put("info", add(s, table, r.body));
				}
				return BackendServer.ok().put("list", newestFirst(s.table(table), null, null));
			}
		});
	}

	/** The topic as uid sees it: memberRole 2 its host, 1 a member, 0 neither. */
	static JSONObject withRole(JSONObject topic, String uid) throws Exception {
		JSONArray members = topic.optJSONArray("members");
		boolean member = members != null && members.toString().contains("\"" + uid + "\"");
		return new JSONObject(topic.toString()).put("memberRole", uid.equals(topic.optString("masterId")) ? 2 : member ? 1 : 0);
	}

	/** The post as the user sees it: "liked" whether he liked it (the likers addLike keeps). */
	static JSONObject likedBy(JSONObject post, String uid) throws Exception {
		return new JSONObject(post.toString()).put("liked", java.util.Arrays.asList(post.optString("likers").split(",")).contains(uid));
	}

	/**
	 * A post's notice from one user to another (67 a comment, 69 an @ in a post, 70 a like), its body as
	 * TalkMessageFragment lists it (the text, the post's id, first picture and text); kept while he is away.
	 */
	static void notice(String to, String type, String from, JSONObject post, String content, String id, BackendState s) throws Exception {
		if (to.length() == 0 || to.equals(from)) {
			return;
		}
		JSONObject body = new JSONObject().put("type", type).put("dtId", post.opt("id")).put("id", id).put("content", content)
				.put("image", post.optString("imgurls").split(",")[0]).put("refContent", post.optString("context"));
		PushRelay.push(to, type, WorldsCommands.message("talk-" + type + "-" + nextId++, from, body.toString(), Worlds2Commands.now(), s));
	}

	/** Whether uid has a comment under the post. */
	static boolean commentedBy(JSONObject post, String uid) {
		JSONArray pls = post.optJSONArray("pls");
		for (int i = 0; pls != null && i < pls.length(); i++) {
			if (uid.equals(pls.optJSONObject(i).optString("uid"))) {
				return true;
			}
		}
		return false;
	}

	/** The post a request names by "dtId" (or "id", "talkId"). */
	static JSONObject post(BackendServer.Request r, BackendState s) {
		String id = r.body.optString("dtId", r.body.optString("id", r.body.optString("talkId")));
		return s.find("dongtai", "id", id);
	}

	/**
	 * The square's broadcasts as FriendDinamicInfo.unmashalBroadcast reads them: type 0 only the newest one (the
	 * message tab's preview, an object under "result"), else a list under "result" of type 1 everyone's, 2 my
	 * friends', 3 mine, 4 those that @ me (uids): the newest 20, for getBefore the 20 just older than id (type 4:
	 * SquareActivity's page number id, 20 a page), oldest first as the screens list them (the newest at the bottom).
	 */
	static JSONObject broadcasts(boolean before, JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(401);
		}
		int type = b.optInt("type", 1);
		List<String> friends = PeopleCommands.list(uid, 1, s);
		JSONArray list = new JSONArray();
		JSONArray all = s.table("broadcasts");
		int skip = before && type == 4 ? (b.optInt("id") - 1) * 20 : 0;
		for (int i = all.length() - 1; i >= 0 && list.length() < 20; i--) {
			JSONObject row = all.getJSONObject(i);
			String from = row.optString("uid");
			boolean shown = type == 0 || type == 1 || (type == 2 && friends.contains(from)) || (type == 3 && from.equals(uid))
					|| (type == 4 && (mentioned(row.optString("uids")).contains(uid) || java.util.Arrays.asList(row.optString("uids").split("[,;]")).contains(uid)));
			if (shown && (before && type != 4 ? row.optLong("id") < b.optLong("id") : skip-- <= 0)) {
				list.put(listed(row, s));
			}
		}
		if (type == 0) {
			return BackendServer.ok().put("result", list.length() > 0 ? list.getJSONObject(0).toString() : "");
		}
		JSONArray page = new JSONArray();
		for (int i = list.length() - 1; i >= 0; i--) {
			page.put(list.get(i));
		}
		return BackendServer.ok().put("result", page.toString());
	}

	/** A kept broadcast as the lists and the square's push (26) give it to FriendDinamicInfo.unmashalBroadcast. */
	static JSONObject listed(JSONObject row, BackendState s) throws Exception {
		String from = row.optString("uid");
		JSONObject user = s.user(from);
		JSONObject basic = user == null || user.optJSONObject("static") == null ? new JSONObject() : user.optJSONObject("static");
		JSONObject dynamic = user == null || user.optJSONObject("dynamic") == null ? new JSONObject() : user.optJSONObject("dynamic");
		int kind = row.optInt("code") - 1600;
		// a voice (19, body "url;seconds") is listed as type 16 with its soundUrl and soundTime
		String[] voice = kind == 19 ? row.optString("body").split(";") : new String[] { "", "0" };
		return new JSONObject().put("id", row.optString("id")).put("uid", from).put("type", kind == 19 ? 16 : kind).put("code", row.optInt("code"))
				.put("soundUrl", voice[0]).put("soundTime", voice.length > 1 ? voice[1] : "0")
				.put("body", row.optString("body")).put("color", row.optInt("color")).put("image", row.optString("image"))
				.put("imageBig", row.optString("image")).put("uids", row.optString("uids")).put("time", row.optString("time"))
				.put("name", basic.optString("name")).put("head", basic.optString("head")).put("sex", basic.optInt("gender"))
				.put("vipLevel", dynamic.optInt("vipLevel")).put("level", dynamic.optInt("level"))
				.put("isSuper", kind == 15 || kind == 17 ? 1 : 0);
	}

	/**
	 * dongtai46.getUserLabel: the first fixed seeded post labels (3: the feed's menu takes three as its fixed tags and
	 * the rest as the user's own; the label search has them all), then the user's own in his order, each with the
	 * number of posts that carry it (labelId); totalNum is the most own tags a user keeps (TalkUsrTagActivity's 6).
	 */
	static JSONObject talkLabels(JSONObject b, BackendState s, int fixed) throws Exception {
		if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(401);
		}
		JSONArray labels = new JSONArray();
		JSONArray rows = s.table("talk_labels");
		JSONArray posts = s.table("dongtai");
		int mine = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject label = rows.getJSONObject(i);
			if (label.has("uid") && !label.optString("uid").equals(b.optString("uid"))) {
				continue; // another user's own tag
			}
			if (!label.has("uid") && fixed-- <= 0) {
				continue; // a seeded label past the fixed ones
			}
			int hot = 0;
			for (int j = 0; j < posts.length(); j++) {
				JSONObject post = posts.getJSONObject(j);
				if (post.optString("labelId").equals(label.optString("labelId"))) {
					hot++;
					mine += post.optString("uid").equals(b.optString("uid")) ? 1 : 0;
				}
			}
			labels.put(new JSONObject(label.toString()).put("id", label.optInt("labelId")).put("hotNum", hot));
		}
		return BackendServer.ok().put("labels", labels).put("totalNum", 6).put("num", mine);
	}

	/** A square broadcast kept (broadcast.new, once NearbyCommands has taken its price): its id. */
	static JSONObject newBroadcast(JSONObject body, BackendState s) throws Exception {
		JSONObject row = add(s, "broadcasts", body);
		row.remove("loginKey");
		row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (String at : mentioned(row.optString("uids"))) { // the @-ed hear of it (push 27: the message box's 广场 row, the @我的 count)
			PushRelay.push(at, "27", WorldsCommands.message("square-" + row.get("id") + "-" + at, row.optString("uid"), new JSONObject()
					.put("body", row.optString("body")).put("image", row.optString("image")).put("time", row.optString("time")).toString(),
					row.optString("time"), s));
		}
		JSONArray users = s.table("users"); // everybody else's square takes it in as it comes (push 26, not kept)
		for (int i = 0; i < users.length(); i++) {
			if (!users.getJSONObject(i).optString("uid").equals(row.optString("uid"))) {
				PushRelay.send(users.getJSONObject(i).optString("uid"), "26", new JSONObject().put("body", listed(row, s).toString()), false);
			}
		}
		return BackendServer.ok().put("result", String.valueOf(row.get("id")));
	}

	/** The uids of an @ list as the app writes it (@name^#uid^@#@name^#uid). */
	static List<String> mentioned(String at) {
		List<String> uids = new ArrayList<String>();
		for (String part : at.split("\\^@#")) {
			if (part.contains("^#")) {
				uids.add(part.substring(part.indexOf("^#") + 2));
			}
		}
		return uids;
	}

	static JSONObject add(BackendState s, String table, JSONObject row) throws Exception {
		row.put("id", nextId++);
		s.table(table).put(row);
		return row;
	}

	/**
	 * A user's 恋恋说 as the log-in and profile answers' "talk" give it (the app reads it as his talkInfo): the
	 * pictures of his posts, newest first, ';'-separated (the profile's row shows the first three), else the number
	 * of his posts (the row without pictures); empty, and no row, while he has none.
	 */
	static String talk(String uid, BackendState s) {
		JSONArray posts = newestFirst(s.table("dongtai"), "uid", uid);
		StringBuilder pictures = new StringBuilder();
		for (int i = 0; i < posts.length(); i++) {
			for (String url : posts.optJSONObject(i).optString("imgurls").split(",")) {
				if (url.length() > 0) {
					pictures.append(pictures.length() > 0 ? ";" : "").append(url);
				}
			}
		}
		return pictures.length() > 0 ? pictures.toString() : posts.length() > 0 ? String.valueOf(posts.length()) : "";
	}

	static JSONArray newestFirst(JSONArray table, String field, String value) {
		JSONArray out = new JSONArray();
		for (int i = table.length() - 1; i >= 0; i--) {
			JSONObject row = table.optJSONObject(i);
			if (row != null && (field == null || row.optString(field).equals(value))) {
				out.put(row);
			}
		}
		return out;
	}

	/**
	 * http://up.qiniu.com/: the multipart upload of com.qiniu.io; answers the key given (or a new one). A head picture
	 * (x:type 0, UploadMultiMedia's userHead) becomes the head of the account x:uid; an album photo (x:type 1, userPic)
	 * is kept last in its album, and its id answered; a marriage background (14) is kept on x:uid's couple; an
	 * authentication video (7, VideoAuthen) puts x:uid under review (isAuth -1, read from the log-in and profile
	 * answers' userStatic); a voice intro (6, introduceSelfAudio) is x:uid's userStatic voice ("url;x:second"); a group's
	 * head (29, chatGroupHead) is group x:groupId's chatGroupHead. A chat's
	 * picture or voice is its message (chatMedia).
	 */
	static JSONObject qiniuUpload(InputStream in, String contentType, BackendState s) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		String body = new String(bytes.toByteArray(), "ISO-8859-1");
		String key = field(body, "key");
		if (key == null || key.length() == 0) {
			key = UUID.randomUUID().toString().replace("-", "");
		}
		String url = "http://img.example/" + key;
		JSONObject user = s.user(field(body, "x:uid"));
		String type = field(body, "x:type");
		JSONObject basic = user == null ? null : user.optJSONObject("static");
		if (basic != null && "0".equals(type)) {
			basic.put("head", url).put("headBig", url);
		} else if (basic != null && "7".equals(type)) {
			basic.put("isAuth", -1);
		} else if (basic != null && "6".equals(type)) {
			basic.put("voice", url + ";" + field(body, "x:second"));
		}
		// the app's upload callers read the callback answer: "state" and the stored picture's "url1"/"url"
		JSONObject answer = new JSONObject().put("key", key).put("hash", Integer.toHexString(body.hashCode()))
				.put("state", true).put("url1", url).put("url", url);
		if ("1".equals(field(body, "x:type")) && user != null) {
			JSONArray albums = user.has("albums") ? user.getJSONArray("albums") : new JSONArray();
			user.put("albums", albums.put(new JSONObject().put("id", nextId).put("url", url).put("urlSmall", url)));
			answer.put("id", nextId++);
		}
		JSONObject couple = "14".equals(field(body, "x:type")) ? WorldsCommands.marriage(field(body, "x:uid"), s) : null;
		if (couple != null) {
			couple.put("background", url);
		}
		JSONObject group = "29".equals(type) ? s.find("chat_groups", "chatGroupId", field(body, "x:groupId")) : null;
		if (group != null) {
			group.put("chatGroupHead", url);
		}
		chatMedia(field(body, "x:type"), body, url, s);
		return answer;
	}

	/**
	 * A chat's picture or voice from x:uid, whose upload is its message (the app sends no other): a private one
	 * (x:type 4, 5; x:toUid, x:mid, x:second) is pushed to x:toUid as a picture (2, body and bodySmall the picture) or
	 * a voice (4, body the voice, voiceTime), kept for him when he is out, as a private text is; a group's (28, 27;
	 * x:groupId) goes to the other members as the group's picture (type 4, imageBig and imageSmall) or voice (type 3,
	 * voiceUrl, voiceTime), as a group text does (PushRelay.fromMember).
	 */
	private static void chatMedia(String type, String body, String url, BackendState s) throws Exception {
		String from = field(body, "x:uid");
		String sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if ("4".equals(type) || "5".equals(type)) {
			JSONObject push = new JSONObject().put("from", from).put("fromUserName", WorldsCommands.name(from, s))
					.put("image", WorldsCommands.head(from, s)).put("body", url).put("mobileId", field(body, "x:mid"))
					.put("sendTime", sent).put("id", "chat-" + from + "-" + System.nanoTime()); // the row's id, as a text's
			if ("4".equals(type)) {
				PushRelay.push(field(body, "x:toUid"), "2", push.put("bodySmall", url));
			} else {
				PushRelay.push(field(body, "x:toUid"), "4", push.put("voiceTime", field(body, "x:second")));
			}
		} else if ("27".equals(type) || "28".equals(type)) {
			JSONObject message = new JSONObject().put("uid", from).put("name", WorldsCommands.name(from, s))
					.put("head", WorldsCommands.head(from, s)).put("mobileId", field(body, "x:mid")).put("time", sent);
			if ("28".equals(type)) {
				message.put("type", 4).put("content", "[图片]").put("imageBig", url).put("imageSmall", url);
			} else {
				message.put("type", 3).put("voiceUrl", url).put("voiceTime", Integer.parseInt(field(body, "x:second")));
			}
			PushRelay.fromMember(field(body, "x:groupId"), from, message, field(body, "x:mid"));
		}
	}

	/** The value of a multipart text field, or null. */
	private static String field(String body, String name) {
		int i = body.indexOf("name=\"" + name + "\"");
		if (i < 0) {
			return null;
		}
		int start = body.indexOf("\r\n\r\n", i) + 4;
		return body.substring(start, body.indexOf("\r\n", start));
	}
}
