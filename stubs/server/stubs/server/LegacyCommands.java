package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commands of the message box and "who visited me" screens that the other handlers lack, in the shapes their
 * request classes parse: mobileUser.infoSelf type 2 (UserinfoOperation 1408, VisitListActivity: my visitors, the
 * latest look of each, newest first, 20 a page; a user without VIP (dynamic.vipLevel < 1) is refused with 780 and
 * the number of visitors of the last vistDay days) and mobileUser.update type 5 (1409: clears my visitors; the
 * other types but 3 and 4, the 隐身侦测 list, go on to WorldsCommands); infoSelf type 7 is the level detail of tid
 * (TitleCommands), type 4 the 隐身侦测 list. Visits are the "visits" rows {uid, vid, time} that mobileUser.info keeps.
 *
 * The older bean-spending screens: exposure (ExposureOperation: mobile.showSelfList the seeded
 * "exposure_packages" of stubs/data/backend-legacy.json, mobile.buyShowSelf pays one in beans and puts the
 * buyer on show until it runs out ("exposures" {uid, gender, until}), mobile.showUser who is on show of a
 * gender), the focus board (Focus: mobileFocus.getRank the place a bid of gold beans would take,
 * mobileFocus.applyJoin pays the bid, mobileFocus.applyList the bids, highest first: "focus_bids" {uid, gold,
 * addtime}) and user.realTimeInfo (RealInfo: the beans and points of "accounts").
 */
class LegacyCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int NOT_VIP = 780; // 非贵宾：只告诉有几人来过
	static final int VISIT_DAYS = 7;
	static final int PAGE = 20;
	static final int NO_BEANS = 601; // 没有足够金币

	static void register() {
		BackendServer.register("mobileUser.infoSelf", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return infoSelf(r.body, s);
			}
		});
		BackendServer.register("mobile.showSelfList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", s.table("exposure_packages").toString());
			}
		});
		BackendServer.register("mobile.buyShowSelf", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return buyShow(r.body, s);
			}
		});
		BackendServer.register("mobile.showUser", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray users = new JSONArray();
				JSONArray shows = s.table("exposures");
				for (int i = shows.length() - 1; i >= 0; i--) {
					JSONObject show = shows.getJSONObject(i);
					JSONObject user = s.user(show.optString("uid"));
					if (user != null && show.optLong("until") > System.currentTimeMillis()
							&& show.optInt("gender") == r.body.optInt("gender")) {
						users.put(PeopleCommands.row(user, 0, ""));
					}
				}
				return BackendServer.ok().put("result", users.toString());
			}
		});
		BackendServer.register("mobileFocus.getRank", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				int gold = r.body.optInt("gold");
				int rank = 1;
				for (JSONObject bid : bids(s)) {
					rank += bid.optInt("gold") >= gold ? 1 : 0;
				}
				return BackendServer.ok().put("result", String.valueOf(rank));
			}
		});
		BackendServer.register("mobileFocus.applyJoin", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				int gold = r.body.optInt("glod");
				JSONObject account = ChannelCommands.account(r.body.optString("uid"), s);
				if (account == null || gold <= 0) {
					return BackendServer.error(ILLEGAL_USER);
				}
				if (account.optInt("bean") < gold) {
					return BackendServer.error(NO_BEANS);
				}
				account.put("bean", account.optInt("bean") - gold);
				s.table("focus_bids").put(new JSONObject().put("uid", r.body.optString("uid")).put("gold", gold)
						.put("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
				return BackendServer.ok().put("result", "");
			}
		});
		BackendServer.register("mobileFocus.applyList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				List<JSONObject> bids = bids(s);
				int page = Math.max(1, r.body.optInt("pageIndex", 1));
				JSONArray rows = new JSONArray();
				for (int i = (page - 1) * PAGE; i < bids.size() && i < page * PAGE; i++) {
					JSONObject bid = bids.get(i);
					JSONObject user = s.user(bid.optString("uid"));
					rows.put(PeopleCommands.row(user, 0, "").put("addTime", bid.optString("addtime"))
							.put("backBeans", String.valueOf(bid.optInt("gold")))
							.put("imageUrl", user.optJSONObject("static") == null ? "" : user.optJSONObject("static").optString("head")));
				}
				return BackendServer.ok().put("result", rows.toString());
			}
		});
		BackendServer.register("user.realTimeInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject account = ChannelCommands.account(r.body.optString("uid"), s);
				if (account == null) {
					return BackendServer.error(ILLEGAL_USER);
				}
				return BackendServer.ok().put("result", new JSONObject().put("balance", account.optInt("bean"))
						.put("score", account.optInt("score")).toString());
			}
		});
		BackendServer.register("mobileUser.update", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				int type = r.body.optInt("type");
				if (type != 5 && type != 3 && type != 4) {
					return WorldsCommands.answer(r.cmd, r.body, s);
				}
				String uid = r.body.optString("uid");
				if (s.user(uid) == null || !s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL_USER);
				}
				if (type != 5) {
					return stealthDetections(uid, type, r.body, s);
				}
				JSONArray visits = s.table("visits");
				for (int i = visits.length() - 1; i >= 0; i--) {
					if (visits.getJSONObject(i).optString("uid").equals(uid)) {
						visits.remove(i);
					}
				}
				return BackendServer.ok();
			}
		});
	}

	/** mobile.buyShowSelf: the package (code and tradeKey of exposure_packages) costs its unitPrice in beans. */
	static JSONObject buyShow(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null || !s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONObject pack = s.find("exposure_packages", "code", b.optString("code"));
		if (pack == null || !pack.optString("tradeKey").equals(b.optString("tradeKey"))) {
			return BackendServer.error(501);
		}
		JSONObject account = ChannelCommands.account(uid, s);
		int price = pack.optInt("unitPrice");
		if (account.optInt("bean") < price) {
			return BackendServer.error(NO_BEANS);
		}
		account.put("bean", account.optInt("bean") - price);
		s.table("exposures").put(new JSONObject().put("uid", uid).put("gender", b.optInt("gender"))
				.put("until", System.currentTimeMillis() + pack.optLong("hours") * 3600 * 1000));
		return BackendServer.ok().put("result", "");
	}

	/** The focus bids of users that exist, highest first. */
	static List<JSONObject> bids(BackendState s) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray rows = s.table("focus_bids");
		for (int i = 0; i < rows.length(); i++) {
			if (s.user(rows.getJSONObject(i).optString("uid")) != null) {
				list.add(rows.getJSONObject(i));
			}
		}
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("gold") - a.optInt("gold");
			}
		});
		return list;
	}

	static JSONObject infoSelf(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject user = s.user(uid);
		if (b.optInt("type") != 2 && b.optInt("type") != 7 && b.optInt("type") != 4) {
			return BackendServer.error(501); // 其他类型这里不答
		}
		if (user == null || !s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (b.optInt("type") == 7) {
			return TitleCommands.levelDetail(b.optString("tid"), s); // 等级详情
		}
		if (b.optInt("type") == 4) {
			return stealthDetections(uid, 4, null, s);
		}
		// 每位来访者只留最近的一次，最新的在前
		List<JSONObject> latest = new ArrayList<JSONObject>();
		JSONArray visits = s.table("visits");
		for (int i = visits.length() - 1; i >= 0; i--) {
			JSONObject v = visits.getJSONObject(i);
			if (!v.optString("uid").equals(uid) || s.user(v.optString("vid")) == null) {
				continue;
			}
			boolean seen = false;
			for (JSONObject l : latest) {
				seen |= l.optString("vid").equals(v.optString("vid"));
			}
			if (!seen) {
				latest.add(v);
			}
		}
		JSONObject dynamic = user.optJSONObject("dynamic");
		if (dynamic == null || dynamic.optInt("vipLevel") < 1) {
			long since = System.currentTimeMillis() - VISIT_DAYS * 24L * 3600 * 1000;
			int recent = 0;
			for (JSONObject l : latest) {
				recent += l.optLong("time") >= since ? 1 : 0;
			}
			return BackendServer.error(NOT_VIP).put("vistDay", VISIT_DAYS).put("vistDayNum", recent);
		}
		int page = Math.max(1, b.optInt("pageNum", 1));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < latest.size() && i < page * PAGE; i++) {
			JSONObject visitor = s.user(latest.get(i).optString("vid"));
			// temp the visit's time (the row's "…来访"), onlineTime the visitor's last log-in
			rows.put(PeopleCommands.row(visitor, 0, "").put("onlineTime", PeopleCommands.onlineTime(visitor)).put("temp",
					new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(latest.get(i).optLong("time")))));
		}
		return BackendServer.ok().put("isVisit", 1).put("visitNum", latest.size()).put("visits", rows.toString());
	}

	/**
	 * 隐身侦测名单 ("stealth_detections" {uid, tid}): mobileUser.update type 3 (1318) adds the users of tids,
	 * type 4 (1319) takes tid off; with no request (infoSelf type 4, 1317) the list's users as visitor rows.
	 */
	static JSONObject stealthDetections(String uid, int type, JSONObject b, BackendState s) throws Exception {
		JSONArray rows = s.table("stealth_detections");
		JSONArray tids = b == null ? null : b.optJSONArray("tids");
		for (int i = 0; type == 3 && tids != null && i < tids.length(); i++) {
			boolean listed = false;
			for (int j = 0; j < rows.length(); j++) {
				listed |= rows.getJSONObject(j).optString("uid").equals(uid) && rows.getJSONObject(j).optString("tid").equals(tids.optString(i));
			}
			if (!listed && s.user(tids.optString(i)) != null) {
				rows.put(new JSONObject().put("uid", uid).put("tid", tids.optString(i)));
			}
		}
		JSONArray users = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.getJSONObject(i);
			if (!row.optString("uid").equals(uid)) {
				continue;
			}
			if (b != null && type == 4 && row.optString("tid").equals(b.optString("tid"))) {
				rows.remove(i);
			} else if (b == null && s.user(row.optString("tid")) != null) {
				users.put(PeopleCommands.row(s.user(row.optString("tid")), 0, ""));
			}
		}
		return b == null ? BackendServer.ok().put("result", users.toString()) : BackendServer.ok();
	}
}
