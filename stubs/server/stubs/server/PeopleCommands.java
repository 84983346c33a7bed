package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The people commands of the backend stand-in, in the shapes their request classes parse:
 * mobile.getContacts (ContactsRequest and RelationOperation: counts, friends/concerns/fans lists, follow,
 * unfollow, blacklist, the recommended users), user.searchUserById (AddFriend), mobileUser.info (UserinfoOperation 1301, another
 * user's profile; each look is kept as a visit), mobileChance.user (XiehouRequest: the users nearest to the
 * position the app sends, which comes from the Baidu stand-in's setting, each with his last log-in (onlineTime, the row's 刚刚/x分钟前), headed by the charm list's first heads), mobileGroup.get / mobileGroup.handler
 * (ChatGroupOperation: group list, members, create, add, remove, quit, the messages the relay kept; the members of
 * a group its maker dissolves and a member he removes get push 21, the group's id, which drops it on their phones),
 * mobileTrade.redPackageList / redPackageCharge (the red packet top-up, chargeType ALIPAY an order string, ZWEIXING
 * WeChat Pay's fields: the order goes to the billing stand-ins,
 * which answer unpaid unless a test's switch pays it; a paid order's notice, mobileTrade.redPackagePaid, posts the
 * packet to the group) and mobileGroup.packet (grab a share, the packet and its records),
 * mobileMsg.info (MainPageOperation 1208: the private chat's relation), truth.get (ChatTrthOperation 1218: the
 * next truth question for the pair, from the operator's "chat_truths", pushed to tid as type 7 too), mobileMsg.check (1206: may uid chat
 * with tid, from the blacklists), mobileUser.photoAction (UserPhotoOperation 1311-1316: likes and comments
 * of an album photo, which mobileUser.info counts into each photo), mobile.getContactsMark (the remarks) and
 * mobileReport.add (reports of users and, type 17, of groups).
 *
 * State: "follows" rows {uid, tid} (uid follows tid), "blacks" rows {uid, tid}, "visits" rows {uid, vid, time}
 * (vid looked at uid), "chat_groups" rows {chatGroupId, chatGroupName, createUid, members [uid...]}, "remarks" rows
 * {uid, tid, markName}, "reports" rows (the request); users may carry "lat"/"lon" and "cityCode" in "static".
 * Operator content: "people_red_packet_charges" (the top-up choices).
 */
class PeopleCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int NO_USER = 901; // 你查找的用户不存在
	static final int LIST_END = 1213; // 列表的最后一项
	static final int GROUP_LIMIT = 50;
	static final int PAGE = 20;
	static final String WECHAT_PARTNER = "10000100"; // the stand-in's WeChat Pay merchant
	static int nextGroupId = 1001; // a dissolved group's id is never given again

	static void register() {
		BackendServer.register("mobile.getContacts", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return contacts(r.body, s);
			}
		});
		BackendServer.register("user.searchUserById", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject user = s.user(r.body.optString("fid"));
				return BackendServer.ok().put("result", user == null ? String.valueOf(NO_USER)
						: row(user, 0, "").toString());
			}
		});
		BackendServer.register("mobileUser.info", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return info(r.body, s);
			}
		});
		BackendServer.register("mobileMsg.info", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the chat's header (ChatStateInfo): how the two relate; pictures and voice need friends (2)
				int relation = relation(r.body.optString("uid"), r.body.optString("tid"), s);
				return pair(BackendServer.ok().put("relation", relation).put("image", relation == 2).put("chatLimitCode", 0)
						.put("chatDetailCode", 0), r.body.optString("uid"), r.body.optString("tid"), s);
			}
		});
		BackendServer.register("truth.get", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// ChatTrthOperation 1218: the next of "chat_truths" for this pair, as question^@#answer^#answer...
				JSONObject b = r.body;
				JSONArray truths = s.table("chat_truths");
				if (!s.checkSession(b.optString("uid"), b.optString("loginKey")) || truths.length() == 0) {
					return BackendServer.error(501);
				}
				JSONArray asked = s.table("truths_asked");
				int n = 0;
				for (int i = 0; i < asked.length(); i++)
					if (b.optString("uid").equals(asked.getJSONObject(i).optString("uid"))
							&& b.optString("tid").equals(asked.getJSONObject(i).optString("tid")))
						n++;
				asked.put(new JSONObject().put("uid", b.optString("uid")).put("tid", b.optString("tid")));
				JSONObject truth = truths.getJSONObject(n % truths.length());
				JSONArray answers = truth.getJSONArray("answers");
				StringBuilder result = new StringBuilder(truth.optString("question")).append("^@#");
				for (int i = 0; i < answers.length(); i++)
					result.append(i > 0 ? "^#" : "").append(answers.getString(i));
				// the question reaches tid too (the asker's row is only local), under the asker's mobileId
				String uid = b.optString("uid");
				PushRelay.push(b.optString("tid"), "7", WorldsCommands.message(b.optString("mobileId"), uid, result.toString(), Worlds2Commands.now(), s)
						.put("mobileId", b.optString("mobileId")));
				return BackendServer.ok().put("result", result.toString());
			}
		});
		BackendServer.register("mobile.getContactsMark", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return remarks(r.body, s);
			}
		});
		BackendServer.register("mobileReport.add", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return report(r.body, s);
			}
		});
		BackendServer.register("mobileUser.photoAction", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return photoAction(r.body, s);
			}
		});
		BackendServer.register("mobileMsg.check", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return chatCheck(r.body, s);
			}
		});
		BackendServer.register("mobileChance.user", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return nearby(r.body, s);
			}
		});
		BackendServer.register("mobileGroup.get", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return groupGet(r.body, s);
			}
		});
		BackendServer.register("mobileGroup.handler", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return groupHandle(r.body, s);
			}
		});
		BackendServer.register("mobileTrade.redPackageList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("mobileChargeList", s.table("people_red_packet_charges").toString());
			}
		});
		BackendServer.register("mobileTrade.redPackageCharge", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!s.checkSession(r.body.optString("uid"), r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL_USER);
				}
				// An order for the billing stand-in; nothing is paid until it says so (to notify_url).
				String order = "rp" + System.currentTimeMillis();
				s.table("people_red_packet_orders").put(new JSONObject().put("order", order)
						.put("uid", r.body.optString("uid")).put("groupId", r.body.optString("groupId"))
						.put("code", r.body.optInt("code")).put("userNum", r.body.optInt("userNum"))
						.put("body", r.body.optString("body")).put("paid", false));
				String notify = "http://pay.groupchat.example/call.do?cmd=mobileTrade.redPackagePaid";
				if ("ZWEIXING".equals(r.body.optString("chargeType"))) {
					return wechatOrder(order, r.body.optString("body"), notify);
				}
				return BackendServer.ok().put("orderInfo", "out_trade_no=\"" + order + "\"&subject=\"红包\"&notify_url=\""
						+ notify + "\"");
			}
		});
		BackendServer.register("mobileTrade.redPackagePaid", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return redPacketPaid(r.uri.getRawQuery(), s);
			}
		});
		BackendServer.register("mobileGroup.packet", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return packet(r.body, s);
			}
		});
	}

	/** mobile.getContacts, by "type" (ContactsRequest's list; RelationOperation's 6, 7, 8, 17). */
	static JSONObject contacts(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.has("tid") ? b.optString("tid") : b.optString("suid");
		switch (b.optInt("type", -1)) {
		case 0:
			return BackendServer.ok().put("friendSize", list(uid, 1, s).size())
					.put("concernSize", list(uid, 2, s).size()).put("followSize", list(uid, 3, s).size())
					.put("groupNum", groupsOf(uid, s).size());
		case 1:
		case 2:
		case 3: {
			List<String> uids = list(uid, b.optInt("type"), s);
			int page = Math.max(1, b.optInt("pageIndex", 1));
			JSONArray result = new JSONArray();
			for (int i = (page - 1) * PAGE; i < uids.size() && i < page * PAGE; i++) {
				result.put(row(s.user(uids.get(i)), relation(uid, uids.get(i), s), ""));
			}
			// a page past the end says so (FansConcernActivity asks for pages until it hears it)
			return page > 1 && result.length() == 0 ? BackendServer.error(LIST_END).put("msg", "")
					: BackendServer.ok().put("result", result);
		}
		case 4:
		case 5:
			if (!s.checkSession(uid, b.optString("loginKey")) || s.user(tid) == null || uid.equals(tid)) {
				return BackendServer.error(ILLEGAL_USER);
			}
			if (b.optInt("type") == 4) {
				if (!has("follows", uid, tid, s)) {
					s.table("follows").put(new JSONObject().put("uid", uid).put("tid", tid));
				}
				return BackendServer.ok().put("msg", "关注成功");
			}
			remove("follows", uid, tid, s);
			return BackendServer.ok().put("msg", "取消关注成功");
		case 6: {
			JSONArray result = new JSONArray();
			for (String t : pairs("blacks", uid, true, s)) {
				result.put(row(s.user(t), 0, ""));
			}
			return BackendServer.ok().put("result", result.toString());
		}
		case 7:
			if (!s.checkSession(uid, b.optString("loginKey")) || s.user(tid) == null) {
				return BackendServer.error(ILLEGAL_USER);
			}
			if (!has("blacks", uid, tid, s)) {
				s.table("blacks").put(new JSONObject().put("uid", uid).put("tid", tid));
			}
			remove("follows", uid, tid, s);
			return BackendServer.ok();
		case 8:
			if (!s.checkSession(uid, b.optString("loginKey"))) {
				return BackendServer.error(ILLEGAL_USER);
			}
			remove("blacks", uid, tid, s);
			return BackendServer.ok();
		case 9:
			// ContactsRequest shows the answer's msg as it is
			return s.user(tid) != null ? BackendServer.ok() : BackendServer.error(NO_USER).put("msg", "你查找的用户不存在");
		case 14: {
			// 推荐关注 (TalkRecommendFollowActivity): a batch of the others that uid neither follows nor blacklists
			JSONArray result = new JSONArray();
			JSONArray users = s.table("users");
			for (int i = 0; i < users.length() && result.length() < PAGE; i++) {
				String t = users.getJSONObject(i).optString("uid");
				if (!t.equals(uid) && !has("follows", uid, t, s) && !has("blacks", uid, t, s)) {
					result.put(row(users.getJSONObject(i), 0, ""));
				}
			}
			return BackendServer.ok().put("result", result);
		}
		case 17:
			// 0 none, 1 uid blacklisted tid, 2 tid blacklisted uid, 3 both (ChatActivity's blackRelation)
			return BackendServer.ok().put("result", (has("blacks", uid, tid, s) ? 1 : 0) + (has("blacks", tid, uid, s) ? 2 : 0));
		default:
			return BackendServer.error(ILLEGAL_USER);
		}
	}

	/**
	 * mobile.getContactsMark (UserinfoOperation): type 1 keeps uid's remark for tid ("markName"; an empty one drops
	 * it), type 2 answers uid's remarks as a JSON text of {followedId, markName}.
	 */
	static JSONObject remarks(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (b.optInt("type") == 1) {
			String tid = b.optString("tid");
			if (s.user(tid) == null) {
				return BackendServer.error(NO_USER);
			}
			remove("remarks", uid, tid, s);
			if (b.optString("markName").length() > 0) {
				s.table("remarks").put(new JSONObject().put("uid", uid).put("tid", tid).put("markName", b.optString("markName")));
			}
			return BackendServer.ok();
		}
		JSONArray result = new JSONArray();
		JSONArray rows = s.table("remarks");
		for (int i = 0; i < rows.length(); i++) {
			if (uid.equals(rows.getJSONObject(i).optString("uid"))) {
				result.put(new JSONObject().put("followedId", rows.getJSONObject(i).optString("tid"))
						.put("markName", rows.getJSONObject(i).optString("markName")));
			}
		}
		return BackendServer.ok().put("result", result.toString());
	}

	/**
	 * mobileReport.add: keeps the report of a user, or with type 17 (a group's 举报) of the group tid; a report of a
	 * user (no room "rid", no "commentId") also puts him on the reporter's blacklist, as the profile's 拉黑并举报 asks.
	 */
	static JSONObject report(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.optString("tid");
		boolean group = b.optInt("type") == 17;
		if (!s.checkSession(uid, b.optString("loginKey"))
				|| (group ? s.find("chat_groups", "chatGroupId", tid) : s.user(tid)) == null) {
			return BackendServer.error(ILLEGAL_USER);
		}
		s.table("reports").put(new JSONObject(b.toString()).put("time", System.currentTimeMillis()));
		if (!group && !b.has("rid") && !b.has("commentId") && !uid.equals(tid) && !has("blacks", uid, tid, s)) {
			s.table("blacks").put(new JSONObject().put("uid", uid).put("tid", tid));
			remove("follows", uid, tid, s);
		}
		return BackendServer.ok();
	}

	/**
	 * mobileUser.photoAction on an album photo (albumId; aid its owner) by "type": 1 like (once; result the
	 * number of likes), 2 comment and 3 a reply or @ (tid "name^#uid", uids; result the comment's id), 4 delete
	 * a comment (albumId is then the comment's id; its writer or the photo's owner), 5 the comments and 6 the
	 * likes, newest first, 20 a page (pageNum). Likes and comments are "photo_praises" {albumId, uid, time}
	 * and "photo_comments" {id, albumId, uid, content, tid, tname, uids, time}.
	 */
	static JSONObject photoAction(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int type = b.optInt("type");
		String albumId = b.optString("albumId");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		if (type == 5 || type == 6) {
			List<JSONObject> list = rows(type == 5 ? "photo_comments" : "photo_praises", albumId, s);
			int page = Math.max(1, b.optInt("pageNum", 1));
			JSONArray result = new JSONArray();
			for (int i = list.size() - 1 - (page - 1) * PAGE; i >= 0 && result.length() < PAGE; i--) {
				JSONObject row = new JSONObject(list.get(i).toString());
				JSONObject user = s.user(row.optString("uid"));
				JSONObject basic = user == null || user.optJSONObject("static") == null ? new JSONObject() : user.optJSONObject("static");
				result.put(row.put("name", basic.optString("name")).put("head", basic.optString("head")));
			}
			return BackendServer.ok().put("result", result.toString());
		}
		if (s.user(uid) == null || !s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (type == 4) {
			JSONObject comment = s.find("photo_comments", "id", albumId);
			JSONObject photo = comment == null ? null : album(comment.optString("albumId"), s);
			if (comment == null || (!comment.optString("uid").equals(uid) && (photo == null || !photo.optString("owner").equals(uid)))) {
				return BackendServer.error(ILLEGAL_USER).put("msg", "不能删除这条评论");
			}
			remove(s.table("photo_comments"), comment);
			return BackendServer.ok();
		}
		JSONObject photo = album(albumId, s);
		if (photo == null) {
			return BackendServer.error(501).put("msg", "照片不存在");
		}
		if (type == 1) {
			for (JSONObject praise : rows("photo_praises", albumId, s)) {
				if (praise.optString("uid").equals(uid)) {
					return BackendServer.error(149).put("msg", "你已赞过该照片");
				}
			}
			s.table("photo_praises").put(new JSONObject().put("albumId", albumId).put("uid", uid).put("time", now));
			return BackendServer.ok().put("result", String.valueOf(rows("photo_praises", albumId, s).size()));
		}
		if ((type == 2 || type == 3) && b.optString("content").trim().length() > 0) {
			JSONArray comments = s.table("photo_comments");
			int id = comments.length() == 0 ? 1 : comments.getJSONObject(comments.length() - 1).optInt("id") + 1;
			String[] to = b.optString("tid").split("\\^#");
			comments.put(new JSONObject().put("id", id).put("albumId", albumId).put("uid", uid).put("content", b.optString("content"))
					.put("tname", to.length == 2 ? to[0] : "").put("tid", to.length == 2 ? to[1] : "").put("uids", b.optString("uids"))
					.put("time", now));
			return BackendServer.ok().put("result", id).put("msg", "评论成功");
		}
		return BackendServer.error(501);
	}

	/** The rows of a table that belong to an album photo. */
	static List<JSONObject> rows(String table, String albumId, BackendState s) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = s.table(table);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("albumId").equals(albumId)) {
				list.add(all.getJSONObject(i));
			}
		}
		return list;
	}

	/** An album photo of any user by its id (with "owner", the user's uid), or null. */
	static JSONObject album(String id, BackendState s) throws Exception {
		JSONArray users = s.table("users");
		for (int i = 0; i < users.length(); i++) {
			JSONArray albums = users.getJSONObject(i).optJSONArray("albums");
			for (int j = 0; albums != null && j < albums.length(); j++) {
				if (albums.getJSONObject(j).optString("id").equals(id)) {
					return new JSONObject(albums.getJSONObject(j).toString()).put("owner", users.getJSONObject(i).optString("uid"));
				}
			}
		}
		return null;
	}

	static void remove(JSONArray table, JSONObject row) {
		for (int i = table.length() - 1; i >= 0; i--) {
			if (table.opt(i) == row) {
				table.remove(i);
			}
		}
	}

	/**
	 * mobileMsg.check (ChatStateInfo, before a chat opens from a profile): 400 chat allowed, 404 uid has tid on
	 * his blacklist, 403 tid has uid on his; pictures and voice need friends (relation 2).
	 */
	static JSONObject chatCheck(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.optString("tid");
		if (s.user(uid) == null || s.user(tid) == null) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int limit = has("blacks", uid, tid, s) ? 404 : has("blacks", tid, uid, s) ? 403 : 400;
		int relation = relation(uid, tid, s);
		return pair(BackendServer.ok().put("chatLimitCode", limit).put("chatDetailCode", 0).put("relation", relation)
				.put("image", relation == 2).put("hobby", ""), uid, tid, s);
	}

	/**
	 * The chat's 拜师/收徒 and couple's header: teacherHandler 1 where uid may ask tid to be his master, 2 where he
	 * may take tid as apprentice (as mobileTeacher.handler types 1 and 2 allow); for a couple, their 亲密值 and
	 * days married as the marriage page answers them.
	 */
	static JSONObject pair(JSONObject answer, String uid, String tid, BackendState s) throws Exception {
		JSONObject m = WorldsCommands.marriage(uid, s);
		boolean couple = m != null && (m.optString("hid").equals(tid) || m.optString("wid").equals(tid));
		return answer.put("teacherHandler", Worlds2Commands.mayTeach(tid, uid, s) ? 1
				: Worlds2Commands.mayTeach(uid, tid, s) ? 2 : 0).put("marryValue", couple ? m.optInt("value") : 0)
				.put("marryDays", couple && m.optInt("level") > 0 ? WorldsCommands.days(m.optString("marryTime")) : 0);
	}

	/** Another user's profile (uid looks at tid), in the shape of the log-in answer; the look is a visit. */
	static JSONObject info(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.has("tid") ? b.optString("tid") : uid;
		JSONObject user = s.user(tid);
		if (user == null) {
			return BackendServer.error(NO_USER);
		}
		if (!tid.equals(uid) && s.user(uid) != null) {
			s.table("visits").put(new JSONObject().put("uid", tid).put("vid", uid).put("time", System.currentTimeMillis()));
		}
		JSONObject answer = AccountCommands.userAnswer(user, "");
		// the title badge (头衔) reads userStatic.title ("text;..."); a user without one has an empty title
		JSONObject basic = new JSONObject(answer.getJSONObject("userStatic").toString());
		answer.put("userStatic", basic.put("title", basic.optString("title", "")));
		// the last log-in, which the profile shows as how long ago; "-1" (隐身) while tid hides; marryValue the
		// 亲密 of uid and tid (their marriage's, as the chat's header has it), which the profile's bottom bar shows
		JSONObject dynamic = new JSONObject(answer.getJSONObject("userDynamic").toString());
		answer.put("userDynamic", dynamic.put("onlineTime", onlineTime(user))
				.put("marryValue", pair(new JSONObject(), uid, tid, s).optInt("marryValue")));
		// each album photo with its likes and comments, and whether uid likes it
		JSONArray albums = new JSONArray(answer.getJSONArray("albums").toString());
		for (int i = 0; i < albums.length(); i++) {
			JSONObject photo = albums.getJSONObject(i);
			List<JSONObject> praises = rows("photo_praises", photo.optString("id"), s);
			boolean liked = false;
			for (JSONObject praise : praises) {
				liked |= praise.optString("uid").equals(uid);
			}
			photo.put("praiseNum", praises.size()).put("commentNum", rows("photo_comments", photo.optString("id"), s).size())
					.put("praiseState", liked ? 1 : 0);
		}
		answer.put("albums", albums);
		JSONObject channel = s.find("channel_list", "ownerUid", tid);
		if (channel != null) {
			answer.put("channel", ChannelCommands.info(channel, uid, s)); // the channel tid owns: the profile's 频道 row
		}
		return answer.put("loginKey", "").put("relation", relation(uid, tid, s))
				.put("blackRelation", has("blacks", uid, tid, s) ? 1 : 0).put("fanNum", list(tid, 3, s).size())
				.put("carAnimation", MoneyCommands.carAnimation(tid, s)); // the car in use, on the profile
	}

	/**
	 * The other users, nearest first, with their distance (km) from the position sent; "gender" 1 keeps the men,
	 * 2 the others (0 all), a "cityCode" keeps those whose "static" has that cityCode, and the discovery filter's
	 * conditions (filtered) keep those that meet them.
	 */
	static JSONObject nearby(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		double lat = b.optDouble("latitude", Double.NaN);
		double lon = b.optDouble("longitude", Double.NaN);
		int gender = b.optInt("gender");
		List<Object[]> found = new ArrayList<Object[]>();
		JSONArray users = s.table("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			JSONObject basic = u.optJSONObject("static");
			if (u.optString("uid").equals(uid) || has("blacks", uid, u.optString("uid"), s)) {
				continue;
			}
			boolean man = basic != null && basic.optInt("gender") == 1;
			int cityCode = basic == null ? -1 : basic.optInt("cityCode", -1);
			if ((gender > 0 && (gender == 1) != man) || (b.has("cityCode") && cityCode != b.optInt("cityCode"))
					|| !filtered(b, basic == null ? new JSONObject() : basic)) {
				continue;
			}
			double km = Double.MAX_VALUE;
			if (basic != null && basic.has("lat") && !Double.isNaN(lat)) {
				km = distanceKm(lat, lon, basic.getDouble("lat"), basic.getDouble("lon"));
			}
			found.add(new Object[] { u, km });
		}
		java.util.Collections.sort(found, new java.util.Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] c) {
				return Double.compare((Double) a[1], (Double) c[1]);
			}
		});
		JSONArray result = new JSONArray();
		for (Object[] f : found) {
			double km = (Double) f[1];
			JSONObject u = (JSONObject) f[0];
			result.put(row(u, relation(uid, u.optString("uid"), s),
					km == Double.MAX_VALUE ? "" : String.format(java.util.Locale.US, "%.2f", km)).put("onlineTime", onlineTime(u)));
		}
		// the list's head strip: the first heads of the charm list (topType 1, the 魅力 board the strip opens)
		JSONArray heads = new JSONArray();
		for (JSONObject row : WorldsCommands.ranked(1, 0, 0, s)) {
			if (heads.length() < 4) {
				heads.put(row.optString("pic"));
			}
		}
		return BackendServer.ok().put("result", result).put("noUids", new JSONArray()).put("ballNormal", 0)
				.put("topType", 1).put("topList", heads);
	}

	static final int[][] AGES = { { 18, 22 }, { 23, 26 }, { 27, 30 }, { 31, 200 } };

	/**
	 * The discovery filter's conditions as XiehouRequest sends them (0 no limit): lastLogin 1/2/3 logged in within
	 * an hour, a day, three days ("loginTime"); register 1/2/3 registered within 7, 30, 90 days ("regTime"); age
	 * 1-6 the screen's age bands; job and purpose (the user's "hope") equal; auth 0 verified only ("isAuth" above
	 * 0, as the screen shows 真实认证 for 0), 1 no limit. A request without them keeps everybody.
	 */
	static boolean filtered(JSONObject b, JSONObject basic) throws Exception {
		long now = System.currentTimeMillis();
		long[] logins = { 3600000L, 86400000L, 3 * 86400000L };
		long[] registers = { 7 * 86400000L, 30 * 86400000L, 90 * 86400000L };
		int lastLogin = b.optInt("lastLogin");
		int register = b.optInt("register");
		int age = b.optInt("age");
		return (lastLogin < 1 || lastLogin > 3 || now - WorldsCommands.time(basic.optString("loginTime")) <= logins[lastLogin - 1])
				&& (register < 1 || register > 3 || now - WorldsCommands.time(basic.optString("regTime")) <= registers[register - 1])
				&& (age < 1 || age > AGES.length || (basic.optInt("age") >= AGES[age - 1][0] && basic.optInt("age") <= AGES[age - 1][1]))
				&& (b.optInt("job") == 0 || basic.optInt("job") == b.optInt("job"))
				&& (b.optInt("purpose") == 0 || basic.optInt("hope") == b.optInt("purpose"))
				&& (!b.has("auth") || b.optInt("auth") == 1 || basic.optInt("isAuth") > 0);
	}

	/** A user's last log-in (his registration when none is kept) as profiles and lists show it, "-1" (隐身) while he hides. */
	static String onlineTime(JSONObject user) {
		JSONObject basic = user.optJSONObject("static"), dynamic = user.optJSONObject("dynamic");
		return dynamic != null && dynamic.optInt("hide") != 0 ? "-1"
				: basic == null ? "" : basic.optString("loginTime", basic.optString("regTime"));
	}

	/** mobileGroup.get: 6 the user's groups, 5 a group's members (20 a page), 1-3 its messages, 8 a member (tid), 9 its announcement, others one group. */
	static JSONObject groupGet(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		switch (b.optInt("type", -1)) {
		case 6: {
			JSONArray result = new JSONArray();
			for (JSONObject g : groupsOf(uid, s)) {
				result.put(group(g, s));
			}
			return BackendServer.ok().put("result", result.toString());
		}
		case 5: {
			JSONObject g = s.find("chat_groups", "chatGroupId", b.optString("groupId"));
			JSONArray result = new JSONArray();
			if (g != null) {
				JSONArray members = g.getJSONArray("members");
				int page = Math.max(1, b.optInt("page", 1));
				for (int i = (page - 1) * PAGE; i < members.length() && i < page * PAGE; i++) {
					result.put(row(s.user(members.getString(i)), relation(uid, members.getString(i), s), ""));
				}
			}
			return BackendServer.ok().put("result", result);
		}
		case 1:
		case 2:
		case 3:
			return groupMessages(b, s);
		case 8: { // a member's card (ChatGroupMainActivity 6023, parsingChatroomUserinfo): tid read off the answer itself
			JSONObject user = s.user(b.optString("tid"));
			return user == null ? BackendServer.error(NO_USER)
					: row(user, relation(uid, b.optString("tid"), s), "").put("fanNum", list(b.optString("tid"), 3, s).size()).put("state", true);
		}
		case 9: { // the announcement (ChatGroupNoticeActivity, ChatGroupAbout): its text, when and by whom
			JSONObject g = s.find("chat_groups", "chatGroupId", b.optString("groupId"));
			if (g == null) {
				return BackendServer.error(ILLEGAL_USER);
			}
			JSONObject maker = row(s.user(g.optString("createUid")), 0, "");
			return BackendServer.ok().put("result", new JSONObject().put("body", g.optString("announcement"))
					.put("time", g.optString("announcementTime")).put("uid", maker.optString("uid"))
					.put("name", maker.optString("name")).put("head", maker.optString("head")));
		}
		default: {
			JSONObject g = s.find("chat_groups", "chatGroupId", b.optString("groupId"));
			if (g == null) {
				return BackendServer.error(ILLEGAL_USER);
			}
			// the group's settings (6008, decodeGroupInfoDetail) are read off the answer itself; sign 1: uid made it
			JSONObject nicknames = g.optJSONObject("nicknames"), notices = g.optJSONObject("notices"), tops = g.optJSONObject("tops");
			JSONObject answer = group(g, s).put("sign", uid.equals(g.optString("createUid")) ? 1 : 0)
					.put("userGroupName", nicknames == null ? name(s.user(uid)) : nicknames.optString(uid, name(s.user(uid))))
					.put("isNotice", notices == null ? 0 : notices.optInt(uid)).put("isSuper", tops == null ? 0 : tops.optInt(uid))
					.put("state", true);
			return answer.put("result", group(g, s).toString());
		}
		}
	}

	/**
	 * mobileGroup.get 1-3 (ChatGroupOperation.returnMessageList): the group's messages that the relay kept
	 * ("chat_group_messages"), 1 the latest page (noReadNum: those after "id", the newest the phone has), 2 the
	 * page before "id", 3 those after "id" ("num" of them at most, a page at least); with the caller's view of the
	 * group (groupUser: his name in it, no-disturb and pin, as 10-12 keep them) and its member count.
	 */
	static JSONObject groupMessages(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int type = b.optInt("type");
		long id = b.optLong("id");
		JSONObject g = s.find("chat_groups", "chatGroupId", b.optString("groupId"));
		if (g == null || !contains(g.getJSONArray("members"), uid)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		int unread = 0;
		JSONArray kept = s.table("chat_group_messages");
		for (int i = 0; i < kept.length(); i++) {
			JSONObject m = kept.getJSONObject(i);
			long mid = m.optLong("messageId");
			if (g.getString("chatGroupId").equals(m.optString("chatGroupId"))) {
				unread += type == 1 && id > 0 && mid > id ? 1 : 0;
				if (type == 1 || (type == 2 ? mid < id : mid > id)) {
					page.add(m);
				}
			}
		}
		int size = type == 3 ? Math.max(PAGE, b.optInt("num")) : PAGE;
		page = page.subList(Math.max(0, page.size() - size), page.size());
		JSONObject nicknames = g.optJSONObject("nicknames"), notices = g.optJSONObject("notices"), tops = g.optJSONObject("tops");
		JSONObject me = new JSONObject().put("groupName", g.optString("chatGroupName")).put("groupHead", g.optString("chatGroupHead", ""))
				.put("name", nicknames == null ? name(s.user(uid)) : nicknames.optString(uid, name(s.user(uid))))
				.put("msgNotice", notices == null ? 0 : notices.optInt(uid)).put("msgTop", tops == null ? 0 : tops.optInt(uid));
		return BackendServer.ok().put("result", new JSONArray(page).toString()).put("noReadNum", unread)
				.put("groupUser", me.toString()).put("groupUserNum", g.getJSONArray("members").length());
	}

	/**
	 * mobileGroup.handler: 1 may create (the limit), 3 create (with a groupId: 删除并退出, the maker's group goes and
	 * its other members get push 21, another member leaves it), 4 add members, 5 remove members (each gets push
	 * 21), 7 the maker renames it, 8 the maker's
	 * announcement ("about"; without one: quit), 10 uid's name in it, 11 uid's no-disturb, 12 uid's pin
	 * (kept per uid in the group's "nicknames", "notices", "tops").
	 */
	static JSONObject groupHandle(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONArray uids = b.optJSONArray("uids");
		JSONObject g = s.find("chat_groups", "chatGroupId", b.optString("groupId"));
		switch (b.optInt("type", -1)) {
		case 1:
			return BackendServer.ok().put("result", "").put("userNumMax", GROUP_LIMIT);
		case 3: {
			if (g != null) {
				JSONArray groups = s.table("chat_groups");
				for (int i = groups.length() - 1; i >= 0 && uid.equals(g.optString("createUid")); i--) {
					if (groups.getJSONObject(i) == g) {
						groups.remove(i);
						for (int j = 0; j < g.getJSONArray("members").length(); j++) {
							quit(g.getJSONArray("members").getString(j), uid, g);
						}
					}
				}
				removeValue(g.getJSONArray("members"), uid);
				return BackendServer.ok().put("result", "");
			}
			JSONArray members = new JSONArray().put(uid);
			StringBuilder name = new StringBuilder(name(s.user(uid)));
			for (int i = 0; uids != null && i < uids.length() && members.length() < GROUP_LIMIT; i++) {
				if (s.user(uids.getString(i)) != null) {
					members.put(uids.getString(i));
					if (i < 2) {
						name.append("、").append(name(s.user(uids.getString(i))));
					}
				}
			}
			g = new JSONObject().put("chatGroupId", String.valueOf(nextGroupId++))
					.put("chatGroupName", name.toString()).put("createUid", uid).put("members", members);
			s.table("chat_groups").put(g);
			return BackendServer.ok().put("result", group(g, s).toString());
		}
		case 4:
		case 5: {
			if (g == null || !contains(g.getJSONArray("members"), uid)) {
				return BackendServer.error(ILLEGAL_USER);
			}
			JSONArray members = g.getJSONArray("members");
			for (int i = 0; uids != null && i < uids.length(); i++) {
				String m = uids.getString(i);
				if (b.optInt("type") == 4 && s.user(m) != null && !contains(members, m) && members.length() < GROUP_LIMIT) {
					members.put(m);
				} else if (b.optInt("type") == 5 && uid.equals(g.optString("createUid")) && !m.equals(uid)) {
					removeValue(members, m);
					quit(m, uid, g);
				}
			}
			return BackendServer.ok().put("result", "").put("userNum", members.length());
		}
		case 7:
		case 8:
			if (g != null && b.optInt("type") == 8 && !b.has("about")) {
				removeValue(g.getJSONArray("members"), uid);
			} else if (g != null && uid.equals(g.optString("createUid"))) {
				g.put(b.optInt("type") == 7 ? "chatGroupName" : "announcement", b.optString(b.optInt("type") == 7 ? "name" : "about"));
				g.put("announcementTime", b.optInt("type") == 8 ? Worlds2Commands.now() : g.optString("announcementTime"));
			}
			return BackendServer.ok().put("result", "");
		case 10:
		case 11:
		case 12: {
			if (g == null || !contains(g.getJSONArray("members"), uid)) {
				return BackendServer.error(ILLEGAL_USER);
			}
			int type = b.optInt("type");
			String key = type == 10 ? "nicknames" : type == 11 ? "notices" : "tops";
			JSONObject kept = g.optJSONObject(key) == null ? new JSONObject() : g.optJSONObject(key);
			g.put(key, kept.put(uid, type == 10 ? b.optString("name") : b.opt(type == 11 ? "msgNotice" : "msgTop")));
			return BackendServer.ok().put("result", "");
		}
		default:
			return BackendServer.ok().put("result", "");
		}
	}

	/** Push 21 (Notifier: the body the group's id) to member m, unless he is the maker uid: the group is gone for him. */
	static void quit(String m, String uid, JSONObject g) throws Exception {
		if (!m.equals(uid)) {
			PushRelay.push(m, "21", new JSONObject().put("id", "quit-" + g.getString("chatGroupId") + "-" + m)
					.put("body", g.getString("chatGroupId")));
		}
	}

	/** WeChat Pay: the fields the app's PayReq is made of; package names the order and its notify_url. */
	static JSONObject wechatOrder(String order, String body, String notify) throws Exception {
		String pack = "body=" + java.net.URLEncoder.encode(body, "UTF-8") + "&notify_url="
				+ java.net.URLEncoder.encode(notify, "UTF-8") + "&out_trade_no=" + order + "&partner=" + WECHAT_PARTNER;
		String nonce = Long.toHexString(new java.util.Random().nextLong());
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		return BackendServer.ok().put("partnerId", WECHAT_PARTNER).put("prepayId", order).put("nonceStr", nonce)
				.put("timeStamp", time).put("package", pack).put("sign", String.format("%032X", new java.math.BigInteger(1,
						java.security.MessageDigest.getInstance("MD5").digest((pack + nonce + time).getBytes("UTF-8")))));
	}

	/**
	 * The payment service's notice that a red packet order is paid (its notify_url; the query carries
	 * out_trade_no and Alipay's trade_status=TRADE_SUCCESS or WeChat Pay's trade_state=0): the order is marked paid, and its packet ("people_red_packets": the
	 * charge's diamonds in userNum shares) is posted to the group as a packet message (type 11).
	 */
	static JSONObject redPacketPaid(String query, BackendState s) throws Exception {
		JSONObject o = s.find("people_red_packet_orders", "order", BackendServer.query(query, "out_trade_no"));
		if (o == null || o.optBoolean("paid") || !("TRADE_SUCCESS".equals(BackendServer.query(query, "trade_status"))
				|| "0".equals(BackendServer.query(query, "trade_state")))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		o.put("paid", true);
		JSONObject g = s.find("chat_groups", "chatGroupId", o.optString("groupId"));
		JSONObject charge = s.find("people_red_packet_charges", "code", o.optString("code"));
		JSONObject sender = s.user(o.optString("uid")).optJSONObject("static");
		int id = s.table("people_red_packets").length() + 1;
		s.table("people_red_packets").put(new JSONObject().put("briberyMoneyId", id).put("groupId", o.optString("groupId"))
				.put("uid", o.optString("uid")).put("userName", sender.optString("name")).put("head", sender.optString("head"))
				.put("content", o.optString("body")).put("totalCount", Math.max(1, o.optInt("userNum")))
				.put("totalDiamond", charge == null ? 0 : charge.optInt("diamond")).put("timeStart", Worlds2Commands.now())
				.put("records", new JSONArray()));
		if (g != null) {
			PushRelay.toGroup(g, new JSONObject().put("type", 11).put("briberyMoneyId", id).put("content", o.optString("body"))
					.put("uid", o.optString("uid")).put("name", sender.optString("name")).put("head", sender.optString("head"))
					.put("time", Worlds2Commands.now()));
		}
		return BackendServer.ok();
	}

	/**
	 * mobileGroup.packet: 1 the packet's state for the caller (packetState 1 open to grab, 2 all taken, 4 taken by
	 * the caller), 2 grab a share (jewelGet; the diamonds go to the caller's account), 3 the packet (with the
	 * caller's share: jewelGet) and who took what (records).
	 */
	static JSONObject packet(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject p = s.find("people_red_packets", "briberyMoneyId", b.optString("packetId"));
		JSONObject g = s.find("chat_groups", "chatGroupId", b.optString("groupId"));
		if (!s.checkSession(uid, b.optString("loginKey")) || p == null || g == null || !contains(g.getJSONArray("members"), uid)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONArray records = p.getJSONArray("records");
		int mine = 0;
		int taken = 0;
		for (int i = 0; i < records.length(); i++) {
			taken += records.getJSONObject(i).optInt("diamond");
			mine = uid.equals(records.getJSONObject(i).optString("uid")) ? records.getJSONObject(i).optInt("diamond") : mine;
		}
		int left = p.optInt("totalCount") - records.length();
		switch (b.optInt("type")) {
		case 1:
			return BackendServer.ok().put("packetState", mine > 0 ? 4 : left > 0 ? 1 : 2);
		case 2:
			if (mine > 0 || left <= 0) {
				return BackendServer.error(ILLEGAL_USER).put("msg", mine > 0 ? "你已领过这个红包" : "手慢了，红包派完了");
			}
			// an equal share, the last one takes what is left
			int share = left == 1 ? p.optInt("totalDiamond") - taken : (p.optInt("totalDiamond") - taken) / left;
			JSONObject me = s.user(uid).optJSONObject("static");
			records.put(new JSONObject().put("uid", uid).put("userName", me.optString("name")).put("head", me.optString("head"))
					.put("diamond", share).put("time", Worlds2Commands.now()));
			if (left == 1) {
				p.put("timeEnd", Worlds2Commands.now());
			}
			JSONObject account = ChannelCommands.account(uid, s);
			account.put("jewel", account.optInt("jewel") + share);
			return BackendServer.ok().put("jewelGet", share);
		default:
			JSONObject packet = new JSONObject(p.toString()).put("reciveCount", left)
					.put("remindDiamond", p.optInt("totalDiamond") - taken);
			packet.remove("records");
			return BackendServer.ok().put("packet", packet.toString()).put("records", records.toString()).put("jewelGet", mine);
		}
	}

	/** The users of a list: 1 friends (both follow), 2 concerns (uid follows), 3 fans (follow uid). */
	static List<String> list(String uid, int type, BackendState s) throws Exception {
		List<String> out = new ArrayList<String>();
		List<String> concerns = pairs("follows", uid, true, s);
		List<String> fans = pairs("follows", uid, false, s);
		for (String t : type == 3 ? fans : concerns) {
			if (type != 1 || fans.contains(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/** The profile's relation code: 0 none, 1 uid follows tid, 2 both, 3 tid follows uid. */
	static int relation(String uid, String tid, BackendState s) {
		boolean out = has("follows", uid, tid, s);
		boolean in = has("follows", tid, uid, s);
		return out && in ? 2 : out ? 1 : in ? 3 : 0;
	}

	/** A user as the list parsers read it (UserInfo.decodeContacts, decodeFslData, unmashalUser). */
	static JSONObject row(JSONObject user, int value, String distance) throws Exception {
		JSONObject row = new JSONObject();
		JSONObject basic = user.optJSONObject("static");
		JSONObject dynamic = user.optJSONObject("dynamic");
		for (JSONObject part : new JSONObject[] { basic, dynamic }) {
			if (part != null) {
				for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
					String k = it.next();
					row.put(k, part.get(k));
				}
			}
		}
		return row.put("uid", user.optString("uid")).put("value", value).put("distance", distance).put("valid", 1);
	}

	static JSONObject group(JSONObject g, BackendState s) throws Exception {
		JSONArray users = new JSONArray();
		JSONArray members = g.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject u = s.user(members.getString(i));
			if (u != null) {
				users.put(row(u, 0, ""));
			}
		}
		return new JSONObject().put("chatGroupId", g.getString("chatGroupId")).put("chatGroupName", g.optString("chatGroupName"))
				.put("chatGroupMemberCount", members.length()).put("chatGroupMemberLimit", GROUP_LIMIT)
				.put("createUid", g.optString("createUid")).put("chatGroupHead", g.optString("chatGroupHead", ""))
				.put("announcement", g.optString("announcement", "")).put("users", users);
	}

	static List<JSONObject> groupsOf(String uid, BackendState s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray groups = s.table("chat_groups");
		for (int i = 0; i < groups.length(); i++) {
			if (contains(groups.getJSONObject(i).getJSONArray("members"), uid)) {
				out.add(groups.getJSONObject(i));
			}
		}
		return out;
	}

	/** The other side of the rows of a pair table where uid stands first (first) or second. */
	static List<String> pairs(String table, String uid, boolean first, BackendState s) {
		List<String> out = new ArrayList<String>();
		JSONArray rows = s.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && uid.equals(row.optString(first ? "uid" : "tid"))) {
				out.add(row.optString(first ? "tid" : "uid"));
			}
		}
		return out;
	}

	static boolean has(String table, String uid, String tid, BackendState s) {
		return pairs(table, uid, true, s).contains(tid);
	}

	static void remove(String table, String uid, String tid, BackendState s) {
		JSONArray rows = s.table(table);
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && uid.equals(row.optString("uid")) && tid.equals(row.optString("tid"))) {
				rows.remove(i);
			}
		}
	}

	static boolean contains(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			if (value.equals(values.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static void removeValue(JSONArray values, String value) {
		for (int i = values.length() - 1; i >= 0; i--) {
			if (value.equals(values.optString(i))) {
				values.remove(i);
			}
		}
	}

	static String name(JSONObject user) {
		JSONObject basic = user == null ? null : user.optJSONObject("static");
		return basic == null ? "" : basic.optString("name");
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
