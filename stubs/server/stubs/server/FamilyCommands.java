package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The family commands of the backend stand-in (family.*, registered after ContentCommands' plain ones). A
 * family is a row of "families" (seeded from backend-family.json) with FamilyInfo's keys and "memberUids"
 * (the members' uids, the leader first) and "fundRecords" ({name, content, time}, newest first). Answers as
 * the request classes parse them: one family under "info" (FamilyInfo, with the asking user's joinStatus 1
 * and familySign 1 for the leader, members as UserInfo and memberHeads as a JSON array text), lists under
 * "list" (and the second list of family.recommendFamily under "other_msg"); refusals are
 * {"state":false,"result":code,"msg":...}. Creating a family costs PRICE beans of the creator's "accounts" row; family.createCondition
 * tells the price as the text that FamilyCreatBeginActivity's confirm dialog shows.
 * family.familyInvite gives a member the two invite broadcasts (type 0), puts the one picked on the square (1, 2)
 * or keeps the friends invited in "family_invites" (3) and sends each of them a system message (type 9 from 10000).
 */
class FamilyCommands {

	static final int PRICE = 3000;
	static final int PAGE = 20;
	static int nextCode = 200001;

	static void register() {
		reg("family.hotFamily", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject own = familyOf(s, uid);
				JSONArray others = new JSONArray();
				JSONArray all = byRank(s);
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i) != own) {
						others.put(view(s, all.getJSONObject(i), uid));
					}
				}
				JSONObject answer = BackendServer.ok().put("list", page(others, r.body.optInt("pageIndex", 1)));
				return own == null ? answer : answer.put("info", view(s, own, uid));
			}
		});
		reg("family.recommendFamily", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// the three best ranked are recommended, the rest follow page by page
				JSONArray all = byRank(s), top = new JSONArray(), rest = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					(i < 3 ? top : rest).put(view(s, all.getJSONObject(i), null));
				}
				return BackendServer.ok().put("list", top).put("other_msg",
						page(rest, Math.max(1, r.body.optInt("pageIndex", 1))));
			}
		});
		reg("family.searchFamilyList", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// searchType 1 newest first, 2 by renown (exp), else the names containing the keyword
				int type = r.body.optInt("searchType");
				String keyword = r.body.isNull("keyword") ? "" : r.body.optString("keyword");
				JSONArray all = s.table("families"), out = new JSONArray();
				if (type == 1) {
					for (int i = all.length() - 1; i >= 0; i--) {
						out.put(view(s, all.getJSONObject(i), null));
					}
				} else if (type == 2) {
					JSONArray sorted = sorted(all, "exp");
					for (int i = 0; i < sorted.length(); i++) {
						out.put(view(s, sorted.getJSONObject(i), null));
					}
				} else {
					for (int i = 0; i < all.length(); i++) {
						if (all.getJSONObject(i).optString("name").contains(keyword)) {
							out.put(view(s, all.getJSONObject(i), null));
						}
					}
				}
				return BackendServer.ok().put("list", page(out, r.body.optInt("pageIndex", 1)));
			}
		});
		reg("family.searchFamily", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject f = s.find("families", "familyCode", r.body.optString("familyCode"));
				return f == null ? refuse(601, "没有找到相关家族") : BackendServer.ok().put("info", view(s, f, r.body.optString("uid")));
			}
		});
		reg("family.createCondition", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject user = s.user(uid);
				JSONObject dynamic = user == null ? null : user.optJSONObject("dynamic");
				JSONObject condition = new JSONObject().put("price", "创建家族需要消耗" + PRICE + "金币")
						.put("mobileState", user != null && user.optString("number").length() > 0 ? 1 : 0)
						.put("levelState", dynamic != null && dynamic.optInt("level") >= 5 ? 1 : 0)
						.put("payState", beans(s, uid) >= PRICE ? 1 : 0)
						.put("ownState", familyOf(s, uid) == null ? 1 : 0);
				return BackendServer.ok().put("info", condition);
			}
		});
		reg("family.createFamily", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				String name = r.body.optString("name").trim();
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(-1);
				}
				if (name.length() == 0 || name.contains(" ")) {
					return refuse(602, "请设置家族名称");
				}
				if (s.find("families", "name", name) != null) {
					return refuse(603, "家族名称已存在");
				}
				if (familyOf(s, uid) != null) {
					return refuse(604, "您已加入家族，不能再创建");
				}
				JSONObject account = s.find("accounts", "uid", uid);
				if (account == null || account.optInt("bean") < PRICE) {
					return refuse(605, "金币不足，不能创建家族");
				}
				account.put("bean", account.optInt("bean") - PRICE);
				JSONObject basic = s.user(uid).optJSONObject("static");
				JSONObject f = new JSONObject().put("familyCode", nextCode++).put("name", name)
						.put("introduce", r.body.optString("introduce")).put("wallpaperUrl", r.body.optString("image"))
						.put("leaderUid", uid).put("leaderName", basic == null ? "" : basic.optString("name"))
						.put("leaderHead", basic == null ? "" : basic.optString("head")).put("level", 1).put("exp", "0")
						.put("nextLevelExp", "1000").put("fund", "0").put("maxMemberCount", 50)
						.put("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
						.put("memberUids", new JSONArray().put(uid)).put("fundRecords", new JSONArray());
				s.table("families").put(f);
				return BackendServer.ok().put("info", view(s, f, uid));
			}
		});
		reg("family.applyJoin", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject f = s.find("families", "familyCode", r.body.optString("familyCode"));
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(-1);
				}
				if (f == null) {
					return refuse(601, "没有找到相关家族");
				}
				if (familyOf(s, uid) != null) {
					return refuse(604, "您已加入家族");
				}
				if (f.getJSONArray("memberUids").length() >= f.optInt("maxMemberCount")) {
					return refuse(606, "家族成员已满");
				}
				f.getJSONArray("memberUids").put(uid);
				return BackendServer.ok().put("msg", "已加入家族");
			}
		});
		reg("family.quitFamily", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject f = s.find("families", "familyCode", r.body.optString("familyCode"));
				JSONObject refused = notMember(r, s, f);
				if (refused != null) {
					return refused;
				}
				if (uid.equals(f.optString("leaderUid"))) {
					return refuse(608, "族长不能退出家族");
				}
				f.getJSONArray("memberUids").remove(indexOf(f.getJSONArray("memberUids"), uid));
				return BackendServer.ok().put("msg", "已退出家族");
			}
		});
		reg("family.memberList", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject f = s.find("families", "familyCode", r.body.optString("familyCode"));
				if (f == null) {
					return refuse(601, "没有找到相关家族");
				}
				return BackendServer.ok().put("list", page(members(s, f), r.body.optInt("pageIndex", 1)));
			}
		});
		reg("family.tradeRecord", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject f = s.find("families", "familyCode", r.body.optString("familyCode"));
				JSONObject refused = notMember(r, s, f);
				if (refused != null) {
					return refused;
				}
				JSONArray records = f.optJSONArray("fundRecords");
				return BackendServer.ok().put("list", page(records == null ? new JSONArray() : records,
						r.body.optInt("pageIndex", 1)));
			}
		});
		reg("family.familyInvite", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject f = s.find("families", "familyCode", r.body.optString("familyCode"));
				JSONObject refused = notMember(r, s, f);
				if (refused != null) {
					return refused;
				}
				String[] content = { "快来加入「" + f.optString("name") + "」家族，家族号" + f.optString("familyCode"),
						"「" + f.optString("name") + "」家族招募新成员，家族号" + f.optString("familyCode") };
				int type = r.body.optInt("type");
				if (type == 0) { // FamilyInviteActivity's two invite broadcasts (InviteHandler reads the whole answer)
					return BackendServer.ok().put("title1", "邀请广播").put("title2", "招募广播")
							.put("content1", content[0]).put("content2", content[1]);
				}
				if (type == 3) { // the friends picked (uids "a;b", as FamilyInviteActivity joins them)
					String invite = WorldsCommands.name(uid, s) + "邀请你加入「" + f.optString("name") + "」家族（家族号："
							+ f.optString("familyCode") + "）";
					for (String tid : r.body.optString("uids").split(";")) {
						s.table("family_invites").put(new JSONObject().put("familyCode", f.opt("familyCode")).put("uid", uid).put("tid", tid));
						PushRelay.system(tid, "family-" + f.optString("familyCode") + "-" + tid + "-" + System.currentTimeMillis(), "家族邀请", invite);
					}
					return BackendServer.ok().put("msg", "邀请已发送");
				}
				// 1 or 2: the chosen invite goes out as a square broadcast of the member
				ContentCommands.newBroadcast(new JSONObject().put("uid", uid).put("code", 1610)
						.put("body", content[type == 2 ? 1 : 0]), s);
				return BackendServer.ok().put("msg", "邀请广播已发出");
			}
		});
	}

	static void reg(String cmd, BackendServer.Handler h) {
		BackendServer.register(cmd, h);
	}

	/** The answer to a caller whose session fails or who is no member of the family f; null for a member. */
	static JSONObject notMember(BackendServer.Request r, BackendState s, JSONObject f) throws Exception {
		if (!s.checkSession(r.body.optString("uid"), r.body.optString("loginKey"))) {
			return BackendServer.error(-1);
		}
		if (f == null || indexOf(f.getJSONArray("memberUids"), r.body.optString("uid")) < 0) {
			return refuse(607, "您不是该家族成员");
		}
		return null;
	}

	static JSONObject refuse(int result, String msg) throws Exception {
		return BackendServer.error(result).put("msg", msg);
	}

	/** The family the user is a member of, or null. */
	static JSONObject familyOf(BackendState s, String uid) throws Exception {
		JSONArray all = s.table("families");
		for (int i = 0; i < all.length(); i++) {
			if (indexOf(all.getJSONObject(i).getJSONArray("memberUids"), uid) >= 0) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	static int indexOf(JSONArray uids, String uid) {
		for (int i = 0; i < uids.length(); i++) {
			if (uids.optString(i).equals(uid)) {
				return i;
			}
		}
		return -1;
	}

	static int beans(BackendState s, String uid) {
		JSONObject account = s.find("accounts", "uid", uid);
		return account == null ? 0 : account.optInt("bean");
	}

	/** The families by renown (exp), best first; rank is the place in this order. */
	static JSONArray byRank(BackendState s) throws Exception {
		return sorted(s.table("families"), "exp");
	}

	static JSONArray sorted(JSONArray rows, String numericKey) throws Exception {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			list.add(rows.getJSONObject(i));
		}
		final String key = numericKey;
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong(key), a.optLong(key));
			}
		});
		return new JSONArray(list);
	}

	static JSONArray page(JSONArray rows, int pageIndex) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(1, pageIndex) - 1) * PAGE; i < rows.length() && out.length() < PAGE; i++) {
			out.put(rows.opt(i));
		}
		return out;
	}

	/** The members as the UserInfo keys (uid, name, head, level). */
	static JSONArray members(BackendState s, JSONObject f) throws Exception {
		JSONArray uids = f.getJSONArray("memberUids"), out = new JSONArray();
		for (int i = 0; i < uids.length(); i++) {
			JSONObject user = s.user(uids.getString(i));
			JSONObject basic = user == null ? null : user.optJSONObject("static");
			out.put(new JSONObject().put("uid", uids.getString(i)).put("name", basic == null ? "" : basic.optString("name"))
					.put("head", basic == null ? "" : basic.optString("head")));
		}
		return out;
	}

	/** The family as FamilyInfo, seen by uid (null: by nobody in particular). */
	static JSONObject view(BackendState s, JSONObject f, String uid) throws Exception {
		JSONObject v = new JSONObject(f.toString());
		v.remove("memberUids");
		v.remove("fundRecords");
		JSONArray members = members(s, f), heads = new JSONArray();
		for (int i = 0; i < members.length() && i < 5; i++) {
			heads.put(members.getJSONObject(i).optString("head"));
		}
		JSONArray ranked = byRank(s);
		for (int i = 0; i < ranked.length(); i++) {
			if (ranked.getJSONObject(i).optString("familyCode").equals(f.optString("familyCode"))) {
				v.put("rank", i + 1);
			}
		}
		boolean member = uid != null && indexOf(f.getJSONArray("memberUids"), uid) >= 0;
		boolean leader = uid != null && uid.equals(f.optString("leaderUid"));
		return v.put("members", members).put("memberCount", members.length()).put("memberHeads", heads.toString())
				.put("joinStatus", member ? 1 : 0).put("familySign", leader ? 1 : 0).put("role", leader ? 2 : member ? 1 : 0);
	}
}
