package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The LianLian live commands of the backend stand-in, in the shapes LiveRequest, MainRequest and
 * LianLianLoginRequest parse: lianlian.login, the lists (live.liveList: type 1 hot, type 3 followed;
 * live.newList; mobile.getBanner; live.search), following an anchor (mobile.relationsHandle), entering a
 * live (lianlian.livePay: type 1 checks, type 2 pays the fee or gives the password), live.enterLeave,
 * live.watchers, live.likeLive, a user's card in the room (user.infoFree; user.info in a replay), a user's lives
 * (lianlian.liveInfo, his replays),
 * lianlian.gift, lianlian.danmaku, sending a gift (lianlian.sendGift; a 弹幕, a gift and a like go to the live's room as its
 * lines of type 4, 10 and 11, PushRelay.live), the contribution boards
 * (live.contributionList) and the anchors' board (sg.top, from each gift kept in live_gift_log {lid, uid,
 * anchor, value, time}).
 *
 * Operator content from the seed: live_list (id, uid of the anchor, title, cover, status 1 = on air,
 * type 1 public / 2 private, pwd, enterFee in diamonds, url, startTime), live_banners, live_gifts, live_operator
 * (redUrl: the 恋恋红人 page, which lianlian.login hands the live tab). What
 * users change: live_follows ({uid, tid}), live_watchers ({lid, uid}), live_paid ({lid, uid}), live_contributions
 * ({lid, uid, value}), the
 * lives' likes and income, and the balances in "accounts" ({uid, jewel (diamonds), bean, glamour}).
 */
class LiveCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int PAGE = 20;

	static void register() {
		BackendServer.register("lianlian.login", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL_USER).put("msg", "非法用户请求");
				}
				JSONObject basic = s.user(uid).optJSONObject("static");
				JSONObject user = new JSONObject().put("uid", uid).put("name", basic.optString("name"))
						.put("head", basic.optString("head")).put("headHD", basic.optString("head"))
						.put("gender", basic.optInt("gender")).put("age", basic.optInt("age"))
						.put("city", basic.optString("city")).put("level", level(uid, s))
						.put("live", s.find("live_list", "uid", uid) != null ? 1 : 0);
				return BackendServer.ok().put("loginKey", r.body.optString("loginKey")).put("user", user)
						.put("url", s.table("live_operator").optJSONObject(0).optString("redUrl")).put("textConfig", new JSONObject().put("room_welcome", "").toString())
						.put("hasNew", 0);
			}
		});
		BackendServer.register("live.liveList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return liveList(r.body, s);
			}
		});
		BackendServer.register("lianlian.liveInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// LiveRecordActivity: the lives of uid, type 2 those that ended (the replays), 1 the one on air
				JSONArray lives = s.table("live_list");
				JSONArray list = new JSONArray();
				for (int i = lives.length() - 1; i >= 0; i--) {
					JSONObject l = lives.getJSONObject(i);
					if (l.optString("uid").equals(r.body.optString("uid"))
							&& (l.optInt("status") == 1) == (r.body.optInt("type", 2) == 1)) {
						list.put(live(l, s));
					}
				}
				return BackendServer.ok().put("liveList", page(list, r.body.optInt("page", 1)));
			}
		});
		BackendServer.register("live.newList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray list = new JSONArray();
				JSONArray lives = s.table("live_list");
				for (int i = lives.length() - 1; i >= 0; i--) {
					if (lives.getJSONObject(i).optInt("status") == 1) {
						list.put(live(lives.getJSONObject(i), s));
					}
				}
				// "result" 1: the list holds lives on air, which LiveNewView opens in the player (0 would be replays)
				return BackendServer.ok().put("list", page(list, r.body.optInt("pageIndex", 1))).put("result", 1);
			}
		});
		BackendServer.register("mobile.getBanner", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", s.table("live_banners").toString());
			}
		});
		BackendServer.register("live.search", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String key = r.body.optString("key").trim();
				JSONArray result = new JSONArray();
				JSONArray users = s.table("users");
				for (int i = 0; i < users.length() && key.length() > 0; i++) {
					JSONObject basic = users.getJSONObject(i).optJSONObject("static");
					String uid = users.getJSONObject(i).optString("uid");
					if (basic != null && (uid.equals(key) || basic.optString("name").contains(key))) {
						result.put(user(uid, s));
					}
				}
				return BackendServer.ok().put("result", result.toString());
			}
		});
		BackendServer.register("mobile.relationsHandle", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return relation(r.body, s);
			}
		});
		BackendServer.register("lianlian.livePay", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return livePay(r.body, s);
			}
		});
		BackendServer.register("live.enterLeave", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String lid = r.body.optString("lid");
				String uid = r.body.optString("uid");
				removeWatcher(lid, uid, s);
				if (r.body.optInt("type", 1) == 1) {
					s.table("live_watchers").put(new JSONObject().put("lid", lid).put("uid", uid));
				}
				return BackendServer.ok();
			}
		});
		BackendServer.register("live.watchers", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("watchers", watchers(r.body.optString("lid"), s).toString());
			}
		});
		BackendServer.Handler card = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return card(r.body, s);
			}
		};
		BackendServer.register("user.infoFree", card);
		BackendServer.register("user.info", card);
		BackendServer.register("live.likeLive", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject live = s.find("live_list", "id", r.body.optString("lid"));
				if (live == null) {
					return BackendServer.error(0).put("msg", "直播不存在");
				}
				live.put("likes", live.optInt("likes") + 1);
				// the others' players play the heart animation for it (a like line, type 11, with no body)
				PushRelay.live(live.optString("id"), r.body.optString("uid"), user(r.body.optString("uid"), s).optString("name"),
						line(r.body.optString("uid"), live.optString("id"), 11, s));
				return BackendServer.ok();
			}
		});
		BackendServer.register("lianlian.gift", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject d = account(r.body.optString("uid"), s);
				return BackendServer.ok().put("gifts", s.table("live_gifts").toString())
						.put("balance", d == null ? 0 : d.optInt("jewel"));
			}
		});
		BackendServer.register("lianlian.danmaku", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject d = account(r.body.optString("uid"), s);
				if (d == null || r.body.optString("body").trim().length() == 0) {
					return BackendServer.error(0).put("msg", "发送失败");
				}
				if (d.optInt("jewel") < 2) {
					return BackendServer.error(0).put("msg", "钻石不足");
				}
				d.put("jewel", d.optInt("jewel") - 2);
				// the room shows it (type 4) on everybody's player
				PushRelay.live(r.body.optString("liveId"), r.body.optString("uid"), user(r.body.optString("uid"), s).optString("name"),
						line(r.body.optString("uid"), r.body.optString("liveId"), 4, s).put("body", r.body.optString("body")));
				return BackendServer.ok();
			}
		});
		// Sending a gift in a live: the price (live_gifts) times num leaves the sender's diamonds, goes to
		// the live's income and to the sender's contribution there (live_contributions {lid, uid, value}).
		BackendServer.register("lianlian.sendGift", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject d = account(uid, s);
				JSONObject gift = s.find("live_gifts", "giftCode", r.body.optString("giftCode"));
				JSONObject live = s.find("live_list", "id", r.body.optString("lid"));
				if (d == null || gift == null || live == null) {
					return BackendServer.error(0).put("msg", "赠送失败");
				}
				int cost = gift.optInt("price") * Math.max(1, r.body.optInt("num", 1));
				if (d.optInt("jewel") < cost) {
					return BackendServer.error(0).put("msg", "钻石不足");
				}
				d.put("jewel", d.optInt("jewel") - cost);
				live.put("income", live.optInt("income") + cost);
				JSONObject c = null;
				JSONArray rows = s.table("live_contributions");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					if (row.optString("lid").equals(live.optString("id")) && row.optString("uid").equals(uid)) {
						c = row;
					}
				}
				if (c == null) {
					c = new JSONObject().put("lid", live.optString("id")).put("uid", uid).put("value", 0);
					rows.put(c);
				}
				c.put("value", c.optInt("value") + cost);
				s.table("live_gift_log").put(new JSONObject().put("lid", live.optString("id")).put("uid", uid)
						.put("anchor", live.optString("uid")).put("value", cost).put("time", System.currentTimeMillis()));
				// the room shows the gift (type 10) and the live's new income on everybody's player
				PushRelay.live(live.optString("id"), uid, user(uid, s).optString("name"), line(uid, live.optString("id"), 10, s)
						.put("body", new JSONObject().put("icon", gift.optString("giftIcon")).put("name", gift.optString("giftName"))
								.put("giftNum", Math.max(1, r.body.optInt("num", 1))).put("price", gift.optInt("price"))
								.put("total", live.optInt("income")).put("giftType", 1).put("giftCode", gift.optInt("giftCode")).toString()));
				return BackendServer.ok().put("balance", d.optInt("jewel"));
			}
		});
		BackendServer.register("sg.top", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return top(r.body, s);
			}
		});
		// The contribution board: type 2 this live's, type 1 all the anchor's (uid) lives; highest first.
		BackendServer.register("live.contributionList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String lid = r.body.optString("lid");
				String anchor = r.body.optString("uid");
				boolean whole = r.body.optInt("type", 1) == 1;
				java.util.Map<String, Integer> sums = new java.util.LinkedHashMap<String, Integer>();
				JSONArray rows = s.table("live_contributions");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					JSONObject live = s.find("live_list", "id", row.optString("lid"));
					boolean counts = whole ? live != null && live.optString("uid").equals(anchor) : row.optString("lid").equals(lid);
					if (counts && s.user(row.optString("uid")) != null) {
						BackendState.addTo(sums, row.optString("uid"), row.optInt("value"));
					}
				}
				JSONArray list = new JSONArray();
				for (String uid : BackendState.largestFirst(sums)) {
					list.put(user(uid, s).put("value", sums.get(uid)));
				}
				return BackendServer.ok().put("list", list);
			}
		});
	}

	/**
	 * sg.top (LeaderboardActivity): the anchors by the diamonds their lives got, type 2 today, 3 the last seven
	 * days, 4 ever; 20 a page (pageIndex from 1).
	 */
	static JSONObject top(JSONObject b, BackendState s) throws Exception {
		int type = b.optInt("type", 2);
		long since = type == 4 ? 0 : BackendState.startOfDay(type == 3 ? 6 : 0);
		java.util.Map<String, Integer> sums = new java.util.LinkedHashMap<String, Integer>();
		JSONArray log = s.table("live_gift_log");
		for (int i = 0; i < log.length(); i++) {
			JSONObject row = log.getJSONObject(i);
			if (row.optLong("time") >= since && s.user(row.optString("anchor")) != null) {
				BackendState.addTo(sums, row.optString("anchor"), row.optInt("value"));
			}
		}
		java.util.List<String> anchors = BackendState.largestFirst(sums);
		JSONArray top = new JSONArray();
		int page = Math.max(1, b.optInt("pageIndex", 1));
		for (int i = (page - 1) * PAGE; i < anchors.size() && top.length() < PAGE; i++) {
			JSONObject basic = s.user(anchors.get(i)).optJSONObject("static");
			top.put(user(anchors.get(i), s).put("age", basic.optInt("age")).put("value", sums.get(anchors.get(i))));
		}
		return BackendServer.ok().put("top", top);
	}

	/** The user's account row in "accounts" ({uid, jewel, bean, glamour}; made empty), or null for no user. */
	static JSONObject account(String uid, BackendState s) throws Exception {
		if (s.user(uid) == null) {
			return null;
		}
		JSONObject a = s.find("accounts", "uid", uid);
		if (a == null) {
			a = new JSONObject().put("uid", uid).put("jewel", 0).put("bean", 0);
			s.table("accounts").put(a);
		}
		return a;
	}

	/** A live room's line of the user as LiveChatInfo.parseInfo reads it, of that type (its body to add). */
	static JSONObject line(String uid, String lid, int type, BackendState s) throws Exception {
		JSONObject u = user(uid, s);
		return new JSONObject().put("uid", uid).put("name", u.optString("name")).put("head", u.optString("head"))
				.put("roomId", lid).put("level", u.optInt("level")).put("type", type);
	}

	static int level(String uid, BackendState s) {
		JSONObject user = s.user(uid);
		JSONObject d = user == null ? null : user.optJSONObject("dynamic");
		return d == null ? 0 : d.optInt("level");
	}

	static boolean follows(String uid, String tid, BackendState s) throws Exception {
		JSONArray rows = s.table("live_follows");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject f = rows.getJSONObject(i);
			if (f.optString("uid").equals(uid) && f.optString("tid").equals(tid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The user tid as AccountRequest 1025 reads it: "relation" 1 while uid follows tid, fansNum their followers,
	 * jewelSend the diamonds of the live gifts tid sent and scoreReceive those tid received as an anchor.
	 */
	static JSONObject card(JSONObject b, BackendState s) throws Exception {
		String tid = b.optString("tid");
		if (s.user(tid) == null) {
			return BackendServer.error(0).put("msg", "用户不存在");
		}
		int fans = 0;
		JSONArray rows = s.table("live_follows");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString("tid").equals(tid)) {
				fans++;
			}
		}
		int sent = 0, received = 0;
		JSONArray gifts = s.table("live_gift_log");
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			sent += g.optString("uid").equals(tid) ? g.optInt("value") : 0;
			received += g.optString("anchor").equals(tid) ? g.optInt("value") : 0;
		}
		return BackendServer.ok().put("user", user(tid, s)).put("relation", follows(b.optString("uid"), tid, s) ? 1 : 0)
				.put("userValue", new JSONObject().put("fansNum", fans).put("jewelSend", sent).put("scoreReceive", received));
	}

	/** A user as the search and follow lists read it (UserInfo keys; "sign" and "status" for the follow list). */
	static JSONObject user(String uid, BackendState s) throws Exception {
		JSONObject basic = s.user(uid).optJSONObject("static");
		JSONObject live = s.find("live_list", "uid", uid);
		boolean onAir = live != null && live.optInt("status") == 1;
		return new JSONObject().put("uid", uid).put("name", basic.optString("name")).put("head", basic.optString("head"))
				.put("gender", basic.optInt("gender")).put("level", level(uid, s)).put("about", basic.optString("about"))
				.put("sign", basic.optString("about")).put("city", basic.optString("city"))
				.put("status", onAir ? live.optInt("type", 1) : 0);
	}

	/** A live as LiveInfo.parsing reads it. */
	static JSONObject live(JSONObject l, BackendState s) throws Exception {
		String uid = l.optString("uid");
		JSONObject basic = s.user(uid).optJSONObject("static");
		return new JSONObject().put("id", l.optInt("id")).put("status", l.optInt("status")).put("title", l.optString("title"))
				.put("watchCount", watchers(l.optString("id"), s).length() + l.optInt("watchCount"))
				.put("name", basic.optString("name")).put("head", basic.optString("head")).put("uid", uid)
				.put("city", basic.optString("city")).put("level", level(uid, s)).put("type", l.optInt("type", 1))
				.put("income", l.optInt("income")).put("cover", l.optString("cover")).put("enterFee", l.optInt("enterFee"))
				.put("isPwd", l.optString("pwd").length() > 0).put("sign", basic.optString("about"))
				.put("startTime", l.optString("startTime")).put("timeLong", l.optInt("timeLong"));
	}

	static JSONArray page(JSONArray all, int page) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * PAGE; i < all.length() && out.length() < PAGE; i++) {
			out.put(all.opt(i));
		}
		return out;
	}

	/**
	 * type 1: on-air lives by watchers. type 3: on page 1 the followed anchors' lives (hasFocus) when the
	 * user follows anyone, else anchors to follow; later pages the followed lives.
	 */
	static JSONObject liveList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int pageIndex = b.optInt("pageIndex", 1);
		JSONArray lives = s.table("live_list");
		JSONArray list = new JSONArray();
		if (b.optInt("type", 1) == 3) {
			boolean any = false;
			for (int i = 0; i < lives.length(); i++) {
				JSONObject l = lives.getJSONObject(i);
				if (follows(uid, l.optString("uid"), s)) {
					any = true;
					if (l.optInt("status") == 1) {
						list.put(live(l, s));
					}
				}
			}
			if (pageIndex == 1 && !any) {
				JSONArray users = new JSONArray();
				for (int i = 0; i < lives.length(); i++) {
					if (!lives.getJSONObject(i).optString("uid").equals(uid)) {
						users.put(user(lives.getJSONObject(i).optString("uid"), s));
					}
				}
				return BackendServer.ok().put("hasFocus", false).put("list", users.toString());
			}
			return BackendServer.ok().put("hasFocus", true).put("num", list.length())
					.put("list", page(list, pageIndex).toString());
		}
		java.util.List<JSONObject> onAir = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < lives.length(); i++) {
			if (lives.getJSONObject(i).optInt("status") == 1) {
				onAir.add(live(lives.getJSONObject(i), s));
			}
		}
		java.util.Collections.sort(onAir, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject c) {
				return c.optInt("watchCount") - a.optInt("watchCount");
			}
		});
		for (JSONObject l : onAir) {
			list.put(l);
		}
		return BackendServer.ok().put("list", page(list, pageIndex).toString()).put("hasNew", 0);
	}

	/** type 1 follows tid, 2 unfollows; "result" is the text the screen shows. */
	static JSONObject relation(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.optString("tid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER).put("msg", "非法用户请求");
		}
		if (s.user(tid) == null || uid.equals(tid)) {
			return BackendServer.error(0).put("msg", "操作失败");
		}
		JSONArray rows = s.table("live_follows");
		if (b.optInt("type", 1) == 1) {
			if (!follows(uid, tid, s)) {
				rows.put(new JSONObject().put("uid", uid).put("tid", tid));
			}
			return BackendServer.ok().put("result", "关注成功");
		}
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject f = rows.getJSONObject(i);
			if (f.optString("uid").equals(uid) && f.optString("tid").equals(tid)) {
				rows.remove(i);
			}
		}
		return BackendServer.ok().put("result", "已取消关注");
	}

	static void removeWatcher(String lid, String uid, BackendState s) throws Exception {
		JSONArray rows = s.table("live_watchers");
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject w = rows.getJSONObject(i);
			if (w.optString("lid").equals(lid) && w.optString("uid").equals(uid)) {
				rows.remove(i);
			}
		}
	}

	static JSONArray watchers(String lid, BackendState s) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray rows = s.table("live_watchers");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject w = rows.getJSONObject(i);
			if (w.optString("lid").equals(lid) && s.user(w.optString("uid")) != null) {
				out.put(new JSONObject().put("uid", w.optString("uid"))
						.put("head", s.user(w.optString("uid")).optJSONObject("static").optString("head"))
						.put("level", level(w.optString("uid"), s)));
			}
		}
		return out;
	}

	static boolean paid(String lid, String uid, BackendState s) throws Exception {
		JSONArray rows = s.table("live_paid");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString("lid").equals(lid) && rows.getJSONObject(i).optString("uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Entering a live. type 1 asks: a private live (password or fee) not yet paid answers hasPwd/cost and
	 * the anchor; else the room, which the user now watches. type 2 gives the password and/or pays the fee from
	 * the diamonds.
	 */
	static JSONObject livePay(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String lid = b.optString("lid");
		JSONObject l = s.find("live_list", "id", lid);
		if (l == null || s.user(uid) == null) {
			return BackendServer.error(0).put("msg", "直播不存在");
		}
		String anchorUid = l.optString("uid");
		boolean owner = anchorUid.equals(uid);
		boolean hasPwd = l.optString("pwd").length() > 0;
		int cost = l.optInt("enterFee");
		if (b.optInt("type", 1) == 2 && !owner && !paid(lid, uid, s)) {
			if (hasPwd && !l.optString("pwd").equals(b.optString("pwd"))) {
				return BackendServer.error(0).put("msg", "密码不正确");
			}
			if (cost > 0) {
				JSONObject d = account(uid, s);
				if (d.optInt("jewel") < cost) {
					return BackendServer.error(0).put("msg", "钻石不足");
				}
				d.put("jewel", d.optInt("jewel") - cost);
				JSONObject ad = account(anchorUid, s);
				if (ad != null) {
					ad.put("glamour", ad.optInt("glamour") + cost);
				}
				l.put("income", l.optInt("income") + cost);
			}
			s.table("live_paid").put(new JSONObject().put("lid", lid).put("uid", uid));
		}
		JSONObject basic = s.user(anchorUid).optJSONObject("static");
		JSONObject anchor = new JSONObject().put("uid", anchorUid).put("name", basic.optString("name"))
				.put("head", basic.optString("head")).put("focus", follows(uid, anchorUid, s) ? 1 : 0)
				.put("level", level(anchorUid, s)).put("city", basic.optString("city"));
		JSONObject answer = BackendServer.ok().put("anchor", anchor.toString());
		boolean open = owner || paid(lid, uid, s) || (!hasPwd && cost <= 0);
		if (!open) {
			return answer.put("hasPwd", hasPwd).put("cost", cost);
		}
		if (!owner) { // the room is open to the user: a watcher now (PushRelay hands the room's lines to them)
			removeWatcher(lid, uid, s);
			s.table("live_watchers").put(new JSONObject().put("lid", lid).put("uid", uid));
		}
		return answer.put("hasPwd", false).put("cost", 0).put("income", l.optInt("income"))
				.put("type", l.optInt("type", 1)).put("status", l.optInt("status")).put("num", watchers(lid, s).length())
				.put("title", l.optString("title")).put("timeLong", l.optInt("timeLong")).put("url", l.optString("url"))
				.put("watchers", watchers(lid, s).toString()).put("admin", 0).put("forbid", 0).put("black", 0);
	}
}
