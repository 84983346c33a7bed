package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The commands of the mini-worlds, gifts, leaderboards and profile of the backend stand-in, in the
 * shapes their request classes parse: the profile edit (mobileUser.update into the user's "static",
 * which mobileUser.info reads back) and the identity check (mobileUser.photo types 7 and 8); gifts
 * (GiftPropOperation's gift.*, BirthdayOperation's gift.birthdayGift/sendBirthday/myBirthday): a gift
 * sent moves its price from the sender's "accounts" jewel to the receiver's glamour and is kept in
 * worlds_gifts_sent, which the receiver's lists read; the rank lists (RankListRequest's top.*,
 * ChannelRequest's top_v3.*); the marriage tree posts (mobileMarry.listSelf, mobileMarry.action type 1).
 * The ball, morra and master commands are in Worlds2Commands.
 *
 * Operator content comes from the seed: worlds_gifts (catalogue: giftCode, giftName, giftIcon, price in
 * diamonds; birthday 1 for the birthday gifts), worlds_rank_users, worlds_rank_marry (pairs),
 * worlds_rank_famous. What users change is kept in
 * worlds_gifts_sent ({fromUid, toUid, giftCode, num, time, blessing}) and worlds_tree_posts.
 */
class WorldsCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int NO_BALANCE = 601; // 余额不足 (costJewel, costBean)
	static final int NO_GIFT = 600;

	static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return answer(r.cmd, r.body, s);
			}
		};
		for (String cmd : new String[] { "mobileUser.update", "mobileUser.photo", "gift.getMobileGiftList",
				"gift.getSuperGiftList", "gift.getMobileSceneList", "gift.sendGift", "gift.sendTalkGift",
				"gift.getLastGift", "gift.getRecvGiftList", "gift.getTopSenderList", "gift.getGiftCoinList",
				"gift.birthdayGift", "gift.sendBirthday", "gift.myBirthday", "top.totalTop", "top.freshTop",
				"top.get24Top", "top.allTop", "top.famousList", "top_v3.get24Top", "top_v3.famousList",
				"mobileMarry.listSelf", "mobileMarry.action", "mobileMarry.infoSelf",
				"mobileMarry.infoOther", "mobileMarry.listOther", "mobileMarry.handler", "mobileTree.infoSelf",
				"mobileTree.infoOther", "mobileTree.actionSelf", "mobileTree.actionOther", "mobileTree.list" }) {
			BackendServer.register(cmd, h);
		}
	}

	static JSONObject answer(String cmd, JSONObject b, BackendState s) throws Exception {
		if (cmd.equals("mobileUser.update")) {
			return update(b, s);
		} else if (cmd.equals("mobileUser.photo")) {
			return photo(b, s);
		} else if (cmd.equals("gift.getMobileGiftList") || cmd.equals("gift.getSuperGiftList")
				|| cmd.equals("gift.getMobileSceneList")) {
			return withBalance(BackendServer.ok().put("result", catalogue(s, false).toString()), b.optString("uid"), s);
		} else if (cmd.equals("gift.sendGift") || cmd.equals("gift.sendTalkGift")) {
			return send(b.optString("fromUid", b.optString("uid")), new String[] { b.optString("toUid") }, b, s);
		} else if (cmd.equals("gift.getRecvGiftList")) {
			List<JSONObject> rows = received(b.optString("uid", b.optString("tid")), s);
			return BackendServer.ok().put("result", byGift(rows, s).toString()).put("totalGiftNum", count(rows));
		} else if (cmd.equals("gift.getLastGift")) {
			List<JSONObject> rows = received(b.optString("uid", b.optString("tid")), s);
			JSONArray out = new JSONArray();
			for (int i = rows.size() - 1; i >= 0; i--) {
				out.put(giftRow(rows.get(i), s));
			}
			return BackendServer.ok().put("result", out.toString()).put("totalGiftNum", count(rows));
		} else if (cmd.equals("gift.getTopSenderList")) {
			List<JSONObject> rows = received(b.optString("uid", b.optString("tid")), s);
			return BackendServer.ok().put("result", bySender(rows, s).toString()).put("totalGiftNum", count(rows));
		} else if (cmd.equals("gift.getGiftCoinList")) {
			JSONObject a = ChannelCommands.account(b.optString("tid", b.optString("uid")), s);
			return BackendServer.ok().put("result", new JSONArray().toString()).put("totalCoin",
					a == null ? 0 : a.optInt("glamour"));
		} else if (cmd.equals("gift.birthdayGift")) {
			return withBalance(BackendServer.ok().put("result", catalogue(s, true).toString()), b.optString("uid"), s);
		} else if (cmd.equals("gift.sendBirthday")) {
			return send(b.optString("fromUid"), b.optString("toUids").split("[,;]"), b, s);
		} else if (cmd.equals("gift.myBirthday")) {
			List<JSONObject> rows = received(b.optString("uid"), s);
			JSONArray out = new JSONArray();
			for (JSONObject row : rows) {
				if (row.optString("blessing", null) != null) {
					out.put(giftRow(row, s));
				}
			}
			return BackendServer.ok().put("result", out.toString()).put("giftNum", out.length());
		} else if (cmd.startsWith("top.") || cmd.startsWith("top_v3.")) {
			return rank(cmd, b, s);
		} else if (cmd.equals("mobileMarry.listSelf")) {
			return BackendServer.ok().put("result", s.table("worlds_tree_posts").toString());
		} else if (cmd.equals("mobileMarry.action")) {
			return treeAdd(b, s);
		} else if (cmd.startsWith("mobileTree.")) {
			return tree(cmd, b, s);
		} else if (cmd.equals("mobileMarry.infoSelf") || cmd.equals("mobileMarry.infoOther")) {
			// -1: not married yet.
			return BackendServer.ok().put("result", -1);
		}
		if (b.has("loginKey") && !s.checkSession(b.optString("uid", b.optString("fromUid")), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		// The other lists are empty and the other actions are taken.
		if (cmd.endsWith("List") || cmd.endsWith(".list") || cmd.endsWith("listOther")) {
			return BackendServer.ok().put("result", "[]").put("list", "[]");
		}
		if (cmd.equals("mobileMarry.handler")) {
			return withBalance(BackendServer.ok().put("result", "操作成功"), b.optString("uid", b.optString("fromUid")), s);
		}
		return BackendServer.error(501);
	}

	/** Profile edit: every field sent (but the keys of the request itself) goes into the user's "static". */
	static JSONObject update(JSONObject b, BackendState s) throws Exception {
		JSONObject user = s.user(b.optString("uid"));
		if (user == null || !s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONObject basic = user.optJSONObject("static");
		if (basic == null) {
			basic = new JSONObject().put("uid", user.optString("uid"));
			user.put("static", basic);
		}
		for (Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("uid") && !k.equals("loginKey") && !k.equals("type")) {
				basic.put(k, b.get(k));
			}
		}
		return BackendServer.ok().put("infoComplete", 1);
	}

	/**
	 * Identity check: type 7 keeps the uploaded card picture, number and name; type 8 gives them back as the
	 * JSON text "userCard" ({url, idCard, name}) that UserIndentityInfoActivity reads.
	 */
	static JSONObject photo(JSONObject b, BackendState s) throws Exception {
		JSONObject user = s.user(b.optString("uid"));
		if (user == null || !s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int type = b.optInt("type");
		if (type == 7) {
			if (b.optString("url").length() == 0 || b.optString("idCard").length() == 0) {
				return BackendServer.error(NO_GIFT).put("msg", "请填写完整的认证信息");
			}
			user.put("identity", new JSONObject().put("url", b.optString("url"))
					.put("idCard", b.optString("idCard")).put("name", b.optString("name")));
			return BackendServer.ok();
		} else if (type == 8) {
			JSONObject identity = user.optJSONObject("identity");
			return BackendServer.ok().put("userCard", identity == null ? "" : identity.toString());
		}
		return BackendServer.ok();
	}

	static JSONArray catalogue(BackendState s, boolean birthday) throws Exception {
		JSONArray all = s.table("worlds_gifts");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (!birthday || g.optInt("birthday") == 1) {
				out.put(new JSONObject(g.toString()).put("giftPrice", g.optInt("price")).put("imageUrl",
						g.optString("giftIcon")));
			}
		}
		return out;
	}

	static JSONObject withBalance(JSONObject answer, String uid, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(uid, s);
		return answer.put("diamond", a == null ? 0 : a.optInt("jewel")).put("bean", a == null ? 0 : a.optInt("bean"));
	}

	/**
	 * A gift to each receiver: price x number from the sender's jewel to each receiver's glamour; refused
	 * with 601 and the cost when the jewel does not cover it.
	 */
	static JSONObject send(String fromUid, String[] toUids, JSONObject b, BackendState s) throws Exception {
		if (!s.checkSession(fromUid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONObject gift = s.find("worlds_gifts", "giftCode", b.optString("giftCode"));
		JSONObject from = ChannelCommands.account(fromUid, s);
		List<JSONObject> to = new ArrayList<JSONObject>();
		for (String uid : toUids) {
			JSONObject a = ChannelCommands.account(uid.trim(), s);
			if (a != null && !uid.trim().equals(fromUid)) {
				to.add(a);
			}
		}
		if (gift == null || from == null || to.isEmpty()) {
			return BackendServer.error(NO_GIFT).put("msg", "礼物赠送失败");
		}
		int num = Math.max(1, b.optInt("giftNum", 1));
		int cost = gift.optInt("price") * num * to.size();
		if (from.optInt("jewel") < cost) {
			return BackendServer.error(NO_BALANCE).put("costJewel", cost).put("costBean", 0);
		}
		from.put("jewel", from.optInt("jewel") - cost);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (JSONObject a : to) {
			a.put("glamour", a.optInt("glamour") + gift.optInt("price") * num);
			JSONObject row = new JSONObject().put("fromUid", fromUid).put("toUid", a.optString("uid"))
					.put("giftCode", gift.optInt("giftCode")).put("num", num).put("time", time);
			if (b.has("blessing")) {
				row.put("blessing", b.optString("blessing"));
			}
			s.table("worlds_gifts_sent").put(row);
		}
		return BackendServer.ok().put("result", "赠送成功").put("diamond", from.optInt("jewel")).put("bean",
				from.optInt("bean"));
	}

	static List<JSONObject> received(String uid, BackendState s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray sent = s.table("worlds_gifts_sent");
		for (int i = 0; i < sent.length(); i++) {
			if (sent.getJSONObject(i).optString("toUid").equals(uid)) {
				out.add(sent.getJSONObject(i));
			}
		}
		return out;
	}

	static int count(List<JSONObject> rows) {
		int n = 0;
		for (JSONObject row : rows) {
			n += row.optInt("num", 1);
		}
		return n;
	}

	static String name(String uid, BackendState s) {
		JSONObject user = s.user(uid);
		JSONObject basic = user == null ? null : user.optJSONObject("static");
		return basic == null ? uid : basic.optString("name", basic.optString("nickName", uid));
	}

	/** One received gift as GiftInfo.unmashalGift reads it. */
	static JSONObject giftRow(JSONObject sent, BackendState s) throws Exception {
		JSONObject gift = s.find("worlds_gifts", "giftCode", sent.optString("giftCode"));
		JSONObject row = gift == null ? new JSONObject() : new JSONObject(gift.toString());
		return row.put("giftNum", sent.optInt("num", 1)).put("count", sent.optInt("num", 1))
				.put("fromUsername", name(sent.optString("fromUid"), s)).put("toUsername", name(sent.optString("toUid"), s))
				.put("addGlamour", String.valueOf(gift == null ? 0 : gift.optInt("price") * sent.optInt("num", 1)))
				.put("extra", sent.optString("blessing", "")).put("imageUrl", row.optString("giftIcon"));
	}

	/** The gifts received, one row per kind with its number. */
	static JSONArray byGift(List<JSONObject> rows, BackendState s) throws Exception {
		Map<String, JSONObject> kinds = new LinkedHashMap<String, JSONObject>();
		for (JSONObject sent : rows) {
			JSONObject row = kinds.get(sent.optString("giftCode"));
			if (row == null) {
				kinds.put(sent.optString("giftCode"), giftRow(sent, s));
			} else {
				row.put("giftNum", row.optInt("giftNum") + sent.optInt("num", 1)).put("count",
						row.optInt("count") + sent.optInt("num", 1));
			}
		}
		return new JSONArray(kinds.values());
	}

	/** The senders, one row per sender with the number of gifts sent. */
	static JSONArray bySender(List<JSONObject> rows, BackendState s) throws Exception {
		Map<String, JSONObject> senders = new LinkedHashMap<String, JSONObject>();
		for (JSONObject sent : rows) {
			JSONObject row = senders.get(sent.optString("fromUid"));
			if (row == null) {
				senders.put(sent.optString("fromUid"), giftRow(sent, s));
			} else {
				row.put("count", row.optInt("count") + sent.optInt("num", 1));
			}
		}
		return new JSONArray(senders.values());
	}

	/** The seeded rank lists, in the shapes of RankListRequest (top.*) and ChannelRequest (top_v3.*). */
	static JSONObject rank(String cmd, JSONObject b, BackendState s) throws Exception {
		JSONArray users = s.table("worlds_rank_users");
		JSONArray marry = s.table("worlds_rank_marry");
		if (cmd.equals("top_v3.get24Top")) {
			JSONArray rows = b.optInt("type") == 3 ? marry : users;
			JSONArray top3 = new JSONArray();
			JSONArray today = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				(i < 3 ? top3 : today).put(rows.get(i));
			}
			return BackendServer.ok().put("result", new JSONObject().put("top3List", top3).put("todayList", today)
					.put("type", b.optInt("type")).toString());
		} else if (cmd.equals("top_v3.famousList")) {
			return BackendServer.ok().put("result",
					new JSONObject().put("famousList", s.table("worlds_rank_famous")).toString());
		} else if (cmd.equals("top.famousList")) {
			return BackendServer.ok().put("result", common(s.table("worlds_rank_famous")).toString());
		} else if (cmd.equals("top.allTop")) {
			return BackendServer.ok().put("sendGift", common(users)).put("glamour", common(users))
					.put("fortune", common(users)).put("marry", close(marry)).put("topFamous",
							common(s.table("worlds_rank_famous")));
		}
		return BackendServer.ok().put("result", (b.optInt("type") == 3 ? close(marry) : common(users)).toString());
	}

	/** Rows as RankInfo.unmashalCommonRank reads them (uid, pic, value, name). */
	static JSONArray common(JSONArray rows) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject u = rows.getJSONObject(i);
			out.put(new JSONObject(u.toString()).put("pic", u.optString("head")));
		}
		return out;
	}

	/** Pairs as RankInfo.unmashalCloseRank reads them (uid, upic, tid, tpic, value, married). */
	static JSONArray close(JSONArray pairs) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < pairs.length(); i++) {
			JSONObject l = pairs.getJSONObject(i).getJSONObject("left");
			JSONObject r = pairs.getJSONObject(i).getJSONObject("right");
			out.put(new JSONObject().put("uid", l.optString("uid")).put("upic", l.optString("head"))
					.put("tid", r.optString("uid")).put("tpic", r.optString("head")).put("value", l.optInt("value"))
					.put("married", true));
		}
		return out;
	}

	/** A marriage tree post (type 1 with a body); the other actions just answer. */
	static JSONObject treeAdd(JSONObject b, BackendState s) throws Exception {
		if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (b.optInt("type") == 1 && b.has("body")) {
			if (b.optString("body").trim().length() == 0) {
				return BackendServer.error(NO_GIFT).put("msg", "内容不能为空");
			}
			JSONArray posts = s.table("worlds_tree_posts");
			JSONObject user = s.user(b.optString("uid"));
			JSONObject basic = user == null ? null : user.optJSONObject("static");
			posts.put(new JSONObject().put("pouchId", posts.length() + 1).put("uid", b.optString("uid"))
					.put("name", name(b.optString("uid"), s)).put("head", basic == null ? "" : basic.optString("head"))
					.put("body", b.optString("body")).put("type", b.optInt("gender"))
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		}
		return BackendServer.ok();
	}

	/**
	 * The love tree of a user (kept in worlds_trees, planted on the owner's first look); actionSelf
	 * types 4 and 5 (water, sun) add growth, ten points a level.
	 */
	static JSONObject tree(String cmd, JSONObject b, BackendState s) throws Exception {
		String uid = cmd.equals("mobileTree.infoOther") ? b.optString("tid") : b.optString("uid");
		JSONObject tree = s.find("worlds_trees", "uid", uid);
		if (cmd.equals("mobileTree.infoSelf") || cmd.equals("mobileTree.infoOther")) {
			if (tree == null && cmd.equals("mobileTree.infoSelf") && s.user(uid) != null) {
				tree = new JSONObject().put("id", s.table("worlds_trees").length() + 1).put("uid", uid).put("level", 1)
						.put("growth", 0).put("growthNext", 100).put("health", 100).put("levelName", "幼苗");
				s.table("worlds_trees").put(tree);
			}
			return BackendServer.ok().put("result", tree == null ? "" : tree.toString()).put("treeSelf", tree == null ? 0 : 1)
					.put("remainDays", 0);
		}
		if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (cmd.equals("mobileTree.actionSelf") && tree != null && (b.optInt("type") == 4 || b.optInt("type") == 5)) {
			int growth = tree.optInt("growth") + 10;
			tree.put("growth", growth % tree.optInt("growthNext", 100)).put("level",
					tree.optInt("level", 1) + growth / tree.optInt("growthNext", 100));
			return BackendServer.ok().put("result", 10).put("growthExtra", 0).put("myDays", 1);
		}
		return BackendServer.ok().put("result", cmd.equals("mobileTree.list") ? "[]" : "1");
	}
}
