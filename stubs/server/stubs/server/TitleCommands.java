package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The titles (勋章), head frames and level detail of the backend stand-in, in the shapes their request classes
 * parse. Operator content from stubs/data/backend-titles.json: title_catalogue (titleCode, type, level, titleName,
 * icon, detail, rewardString: the levels of each type), box_catalogue (boxId, imgUrl, desc) and level_rules (type
 * "rich"/"glamour", level, from: the value that level starts at, name). The users' state: user_titles {uid,
 * titleCode, status as TitleInfo has it: 1 worn, 2 stopped, 3 may be lit, 4 may be upgraded}, user_boxes {uid,
 * boxId, expireTime, selected}, the account's glamour and rich values and the user's titleType.
 *
 * TitleOperation: title.getMyTitle (1328: a row per type, the user's title of it, else its first level not yet
 * reached, status 5), title.getOtherTitle (1329: the titles the user wears), title.getTitleCode (1330: the levels
 * of a type with the user's states, index the level held), title.getTitleInfo (1331: one title of that user) and
 * title.changeStatus (1332: 1 wear, 2 stop, 3 light, 4 upgrade to the next level). ChannelRequest:
 * user_v3.getUserBoxAndTitle (8001), user_v3.setUserBoxAndTitle (8002: boxId, a frame held, or titleType) and
 * user_v3.listUserBox (8003). The level detail (mobileUser.infoSelf type 7, mobileUser.infoFree type 6): the
 * levels that the values reach by level_rules, with the next level's value and the rank by value.
 * UserinfoOperation label.getList (1348) and label.getListEdit (6079), the 身份标识 page: label_catalogue
 * (labelName, labelIcon, labelNotice, labelTarget: the activityJump code of the row).
 */
class TitleCommands {

	static final int NOT_REACHED = 5; // 未达到点亮条件
	static final int NOT_UPGRADABLE = 6; // 未达到升级条件

	static void register() {
		BackendServer.register("title.getMyTitle", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(AccountCommands.ILLEGAL_USER);
				}
				JSONArray rows = new JSONArray();
				JSONArray titles = s.table("title_catalogue");
				for (int i = 0; i < titles.length(); i++) {
					JSONObject t = titles.getJSONObject(i);
					JSONObject held = held(uid, t.optInt("type"), s);
					if (held == null && t.optInt("level") == 1) {
						rows.put(title(t, NOT_REACHED));
					} else if (held != null && held.optInt("titleCode") == t.optInt("titleCode")) {
						rows.put(title(t, held.optInt("status")));
					}
				}
				return BackendServer.ok().put("result", rows.toString());
			}
		});
		BackendServer.register("title.getOtherTitle", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray rows = new JSONArray();
				JSONArray mine = s.table("user_titles");
				for (int i = 0; i < mine.length(); i++) {
					JSONObject m = mine.getJSONObject(i);
					JSONObject t = s.find("title_catalogue", "titleCode", m.optString("titleCode"));
					if (m.optString("uid").equals(r.body.optString("uid")) && m.optInt("status") == 1 && t != null) {
						rows.put(title(t, 1));
					}
				}
				return BackendServer.ok().put("result", rows.toString());
			}
		});
		BackendServer.register("title.getTitleCode", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject held = held(r.body.optString("uid"), r.body.optInt("type"), s);
				int heldLevel = held == null ? 0 : level(held, s);
				JSONArray rows = new JSONArray();
				int index = 0;
				JSONArray titles = s.table("title_catalogue");
				for (int i = 0; i < titles.length(); i++) {
					JSONObject t = titles.getJSONObject(i);
					if (t.optInt("type") != r.body.optInt("type")) {
						continue;
					}
					int level = t.optInt("level");
					if (level == heldLevel) {
						index = rows.length();
					}
					rows.put(detail(t, level == heldLevel ? held.optInt("status") : level < heldLevel ? 2
							: heldLevel > 0 ? NOT_UPGRADABLE : NOT_REACHED));
				}
				return BackendServer.ok().put("result", rows.toString()).put("index", index);
			}
		});
		BackendServer.register("title.getTitleInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject t = s.find("title_catalogue", "titleCode", r.body.optString("titleCode"));
				JSONObject m = t == null ? null : held(r.body.optString("uid"), t.optInt("type"), s);
				JSONArray rows = new JSONArray();
				if (t != null) {
					rows.put(detail(t, m != null && m.optInt("titleCode") == t.optInt("titleCode") ? m.optInt("status") : NOT_REACHED));
				}
				return BackendServer.ok().put("result", rows.toString());
			}
		});
		BackendServer.register("title.changeStatus", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return changeStatus(r.body, s);
			}
		});
		BackendServer.register("user_v3.getUserBoxAndTitle", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(AccountCommands.ILLEGAL_USER);
				}
				JSONObject account = ChannelCommands.account(uid, s);
				JSONObject rich = rule("rich", account.optInt("rich"), s);
				JSONObject glamour = rule("glamour", account.optInt("glamour"), s);
				JSONObject answer = new JSONObject().put("title", new JSONObject().put("rlevel", rich.optInt("level"))
						.put("rname", rich.optString("name")).put("glevel", glamour.optInt("level"))
						.put("gname", glamour.optString("name")).put("titleType", s.user(uid).optInt("titleType", 0)));
				JSONArray boxes = userBoxes(uid, s);
				int held = 0;
				for (int i = 0; i < boxes.length(); i++) {
					JSONObject hold = boxes.getJSONObject(i).optJSONObject("hold");
					held += hold == null ? 0 : 1;
					if (hold != null && hold.optInt("selected") == 1) {
						answer.put("userBox", boxes.getJSONObject(i));
					}
				}
				answer.put("boxCount", boxes.length()).put("holdCount", held);
				return BackendServer.ok().put("result", answer.toString());
			}
		});
		BackendServer.register("user_v3.setUserBoxAndTitle", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(AccountCommands.ILLEGAL_USER);
				}
				if (r.body.has("titleType")) {
					s.user(uid).put("titleType", r.body.optInt("titleType"));
				}
				if (r.body.has("boxId")) {
					JSONObject chosen = null;
					JSONArray rows = s.table("user_boxes");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						if (row.optString("uid").equals(uid) && row.optInt("boxId") == r.body.optInt("boxId")) {
							chosen = row;
						}
					}
					if (chosen == null) {
						return BackendServer.error(AccountCommands.ILLEGAL_USER).put("msg", "还没有获得这个头像框");
					}
					for (int i = 0; i < rows.length(); i++) {
						if (rows.getJSONObject(i).optString("uid").equals(uid)) {
							rows.getJSONObject(i).put("selected", rows.getJSONObject(i) == chosen ? 1 : 0);
						}
					}
				}
				return BackendServer.ok();
			}
		});
		BackendServer.register("user_v3.listUserBox", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(AccountCommands.ILLEGAL_USER);
				}
				return BackendServer.ok().put("result", userBoxes(uid, s).toString());
			}
		});
		for (String cmd : new String[] { "label.getList", "label.getListEdit" }) {
			BackendServer.register(cmd, new BackendServer.Handler() {
				@Override
				public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
					if (!s.checkSession(r.body.optString("uid"), r.body.optString("loginKey"))) {
						return BackendServer.error(AccountCommands.ILLEGAL_USER);
					}
					return BackendServer.ok().put("result", s.table("label_catalogue").toString());
				}
			});
		}
	}

	/** title.changeStatus: the user's title of that code changes as the operation asks, if its state allows it. */
	static JSONObject changeStatus(JSONObject b, BackendState s) throws Exception {
		JSONObject t = s.find("title_catalogue", "titleCode", b.optString("titleCode"));
		JSONObject m = t == null ? null : held(b.optString("uid"), t.optInt("type"), s);
		int op = b.optInt("status");
		if (m == null || m.optInt("titleCode") != t.optInt("titleCode") || (op == 3 && m.optInt("status") != 3)
				|| (op == 4 && m.optInt("status") != 4) || op < 1 || op > 4) {
			return BackendServer.error(AccountCommands.ILLEGAL_USER).put("msg", "未达到条件");
		}
		if (op == 4) {
			JSONArray titles = s.table("title_catalogue");
			for (int i = 0; i < titles.length(); i++) {
				JSONObject next = titles.getJSONObject(i);
				if (next.optInt("type") == t.optInt("type") && next.optInt("level") == t.optInt("level") + 1) {
					m.put("titleCode", next.optInt("titleCode"));
				}
			}
		}
		m.put("status", op == 2 ? 2 : 1);
		return BackendServer.ok();
	}

	/** The user's row of user_titles of that type, or null. */
	static JSONObject held(String uid, int type, BackendState s) throws Exception {
		JSONArray rows = s.table("user_titles");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject m = rows.getJSONObject(i);
			JSONObject t = s.find("title_catalogue", "titleCode", m.optString("titleCode"));
			if (m.optString("uid").equals(uid) && t != null && t.optInt("type") == type) {
				return m;
			}
		}
		return null;
	}

	static int level(JSONObject held, BackendState s) {
		return s.find("title_catalogue", "titleCode", held.optString("titleCode")).optInt("level");
	}

	/** A row of a title list (TitleInfo.parsingTitleList). */
	static JSONObject title(JSONObject t, int status) throws Exception {
		return new JSONObject().put("icon", t.optString("icon")).put("status", status).put("type", t.optInt("type"))
				.put("titleName", t.optString("titleName")).put("titleCode", t.optInt("titleCode"));
	}

	/** A row of a title's levels (TitleInfo.parsingTitleDetail). */
	static JSONObject detail(JSONObject t, int status) throws Exception {
		return title(t, status).put("level", t.optInt("level")).put("detail", t.optString("detail"))
				.put("rewardString", t.optString("rewardString"));
	}

	/** Every frame of box_catalogue as UserBox: its box, and its hold when the user has it. */
	static JSONArray userBoxes(String uid, BackendState s) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray boxes = s.table("box_catalogue");
		JSONArray holds = s.table("user_boxes");
		for (int i = 0; i < boxes.length(); i++) {
			JSONObject box = boxes.getJSONObject(i);
			JSONObject row = new JSONObject().put("box", box);
			for (int h = 0; h < holds.length(); h++) {
				JSONObject hold = holds.getJSONObject(h);
				if (hold.optString("uid").equals(uid) && hold.optInt("boxId") == box.optInt("boxId")) {
					row.put("hold", new JSONObject().put("boxId", hold.optInt("boxId"))
							.put("selected", hold.optInt("selected")).put("expireTime", hold.optLong("expireTime")));
				}
			}
			list.put(row);
		}
		return list;
	}

	/** The highest level of level_rules of that type that the value reaches. */
	static JSONObject rule(String type, int value, BackendState s) throws Exception {
		JSONObject reached = new JSONObject().put("level", 0).put("name", "");
		JSONArray rules = s.table("level_rules");
		for (int i = 0; i < rules.length(); i++) {
			JSONObject r = rules.getJSONObject(i);
			if (r.optString("type").equals(type) && r.optInt("from") <= value && r.optInt("level") > reached.optInt("level")) {
				reached = r;
			}
		}
		return reached;
	}

	/** The value that starts the level after that one (the level's own start at the last level). */
	static int next(String type, JSONObject reached, BackendState s) throws Exception {
		int next = reached.optInt("from");
		JSONArray rules = s.table("level_rules");
		for (int i = 0; i < rules.length(); i++) {
			JSONObject r = rules.getJSONObject(i);
			if (r.optString("type").equals(type) && r.optInt("level") == reached.optInt("level") + 1) {
				next = r.optInt("from");
			}
		}
		return next;
	}

	/** The place of the value among the accounts' values of that key (1 the highest). */
	static int rank(String key, int value, BackendState s) throws Exception {
		int rank = 1;
		JSONArray accounts = s.table("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			rank += accounts.getJSONObject(i).optInt(key) > value ? 1 : 0;
		}
		return rank;
	}

	/** The level detail (UserinfoOperation.returnLevelInfo) of the user, or 401 for one that doesn't exist. */
	static JSONObject levelDetail(String uid, BackendState s) throws Exception {
		JSONObject account = ChannelCommands.account(uid, s);
		if (account == null) {
			return BackendServer.error(AccountCommands.ILLEGAL_USER);
		}
		JSONObject answer = BackendServer.ok();
		for (String type : new String[] { "rich", "glamour" }) {
			int value = account.optInt(type);
			JSONObject reached = rule(type, value, s);
			answer.put(type + "Level", reached.optInt("level")).put(type + "Value", value)
					.put(type + "ValueNext", next(type, reached, s)).put(type + "Ranking", String.valueOf(rank(type, value, s)));
		}
		return answer;
	}
}
