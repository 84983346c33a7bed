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
 * which mobileUser.info reads back), the identity check (mobileUser.photo types 7 and 8) and an album
 * photo as head (type 3); gifts (GiftPropOperation's gift.*, BirthdayOperation's gift.birthdayGift/
 * sendBirthday/myBirthday, and the day's birthday notice, birthdayNotice): a gift sent takes its price from
 * the sender's "accounts" jewel, adds its addGlamour (else the price) to the receiver's glamour and is kept
 * in worlds_gifts_sent, which the receiver's lists read; the rank lists (RankListRequest's top.*,
 * ChannelRequest's top_v3.*, RankList's mobile.perdayTopUser) ranked from the accounts, the gifts sent and the marriages; the love tree
 * (TreeHandler's mobileTree.*); marriage (MarryOperation's mobileMarry.*: proposals, engagement, the
 * wedding, its ending (by request or forced), the certificates and titles, the diary, the memorial days, the
 * blessings of a married couple and of an engaged couple's wedding site, and the marriage tree posts).
 * The ball, morra and master commands are in Worlds2Commands.
 *
 * Operator content comes from the seed: worlds_gifts (catalogue: giftCode, giftName, giftIcon, price in
 * diamonds, the addGlamour a gift gives, addIntegral, mobileCoin (魅点) and addCloseValue, discount (the percent of
 * the price a VIP pays); birthday 1 for the birthday gifts; gifType 2 for a big gift, played full-screen to its receiver;
 * a giftUnit 4 row is a prop bought with money, its price in yuan, for the receiver: mobileTrade.sceneCharge),
 * worlds_marry_gifts (rings, type 1, and the wedding gifts, types 3-7: giftCode, giftName, giftImage (the
 * wedding and invitation also giftImageLarge, their detail picture),
 * giftPrice, giftUnit 2 diamonds / 1 beans, addGlamour, mobileCoin, addCloseValue), worlds_marry_titles (the
 * marriage titles, see titles()), worlds_rank_famous.
 * The love tree's props are seeded in worlds_tree_props (code, name, type 2 fertiliser / 3 potion / 4 worm,
 * cost, costType 2 diamonds / 1 beans, value; list: the props list, manure or recover, or bug), and the gifts its
 * fruits trade for in worlds_tree_gifts (giftCode of worlds_gifts, fruits: how many it takes, giftDes).
 * What users change is kept in worlds_gifts_sent ({fromUid, toUid, giftCode, num, time, blessing}),
 * worlds_birthday_notices, worlds_trees (with bugNum, heart, the fruits on it and harvested) and worlds_tree_log, worlds_marry_proposals, worlds_marriages, worlds_marry_diaries,
 * worlds_marry_days, worlds_marry_blessings and worlds_tree_posts.
 */
class WorldsCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int REFUSED = 602; // 操作失败 (the msg says why)
	static final int RANK_PAGE = 30;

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
				"top.get24Top", "top.allTop", "top.famousList", "top_v3.get24Top", "top_v3.famousList", "mobile.perdayTopUser",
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
			return withBalance(BackendServer.ok().put("result", catalogue(s, false, cmd.equals("gift.getMobileSceneList"),
					b.optString("uid")).toString()), b.optString("uid"), s);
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
			return BackendServer.ok().put("result", coinSenders(b.optString("tid", b.optString("uid")), b.optInt("page", 1), s)
					.toString()).put("totalCoin", a == null ? 0 : a.optInt("glamour"));
		} else if (cmd.equals("gift.birthdayGift")) {
			return withBalance(BackendServer.ok().put("result", catalogue(s, true, false, b.optString("uid")).toString()), b.optString("uid"), s);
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
		} else if (cmd.equals("mobile.perdayTopUser")) {
			return perdayTop(b, s);
		} else if (cmd.equals("mobileMarry.listSelf")) {
			return marryListSelf(b, s);
		} else if (cmd.equals("mobileMarry.action")) {
			return marryAction(b, s);
		} else if (cmd.startsWith("mobileTree.")) {
			return tree(cmd, b, s);
		} else if (cmd.equals("mobileMarry.infoSelf") || cmd.equals("mobileMarry.infoOther")) {
			return marryInfo(cmd.equals("mobileMarry.infoOther") ? b.optString("tid") : b.optString("uid"), s);
		} else if (cmd.equals("mobileMarry.listOther")) {
			return marryListOther(b, s);
		} else if (cmd.equals("mobileMarry.handler")) {
			return marryHandler(b, s);
		}
		return BackendServer.error(501);
	}

	/**
	 * Profile edit: every field sent (but the keys of the request itself) goes into the user's "static", but
	 * "hide" (stealth), which the app reads from the log-in answer's dynamic part, goes into "dynamic"; the
	 * background, sent as "backgroundUrl", is kept as the "background" that profiles read. Type 12 (SetVoiceActivity's
	 * 删除) drops the voice intro.
	 */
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
		if (b.optInt("type") == 12) {
			basic.remove("voice");
		}
		for (Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			if (k.equals("hide")) {
				if (user.optJSONObject("dynamic") == null) {
					user.put("dynamic", new JSONObject());
				}
				user.getJSONObject("dynamic").put(k, b.get(k));
			} else if (!k.equals("uid") && !k.equals("loginKey") && !k.equals("type")) {
				basic.put(k.equals("backgroundUrl") ? "background" : k, b.get(k));
			}
		}
		return BackendServer.ok().put("infoComplete", 1);
	}

	/**
	 * Identity check: type 7 keeps the uploaded card picture, number and name; type 8 gives them back as the
	 * JSON text "userCard" ({url, idCard, name}) that UserIndentityInfoActivity reads. Type 3 makes the
	 * album photo of that id the user's head; type 2 removes it from the album.
	 */
	static JSONObject photo(JSONObject b, BackendState s) throws Exception {
		JSONObject user = s.user(b.optString("uid"));
		if (user == null || !s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int type = b.optInt("type");
		if (type == 7) {
			if (b.optString("url").length() == 0 || b.optString("idCard").length() == 0) {
				return BackendServer.error(REFUSED).put("msg", "请填写完整的认证信息");
			}
			user.put("identity", new JSONObject().put("url", b.optString("url"))
					.put("idCard", b.optString("idCard")).put("name", b.optString("name")));
			return BackendServer.ok();
		} else if (type == 8) {
			JSONObject identity = user.optJSONObject("identity");
			return BackendServer.ok().put("userCard", identity == null ? "" : identity.toString());
		} else if (type == 3) {
			JSONArray albums = user.optJSONArray("albums");
			for (int i = 0; albums != null && i < albums.length(); i++) {
				JSONObject photo = albums.getJSONObject(i);
				if (photo.optString("id").equals(b.optString("id")) && user.optJSONObject("static") != null) {
					user.getJSONObject("static").put("head", photo.optString("url"));
					return BackendServer.ok();
				}
			}
			return BackendServer.error(REFUSED).put("msg", "照片不存在");
		} else if (type == 2) {
			JSONArray albums = user.optJSONArray("albums");
			for (int i = albums == null ? -1 : albums.length() - 1; i >= 0; i--) {
				if (albums.getJSONObject(i).optString("id").equals(b.optString("id"))) {
					albums.remove(i);
				}
			}
		}
		return BackendServer.ok();
	}

	/**
	 * The gifts (or only the birthday gifts); the props tab adds the props bought with money for the receiver (giftUnit 4).
	 * Each carries the user's vipLevel, by which SendGiftDialog shows a VIP the price price(gift, vipLevel).
	 */
	static JSONArray catalogue(BackendState s, boolean birthday, boolean props, String uid) throws Exception {
		JSONArray all = s.table("worlds_gifts");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if ((!birthday || g.optInt("birthday") == 1) && (props || g.optInt("giftUnit") != 4)) {
				out.put(new JSONObject(g.toString()).put("giftPrice", g.optInt("price")).put("imageUrl",
						g.optString("giftIcon")).put("giftImage", g.optString("giftIcon"))
						.put("addGlamour", String.valueOf(glamour(g))).put("vipLevel", vipLevel(uid, s)));
			}
		}
		return out;
	}

	static JSONObject withBalance(JSONObject answer, String uid, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(uid, s);
		return answer.put("diamond", a == null ? 0 : a.optInt("jewel")).put("bean", a == null ? 0 : a.optInt("bean"));
	}

	/** The user's VIP level as UserInfo reads it: the dynamic part's, else the static part's. */
	static int vipLevel(String uid, BackendState s) {
		JSONObject user = s.user(uid) == null ? new JSONObject() : s.user(uid);
		int level = user.optJSONObject("static") == null ? 0 : user.optJSONObject("static").optInt("vipLevel");
		return user.optJSONObject("dynamic") == null ? level : user.optJSONObject("dynamic").optInt("vipLevel", level);
	}

	/** A gift's price as SendGiftDialog shows it: a VIP saves price x (100 - discount) / 100, rounded down. */
	static int price(JSONObject gift, int vipLevel) {
		int price = gift.optInt("price");
		return vipLevel > 0 ? price - price * (100 - gift.optInt("discount")) / 100 : price;
	}

	/**
	 * A gift to each receiver: price(gift, the sender's vipLevel) x number from the sender's jewel to each receiver's glamour; refused
	 * with 600 (diamonds short) when the jewel does not cover it. Each receiver gets the gift as a chat line (push 16, kept while
	 * he is away) with the body the sender's GiftSendActivity keeps (icon, name, giftType 1, giftNum, price, costType, glamour,
	 * coin, marryValue, backBeans, detail), which ChatAdapter draws as the gift row. A big gift (gifType 2, the full-screen AnimationGiftView2's) plays on
	 * each receiver's phone: push 12 (icon, name, fromName; the sender's name and head), which Notifier hands to
	 * AnimationBroadcast → AnimationActivity; not kept for one who is away.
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
			return BackendServer.error(REFUSED).put("msg", "礼物赠送失败");
		}
		int num = Math.max(1, b.optInt("giftNum", 1));
		int cost = price(gift, vipLevel(fromUid, s)) * num * to.size();
		if (from.optInt("jewel") < cost) {
			return BackendServer.error(Worlds2Commands.NO_JEWEL).put("msg", "钻石余额不足");
		}
		from.put("jewel", from.optInt("jewel") - cost);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (JSONObject a : to) {
			addGlamour(a, gift, num);
			JSONObject row = new JSONObject().put("fromUid", fromUid).put("toUid", a.optString("uid"))
					.put("giftCode", gift.optInt("giftCode")).put("num", num).put("time", time);
			if (b.has("blessing")) {
				row.put("blessing", b.optString("blessing"));
			}
			s.table("worlds_gifts_sent").put(row);
			PushRelay.push(a.optString("uid"), "16", message("giftmsg-" + fromUid + "-" + System.nanoTime(), fromUid,
					new JSONObject().put("icon", gift.optString("giftIcon")).put("name", gift.optString("giftName"))
							.put("giftType", 1).put("giftNum", num).put("price", gift.optInt("price")).put("costType", gift.optInt("giftUnit"))
							.put("glamour", glamour(gift)).put("coin", gift.optInt("mobileCoin")).put("marryValue", gift.optInt("addCloseValue"))
							.put("backBeans", gift.optInt("addIntegral")).put("detail", gift.optString("giftDes").replace("送出后", "")).toString(), time, s));
			if (gift.optInt("gifType") == 2) {
				PushRelay.send(a.optString("uid"), "12", message("gift-" + fromUid + "-" + System.nanoTime(), fromUid,
						new JSONObject().put("icon", gift.optString("giftIcon")).put("name", gift.optString("giftName"))
								.put("fromName", name(fromUid, s)).toString(), time, s), false);
			}
		}
		return BackendServer.ok().put("result", "赠送成功").put("diamond", from.optInt("jewel")).put("bean",
				from.optInt("bean"));
	}

	/** The gift's addGlamour (else its price) x num to the receiver's account glamour, its mobileCoin x num to his coin (魅点). */
	static void addGlamour(JSONObject account, JSONObject gift, int num) throws Exception {
		account.put("glamour", account.optInt("glamour") + glamour(gift) * num).put("coin",
				account.optInt("coin") + gift.optInt("mobileCoin") * num);
	}

	/** The glamour one of the gift brings: its addGlamour, else its price. */
	static int glamour(JSONObject gift) {
		return gift.optInt("addGlamour", gift.optInt("price"));
	}

	/**
	 * The birthday notice (type 43, as Notifier keeps it for BirthdayMainActivity): the user's friends (both
	 * follow) whose birthday ("birday", yyyy-MM-dd) is today, as BirthdayBlessInfo rows; sent once a day a user,
	 * when his push starts after the log-in (mobileMsg.server), and only when there is such a friend.
	 */
	static void birthdayNotice(String uid, BackendState s) throws Exception {
		String today = MoneyCommands.today();
		JSONObject sent = s.find("worlds_birthday_notices", "uid", uid);
		if (sent != null && today.equals(sent.optString("date"))) {
			return;
		}
		JSONArray friends = new JSONArray();
		for (String f : PeopleCommands.list(uid, 1, s)) {
			JSONObject basic = s.user(f) == null ? null : s.user(f).optJSONObject("static");
			if (basic != null && basic.optString("birday").endsWith(today.substring(4))) {
				friends.put(new JSONObject().put("uid", f).put("name", name(f, s)).put("head", head(f, s))
						.put("vipLevel", vipLevel(f, s)).put("birthday", basic.optString("birday")));
			}
		}
		if (friends.length() > 0) {
			if (sent == null) {
				s.table("worlds_birthday_notices").put(sent = new JSONObject().put("uid", uid));
			}
			sent.put("date", today);
			PushRelay.push(uid, "43", new JSONObject().put("id", "birthday-" + uid + "-" + today).put("from", uid)
					.put("body", friends.toString()).put("sendTime", Worlds2Commands.now()));
		}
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
				.put("addGlamour", String.valueOf(gift == null ? 0 : glamour(gift) * sent.optInt("num", 1)))
				.put("extra", sent.optString("blessing", "")).put("imageUrl", row.optString("giftIcon"))
				.put("giftImage", row.optString("giftIcon")).put("giftPrice", row.optInt("price"))
				.put("sendTime", sent.optString("time"));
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

	/** The senders, one row per sender with the number of gifts sent and the glamour and charm points they gave, the most glamour first. */
	static JSONArray bySender(List<JSONObject> rows, BackendState s) throws Exception {
		Map<String, JSONObject> senders = new LinkedHashMap<String, JSONObject>();
		for (JSONObject sent : rows) {
			JSONObject row = senders.get(sent.optString("fromUid"));
			if (row == null) {
				senders.put(sent.optString("fromUid"), row = giftRow(sent, s).put("count", 0));
			}
			JSONObject gift = s.find("worlds_gifts", "giftCode", sent.optString("giftCode"));
			int num = sent.optInt("num", 1);
			row.put("count", row.optInt("count") + num)
					.put("totalGlamour", row.optInt("totalGlamour") + (gift == null ? 0 : glamour(gift) * num))
					.put("totalCoin", row.optInt("totalCoin") + (gift == null ? 0 : gift.optInt("mobileCoin")) * num);
		}
		List<JSONObject> ranked = new ArrayList<JSONObject>(senders.values());
		java.util.Collections.sort(ranked, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return y.optInt("totalGlamour") - x.optInt("totalGlamour");
			}
		});
		return new JSONArray(ranked);
	}

	/**
	 * The users whose gifts gave uid charm points, as CharmPointInfo reads them: each sender once with the
	 * points (the gifts' mobileCoin x number) he gave in all, the most first, RANK_PAGE a page.
	 */
	static JSONArray coinSenders(String uid, int page, BackendState s) throws Exception {
		Map<String, JSONObject> senders = new LinkedHashMap<String, JSONObject>();
		for (JSONObject sent : received(uid, s)) {
			JSONObject gift = s.find("worlds_gifts", "giftCode", sent.optString("giftCode"));
			String from = sent.optString("fromUid");
			JSONObject row = senders.get(from);
			if (row == null) {
				JSONObject basic = s.user(from) == null ? null : s.user(from).optJSONObject("static");
				row = new JSONObject().put("fromUid", from).put("fromName", name(from, s)).put("imgurl", head(from, s))
						.put("vipLevel", vipLevel(from, s))
						.put("age", basic == null ? 0 : basic.optInt("age"))
						.put("gender", basic == null ? 0 : basic.optInt("gender")).put("totalCoin", 0);
				senders.put(from, row);
			}
			row.put("totalCoin", row.optInt("totalCoin") + (gift == null ? 0 : gift.optInt("mobileCoin")) * sent.optInt("num", 1));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(senders.values());
		java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return y.optInt("totalCoin") - x.optInt("totalCoin");
			}
		});
		return rankPage(rows, page);
	}

	/** Page page (from 1) of rows, RANK_PAGE a page. */
	static JSONArray rankPage(List<JSONObject> rows, int page) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * RANK_PAGE; i < rows.size() && out.length() < RANK_PAGE; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/**
	 * The rank lists, in the shapes of RankListRequest (top.*) and ChannelRequest (top_v3.*), ranked from
	 * the state: list 1 (charm) the accounts by glamour (over a period, the glamour of the gifts received in it), 2 (wealth) the users by the diamonds they spent on
	 * gifts, 3 (couples) the marriages by their close value, 4 (luxury) the users by their dearest gift.
	 * top.get24Top counts the gifts of the last 24 hours, top.freshTop only the users (and marriages) and
	 * the gifts of the last 30 days, top.totalTop everything. The famous list is seeded (worlds_rank_famous).
	 */
	static JSONObject rank(String cmd, JSONObject b, BackendState s) throws Exception {
		int type = b.optInt("type", 1);
		long now = System.currentTimeMillis();
		long since = cmd.endsWith("24Top") ? now - 24L * 3600 * 1000 : 0;
		long newSince = cmd.equals("top.freshTop") ? now - 30L * 24 * 3600 * 1000 : 0;
		if (cmd.equals("top_v3.get24Top")) {
			// todayList: the whole ranking of the last 24 hours (the app heads it with its first three);
			// top3List: yesterday's first three (the gifts of the 24 hours before; couples rank by close value only)
			List<JSONObject> rows = type == 3 ? couples(0, s) : ranked(type, since, 0, s);
			List<JSONObject> yesterday = type == 3 ? rows : ranked(type, since - 24L * 3600 * 1000, 0, since, s);
			JSONArray top3 = new JSONArray();
			JSONArray today = new JSONArray();
			for (int i = 0; i < rows.size() + Math.min(yesterday.size(), 3); i++) {
				JSONObject row = i < rows.size() ? rows.get(i) : yesterday.get(i - rows.size());
				if (type == 3) {
					row = new JSONObject().put("left", pairSide(row.optString("uid"), row, s))
							.put("right", pairSide(row.optString("tid"), row, s));
				} else {
					row = new JSONObject().put("uid", row.optLong("uid")).put("name", row.optString("name"))
							.put("head", row.optString("pic")).put("value", row.optInt("value"));
				}
				(i < rows.size() ? today : top3).put(row);
			}
			return BackendServer.ok().put("result", new JSONObject().put("top3List", top3).put("todayList", today)
					.put("type", type).toString());
		} else if (cmd.equals("top_v3.famousList")) {
			return BackendServer.ok().put("result",
					new JSONObject().put("famousList", s.table("worlds_rank_famous")).toString());
		} else if (cmd.equals("top.famousList")) {
			JSONArray famous = s.table("worlds_rank_famous");
			JSONArray out = new JSONArray();
			for (int i = 0; i < famous.length(); i++) {
				out.put(new JSONObject(famous.getJSONObject(i).toString()).put("pic",
						famous.getJSONObject(i).optString("head")));
			}
			return BackendServer.ok().put("result", out.toString());
		} else if (cmd.equals("top.allTop")) {
			return BackendServer.ok().put("sendGift", new JSONArray(ranked(4, 0, 0, s)))
					.put("glamour", new JSONArray(ranked(1, 0, 0, s))).put("fortune", new JSONArray(ranked(2, 0, 0, s)))
					.put("marry", new JSONArray(couples(0, s))).put("topFamous", s.table("worlds_rank_famous"));
		}
		List<JSONObject> rows = type == 3 ? couples(newSince, s) : ranked(type, since, newSince, s);
		return BackendServer.ok().put("result", rankPage(rows, b.optInt("pageIndex", 1)).toString());
	}

	static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The users ranked by the measure of list type (1 glamour, 2 spent, 4 dearest gift), highest first, none at 0. */
	static List<JSONObject> ranked(int type, long since, long newSince, BackendState s) throws Exception {
		return ranked(type, since, newSince, Long.MAX_VALUE, s);
	}

	/** As above, of the gifts sent before until. */
	static List<JSONObject> ranked(int type, long since, long newSince, long until, BackendState s) throws Exception {
		Map<String, Integer> values = new LinkedHashMap<String, Integer>();
		if (type == 1 && since == 0 && newSince == 0) {
			JSONArray accounts = s.table("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				values.put(accounts.getJSONObject(i).optString("uid"), accounts.getJSONObject(i).optInt("glamour"));
			}
		} else {
			JSONArray sent = s.table("worlds_gifts_sent");
			for (int i = 0; i < sent.length(); i++) {
				JSONObject row = sent.getJSONObject(i);
				JSONObject gift = s.find("worlds_gifts", "giftCode", row.optString("giftCode"));
				if (gift != null && time(row.optString("time")) >= Math.max(since, newSince)
						&& time(row.optString("time")) < until) {
					int value = (type == 1 ? glamour(gift) : gift.optInt("price")) * row.optInt("num", 1);
					String who = row.optString(type == 1 ? "toUid" : "fromUid");
					Integer old = values.get(who);
					values.put(who, old == null ? value : type == 4 ? Math.max(old, value) : old + value);
				}
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : values.entrySet()) {
			JSONObject user = s.user(e.getKey());
			JSONObject basic = user == null ? null : user.optJSONObject("static");
			if (e.getValue() > 0 && basic != null && (newSince == 0 || basic.optString("regTime").length() == 0
					|| time(basic.optString("regTime")) >= newSince)) {
				rows.add(new JSONObject().put("uid", e.getKey()).put("name", name(e.getKey(), s))
						.put("pic", basic.optString("head")).put("value", e.getValue()).put("vipLevel", vipLevel(e.getKey(), s)));
			}
		}
		sortByValue(rows);
		return rows;
	}

	/**
	 * RankList's daily list (mobile.perdayTopUser, pages of 21 by "pageNum"): "gender" 1 the men by the diamonds
	 * they spent on gifts in the last 24 hours, 2 the women by the glamour of the gifts they received in them.
	 */
	static JSONObject perdayTop(JSONObject b, BackendState s) throws Exception {
		int gender = b.optInt("gender", 2);
		JSONArray out = new JSONArray();
		int skip = (Math.max(b.optInt("pageNum", 1), 1) - 1) * 21;
		for (JSONObject row : ranked(gender == 1 ? 2 : 1, System.currentTimeMillis() - 24L * 3600 * 1000, 0, s)) {
			JSONObject basic = s.user(row.optString("uid")).optJSONObject("static");
			if (basic.optInt("gender") == gender && skip-- <= 0 && out.length() < 21) {
				out.put(row);
			}
		}
		return BackendServer.ok().put("result", out.toString());
	}

	/** The couples (worlds_marriages) as RankInfo.unmashalCloseRank reads them, by close value. */
	static List<JSONObject> couples(long newSince, BackendState s) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray marriages = s.table("worlds_marriages");
		for (int i = 0; i < marriages.length(); i++) {
			JSONObject m = marriages.getJSONObject(i);
			if (newSince == 0 || time(m.optString("time")) >= newSince) {
				rows.add(new JSONObject().put("uid", m.optString("hid")).put("upic", head(m.optString("hid"), s))
						.put("tid", m.optString("wid")).put("tpic", head(m.optString("wid"), s))
						.put("value", m.optInt("value")).put("married", m.optInt("level") > 0));
			}
		}
		sortByValue(rows);
		return rows;
	}

	/**
	 * The marks of uid's profile answer: godIcon 1 for a 大神 (a post of his in manito_gods), and starIcons as the
	 * profile reads them, "rich;charm;love;gift;famous", each 1 where he has a place on the first page of that list
	 * (top.totalTop's wealth, charm, couples and luxury lists, the famous list), else 0.
	 */
	static JSONObject badges(JSONObject answer, String uid, BackendState s) throws Exception {
		String stars = "";
		for (int type : new int[] { 2, 1, 3, 4, 5 }) {
			JSONArray rows = type == 5 ? s.table("worlds_rank_famous")
					: rankPage(type == 3 ? couples(0, s) : ranked(type, 0, 0, s), 1);
			boolean placed = false;
			for (int i = 0; i < rows.length(); i++) {
				placed |= uid.equals(rows.getJSONObject(i).optString("uid")) || uid.equals(rows.getJSONObject(i).optString("tid"));
			}
			stars += (type == 2 ? "" : ";") + (placed ? 1 : 0);
		}
		return answer.put("godIcon", s.find("manito_gods", "uid", uid) != null ? 1 : 0).put("starIcons", stars);
	}

	static JSONObject pairSide(String uid, JSONObject row, BackendState s) throws Exception {
		return new JSONObject().put("uid", Long.parseLong(uid)).put("name", name(uid, s)).put("head", head(uid, s))
				.put("value", row.optInt("value"));
	}

	/** A message of uid as the app's pushes read it: its id, the sender (uid, name, head), the body and the time. */
	static JSONObject message(String id, String uid, String body, String sendTime, BackendState s) throws Exception {
		return new JSONObject().put("id", id).put("from", uid).put("fromUserName", name(uid, s)).put("image", head(uid, s))
				.put("body", body).put("sendTime", sendTime);
	}

	static String head(String uid, BackendState s) {
		JSONObject user = s.user(uid);
		JSONObject basic = user == null ? null : user.optJSONObject("static");
		return basic == null ? "" : basic.optString("head");
	}

	static void sortByValue(List<JSONObject> rows) {
		java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("value") - a.optInt("value");
			}
		});
	}

	// ---------------------------------------------------------------- love tree

	/**
	 * The love tree of a user (worlds_trees, planted on the owner's first look). actionSelf type 2 (sun)
	 * and 3 (water), each once a day, add ten growth (a level each growthNext; each new level bears as many
	 * fruits as the level); type 1 plants the tree anew. The care actions as TreeMeActivity sends them: 4 a
	 * fertiliser (code: its growth), 5 the life potion (its health), 6 the revive potion (a dead tree lives),
	 * each paid from the user's beans or diamonds (worlds_tree_props, refused when too poor); 7 clears the
	 * worms, 8 turns hearts into health (ten a point), 9 harvests the fruits into the user's store, 10 trades the
	 * store's fruits for the gift of worlds_tree_gifts whose giftCode is "code" (a gift the user receives). actionOther,
	 * as TreeOtherActivity sends them on the tree of treeId: 4, 5 and 6 likewise paid by the visitor, 11 a heart
	 * and 13 a stolen fruit (each once a day a visitor, kept in "others"), 12 a paid worm (five health). The
	 * actions go to worlds_tree_log, which mobileTree.list type 1 (history) reads; list types 4 and 5 rank the
	 * trees, 2 gives the props with the balance and the hearts, 3 the store (hearts and fruits), 6 the gifts the
	 * fruits trade for, 7 the days in a row the user (myDays) and the partner "tid" (otherDays) cared for their trees.
	 * A level reached is pushed to the owner (type 42, its body the new level), as Notifier hands it to the tree; a
	 * visitor's action, to the owner as a tree message (type 41, its body the log's text), which lights the tree's 记录.
	 */
	static JSONObject tree(String cmd, JSONObject b, BackendState s) throws Exception {
		String uid = cmd.equals("mobileTree.infoOther") ? b.optString("tid") : b.optString("uid");
		JSONObject tree = cmd.equals("mobileTree.actionOther") ? s.find("worlds_trees", "id", b.optString("treeId"))
				: s.find("worlds_trees", "uid", uid);
		String today = MoneyCommands.today();
		if (tree != null && !today.equals(tree.optString("actionDate"))) {
			tree.put("actionDate", today).put("actions", "").put("others", new JSONObject());
		}
		if (cmd.equals("mobileTree.infoSelf") || cmd.equals("mobileTree.infoOther")) {
			if (tree == null && cmd.equals("mobileTree.infoSelf") && s.user(uid) != null) {
				tree = plant(new JSONObject().put("id", s.table("worlds_trees").length() + 1).put("uid", uid));
				s.table("worlds_trees").put(tree.put("actionDate", today).put("others", new JSONObject()));
			}
			String actions = tree == null ? "" : cmd.equals("mobileTree.infoSelf") ? tree.optString("actions")
					: tree.getJSONObject("others").optString(b.optString("uid"));
			// the tree's picture (TreeInfo reads treePic as tree_url + treePic + ".png"), one for each level
			JSONObject answer = BackendServer.ok().put("result", tree == null ? ""
					: new JSONObject(tree.toString()).put("treePic", "tree" + tree.optInt("level", 1)).toString())
					.put("treeSelf", s.find("worlds_trees", "uid", b.optString("uid")) == null ? 0 : 1)
					.put("remainDays", 0).put("actions", "[" + actions + "]")
					.put("bugCost", treeCost(s.find("worlds_tree_props", "list", "bug")));
			if (tree != null && tree.optInt("health") < 1) {
				answer.put("reviveCost", treeCost(s.find("worlds_tree_props", "code", "3632")));
			}
			return answer;
		}
		if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int type = b.optInt("type");
		if (cmd.equals("mobileTree.list")) {
			return treeList(type, uid, tree, b, s);
		} else if (tree == null) {
			return BackendServer.error(REFUSED).put("msg", cmd.equals("mobileTree.actionOther") ? "对方还没有爱情树" : "你还没有爱情树");
		} else if (cmd.equals("mobileTree.actionOther") || type > 3) {
			return care(cmd.equals("mobileTree.actionOther"), type, uid, tree, b, s);
		} else if (type == 1) {
			plant(tree);
			treeLog(uid, uid, "重新种下了爱情树", s);
			return BackendServer.ok();
		} else if (type != 2 && type != 3) {
			return BackendServer.error(501);
		}
		String action = String.valueOf(type);
		if (("," + tree.optString("actions") + ",").contains("," + action + ",")) {
			return BackendServer.error(REFUSED).put("msg", type == 2 ? "今天已经晒过太阳了" : "今天已经浇过水了");
		}
		grow(tree, 10);
		tree.put("actions", tree.optString("actions").length() == 0 ? action : tree.optString("actions") + "," + action);
		treeLog(uid, uid, (type == 2 ? "晒太阳" : "浇水") + "，成长值+10", s);
		if (!today.equals(tree.optString("careDate"))) {
			tree.put("careDays", careDays(tree) + 1).put("careDate", today);
		}
		return BackendServer.ok().put("result", 10).put("growthExtra", 0).put("myDays", careDays(tree));
	}

	/** The days in a row up to today or yesterday on which the tree was sunned or watered (0 once a day is missed). */
	static int careDays(JSONObject tree) {
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		String last = tree == null ? "" : tree.optString("careDate");
		return last.equals(MoneyCommands.today()) || last.equals(yesterday) ? tree.optInt("careDays") : 0;
	}

	/** A prop of worlds_tree_props as the GiftInfo of bugCost/reviveCost (a JSON text). */
	static String treeCost(JSONObject prop) throws Exception {
		return prop == null ? "" : new JSONObject().put("giftCode", prop.optInt("code")).put("giftName", prop.optString("name"))
				.put("giftPrice", prop.optInt("cost")).put("giftUnit", prop.optInt("costType")).toString();
	}

	/** Adds growth; each level reached bears fruits (as many as the new level) and is pushed to the owner. */
	static void grow(JSONObject tree, int value) throws Exception {
		int growth = tree.optInt("growth") + value;
		int next = tree.optInt("growthNext", 100);
		int level = tree.optInt("level", 1);
		tree.put("growth", growth % next).put("level", level + growth / next);
		if (growth >= next) {
			tree.put("fruitNowNum", tree.optInt("fruitNowNum") + level + growth / next).put("fruitPic", "fruit")
					.put("fruitType", 1);
			tree.put("fruitNum", tree.optInt("fruitNowNum"));
			String uid = tree.optString("uid");
			PushRelay.push(uid, "42", new JSONObject().put("id", "tree-" + uid + "-" + tree.optInt("level")).put("from", uid)
					.put("body", String.valueOf(tree.optInt("level"))).put("sendTime", Worlds2Commands.now()));
		}
	}

	/**
	 * A care action of the tree's owner (other false: 4-9) or of a visitor (other true: 4, 5, 6, 11, 12, 13);
	 * uid acts and pays. Paid props are refused with 600/601 when the user is too poor.
	 */
	static JSONObject care(boolean other, int type, String uid, JSONObject tree, JSONObject b, BackendState s) throws Exception {
		JSONObject prop = s.find("worlds_tree_props", "code", b.optString("code"));
		int health = tree.optInt("health");
		String did = tree.getJSONObject("others").optString(uid);
		String owner = other ? name(tree.optString("uid"), s) + "的" : "";
		int result = 1;
		if (type == 4 || type == 5 || type == 6 || type == 12) {
			int kind = type == 4 ? 2 : type == 12 ? 4 : 3;
			if (prop == null || prop.optInt("type") != kind || (type == 5) != (prop.optInt("code") == 3631)) {
				return BackendServer.error(REFUSED).put("msg", "道具不存在");
			} else if (type == 6 ? health > 0 : health < 1) {
				return BackendServer.error(REFUSED).put("msg", type == 6 ? "爱情树还未死亡" : "爱情树已经死亡");
			} else if (type == 5 && health >= 100) {
				return BackendServer.error(REFUSED).put("msg", "生命值已满");
			}
			JSONObject refused = Worlds2Commands.pay(ChannelCommands.account(uid, s), prop.optInt("cost"), prop.optInt("costType") == 2);
			if (refused != null) {
				return refused;
			}
			int gained = Math.min(prop.optInt("value"), 100 - health);
			if (type == 4) {
				grow(tree, prop.optInt("value"));
			} else if (type == 12) {
				tree.put("bugNum", tree.optInt("bugNum") + 1).put("health", Math.max(0, health - 5));
			} else {
				tree.put("health", type == 6 ? 100 : health + gained);
			}
			treeLog(tree.optString("uid"), uid, type == 12 ? "放了一条小虫" : "给" + owner + "爱情树用了" + prop.optString("name"), s);
			return BackendServer.ok().put("result", type == 5 ? gained : 1);
		} else if (!other && type == 7) {
			treeLog(uid, uid, "清除了" + tree.optInt("bugNum") + "条小虫", s);
			tree.put("bugNum", 0);
			return BackendServer.ok();
		} else if (!other && type == 8) {
			int hearts = Math.min(tree.optInt("heart"), (100 - health) * 10) / 10 * 10;
			if (hearts < 10) {
				return BackendServer.error(REFUSED).put("msg", health >= 100 ? "生命值已满，无须兑换" : "爱心不足，10个爱心换1点生命值");
			}
			tree.put("heart", tree.optInt("heart") - hearts).put("health", health + hearts / 10);
			treeLog(uid, uid, "用" + hearts + "个爱心恢复了" + hearts / 10 + "点生命值", s);
			return BackendServer.ok().put("result", hearts);
		} else if (!other && type == 9 || other && type == 13) {
			int fruits = other ? Math.min(1, tree.optInt("fruitNowNum")) : tree.optInt("fruitNowNum");
			JSONObject mine = other ? s.find("worlds_trees", "uid", uid) : tree;
			if (health < 50 || mine == null || ("," + did + ",").contains(",13,")) {
				return BackendServer.error(REFUSED).put("msg", mine == null ? "你还没有爱情树" : health < 50 ? "爱情树即将死亡，无法收果实"
						: "盗亦有道，不要太贪心哦，明天再来吧。");
			} else if (!other && fruits < 1) {
				return BackendServer.error(REFUSED).put("msg", "还没结果，等结果再来摘吧");
			}
			tree.put("fruitNowNum", tree.optInt("fruitNowNum") - fruits);
			if (!other) {
				tree.put("fruitNum", 0).remove("fruitPic");
			}
			mine.put("fruits", mine.optInt("fruits") + fruits);
			result = fruits;
			treeLog(tree.optString("uid"), uid, (other ? "偷走了" : "收获了") + fruits + "个果实", s);
		} else if (!other && type == 10) {
			JSONObject trade = s.find("worlds_tree_gifts", "giftCode", b.optString("code"));
			JSONObject gift = s.find("worlds_gifts", "giftCode", b.optString("code"));
			if (trade == null || gift == null) {
				return BackendServer.error(REFUSED).put("msg", "礼物不存在");
			} else if (tree.optInt("fruits") < trade.optInt("fruits")) {
				return BackendServer.error(REFUSED).put("msg", "果实不足");
			}
			tree.put("fruits", tree.optInt("fruits") - trade.optInt("fruits"));
			s.table("worlds_gifts_sent").put(new JSONObject().put("fromUid", uid).put("toUid", uid)
					.put("giftCode", gift.optInt("giftCode")).put("num", 1).put("time", Worlds2Commands.now()));
			treeLog(uid, uid, "用" + trade.optInt("fruits") + "个果实兑换了" + gift.optString("giftName"), s);
		} else if (other && type == 11) {
			if (("," + did + ",").contains(",11,")) {
				return BackendServer.error(REFUSED).put("msg", "今天已经送过爱心了");
			}
			tree.put("heart", tree.optInt("heart") + 1);
			treeLog(tree.optString("uid"), uid, "送来一颗爱心", s);
		} else {
			return BackendServer.error(501);
		}
		if (other) {
			tree.getJSONObject("others").put(uid, did.length() == 0 ? String.valueOf(type) : did + "," + type);
		}
		return BackendServer.ok().put("result", result);
	}

	static JSONObject plant(JSONObject tree) throws Exception {
		tree.remove("fruitPic");
		return tree.put("level", 1).put("growth", 0).put("growthNext", 100).put("health", 100).put("levelName", "幼苗")
				.put("actions", "").put("bugNum", 0).put("fruitNowNum", 0).put("fruitNum", 0);
	}

	/** A row of the owner's tree history, with the user (uid) who acted; its text begins with his name. */
	static void treeLog(String owner, String uid, String text, BackendState s) throws Exception {
		s.table("worlds_tree_log").put(new JSONObject().put("owner", owner).put("uid", uid).put("name", name(uid, s)).put("head", head(uid, s))
				.put("text", name(uid, s) + text).put("time", Worlds2Commands.now()));
		if (!owner.equals(uid)) {
			PushRelay.push(owner, "41", message("treelog-" + owner + "-" + System.nanoTime(), uid, name(uid, s) + text, Worlds2Commands.now(), s));
		}
	}

	/** mobileTree.list: the answers as TreeProp (2), TreeStore (3) and TreeListAndHistoryModel (1, 4, 5) parse them. */
	static JSONObject treeList(int type, String uid, JSONObject tree, JSONObject b, BackendState s) throws Exception {
		JSONArray rows = new JSONArray();
		if (type == 2) {
			JSONObject a = ChannelCommands.account(uid, s);
			JSONObject answer = BackendServer.ok().put("result", new JSONObject().put("bean", a == null ? 0 : a.optInt("bean"))
					.put("jewel", a == null ? 0 : a.optInt("jewel"))).put("manureCosts", new JSONArray())
					.put("recoverCosts", new JSONArray()).put("heart", tree == null ? 0 : tree.optInt("heart")).put("heartPic", "heart");
			JSONArray props = s.table("worlds_tree_props");
			for (int i = 0; i < props.length(); i++) {
				JSONObject p = props.getJSONObject(i);
				if (answer.has(p.optString("list") + "Costs")) {
					answer.getJSONArray(p.optString("list") + "Costs").put(p);
				}
			}
			return answer;
		} else if (type == 3) {
			// the store: the hearts (type 0, traded for health) and the harvested fruits
			rows.put(new JSONObject().put("name", "爱心").put("image", "heart").put("count", tree == null ? 0 : tree.optInt("heart"))
					.put("type", 0).put("index", 0));
			if (tree != null && tree.optInt("fruits") > 0) {
				rows.put(new JSONObject().put("name", "果实").put("image", "fruit").put("count", tree.optInt("fruits"))
						.put("type", 1).put("index", 1));
			}
		} else if (type == 6) {
			JSONArray trades = s.table("worlds_tree_gifts");
			for (int i = 0; i < trades.length(); i++) {
				JSONObject gift = s.find("worlds_gifts", "giftCode", trades.getJSONObject(i).optString("giftCode"));
				if (gift != null) {
					// "type" is the code the trade (actionSelf 10) sends back
					rows.put(new JSONObject().put("giftCode", gift.optInt("giftCode")).put("type", gift.optInt("giftCode"))
							.put("giftName", gift.optString("giftName")).put("giftImage", gift.optString("giftIcon"))
							.put("count", trades.getJSONObject(i).optInt("fruits"))
							.put("giftDes", trades.getJSONObject(i).optString("giftDes")));
				}
			}
		} else if (type == 7) {
			return BackendServer.ok().put("myDays", careDays(tree))
					.put("otherDays", b.has("tid") ? careDays(s.find("worlds_trees", "uid", b.optString("tid"))) : 0);
		} else if (type == 1) {
			JSONArray log = s.table("worlds_tree_log");
			for (int i = log.length() - 1; i >= 0; i--) {
				if (log.getJSONObject(i).optString("owner").equals(uid)) {
					rows.put(log.getJSONObject(i));
				}
			}
		} else if (type == 4 || type == 5) {
			List<JSONObject> trees = new ArrayList<JSONObject>();
			JSONArray all = s.table("worlds_trees");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				trees.add(new JSONObject().put("id", t.optInt("id")).put("hid", t.optString("uid"))
						.put("hName", name(t.optString("uid"), s)).put("hHead", head(t.optString("uid"), s))
						.put("level", t.optInt("level")).put("growth", t.optInt("growth")).put("health", t.optInt("health"))
						.put("fruitNowNum", 0).put("value", t.optInt("level") * 1000 + t.optInt("growth")));
			}
			sortByValue(trees);
			rows = new JSONArray(trees);
		}
		return BackendServer.ok().put("result", rows);
	}

	// ---------------------------------------------------------------- marriage

	/**
	 * The marriage of a user (worlds_marriages {hid proposer, wid, level: 0 engaged, 1 married, value,
	 * time, engage: {engageType: giftCode}, breaker: who asked to end it, certificates and titles: ",code" of
	 * each taken or lit, background: the picture 更换背景 uploaded}), or null.
	 */
	static JSONObject marriage(String uid, BackendState s) throws Exception {
		JSONArray all = s.table("worlds_marriages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.optString("hid").equals(uid) || m.optString("wid").equals(uid)) {
				return m;
			}
		}
		return null;
	}

	static int days(String since) {
		long t = time(since);
		return t == 0 ? 0 : (int) ((System.currentTimeMillis() - t) / (24L * 3600 * 1000));
	}

	/**
	 * mobileMarry.infoSelf/infoOther of the user who: -1 single, 0 engaged, else the married level, with
	 * both sides (h: the proposer, w: the other) as MarryInfo reads them.
	 */
	static JSONObject marryInfo(String who, BackendState s) throws Exception {
		JSONObject user = s.user(who);
		if (user == null) {
			return BackendServer.error(REFUSED).put("msg", "用户不存在");
		}
		JSONObject m = marriage(who, s);
		JSONObject tree = s.find("worlds_trees", "uid", who);
		JSONObject answer = BackendServer.ok().put("tree", tree == null ? 0 : tree.optInt("level"));
		if (m == null) {
			JSONObject basic = user.optJSONObject("static");
			return answer.put("result", -1).put("singleDays", days(basic == null ? "" : basic.optString("regTime")));
		}
		List<JSONObject> blessed = blessings(m, "", s);
		JSONArray certificates = certificates(m, s);
		JSONArray titles = titles(m, s);
		answer.put("hid", m.optString("hid")).put("hName", name(m.optString("hid"), s)).put("hHead", head(m.optString("hid"), s))
				.put("wid", m.optString("wid")).put("wName", name(m.optString("wid"), s)).put("wHead", head(m.optString("wid"), s))
				.put("commentNum", blessed.size()).put("marryBreakState", who.equals(m.optString("breaker")) ? -1 : 0);
		if (m.optInt("level") == 0) {
			return answer.put("result", 0).put("engageDays", days(m.optString("time"))).put("engageState", m.has("weddingTime") ? 1 : 0)
					.put("marryQuitCost", 100).put("marryQuitCostType", 2)
					.put("comments", Worlds2Commands.page(blessed, 1).toString())
					.put("engageCosts", engageCosts(m, s).toString());
		}
		return answer.put("result", m.optInt("level")).put("marryLevel", m.optInt("level"))
				.put("marryDays", days(m.optString("marryTime"))).put("marryTime", m.optString("marryTime"))
				.put("marryValue", m.optInt("value")).put("marryNo", s.table("worlds_marriages").length())
				.put("marriageNum", inState(certificates, 2)).put("marriageCan", inState(certificates, 1))
				.put("medalNum", inState(titles, 2)).put("medalCan", inState(titles, 1))
				.put("marryOutCost", 200).put("marryOutCostType", 2).put("background", m.optString("background"))
				.put("comments", Worlds2Commands.page(blessed, 1).toString());
	}

	/** The gifts a couple chose for the wedding (GiftInfo rows whose "type" is the engage type). */
	static JSONArray engageCosts(JSONObject m, BackendState s) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject engage = m.optJSONObject("engage");
		for (int type = 3; engage != null && type <= 7; type++) {
			JSONObject gift = s.find("worlds_marry_gifts", "giftCode", engage.optString(String.valueOf(type), null));
			if (gift != null) {
				out.put(gift);
			}
		}
		return out;
	}

	/**
	 * mobileMarry.handler (MarryOperation 2203-2229, ChatMasterMarryOperation 2203): type 1 the rings,
	 * 2 a proposal with a ring (paid, kept in worlds_marry_proposals), 3 its acceptance (the pair is
	 * engaged, the ring's glamour goes to the accepter) and 4 its refusal (the ring paid back), each told to the
	 * proposer as marriage message 2 or 3, 5 the wedding
	 * gifts of an engageType, 6 one chosen (paid, its glamour to the partner, told as marriage message 22-26), 7 the wedding begun once
	 * all five are chosen (engageState 1: its site takes blessings; the partner gets marriage message 27), 8 its 完成婚礼 (the pair is married,
	 * the partner told by marriage message 17, which sets her marryLevel; the partner's own 完成婚礼 after it is answered as done),
	 * 9 a certificate taken, 10 a title lit (see take), 11-18 the end of an engagement or a marriage (see marryEnd).
	 */
	static JSONObject marryHandler(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.optString("tid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int type = b.optInt("type");
		JSONArray proposals = s.table("worlds_marry_proposals");
		if (type == 1 || type == 5) {
			int kind = type == 1 ? 1 : b.optInt("engageType");
			JSONArray gifts = s.table("worlds_marry_gifts");
			JSONArray out = new JSONArray();
			for (int i = 0; i < gifts.length(); i++) {
				if (gifts.getJSONObject(i).optInt("type") == kind) {
					out.put(gifts.getJSONObject(i));
				}
			}
			return withBalance(BackendServer.ok().put("result", out.toString()), uid, s);
		} else if (type == 2) {
			JSONObject ring = s.find("worlds_marry_gifts", "giftCode", b.optString("code"));
			if (ring == null || ring.optInt("type") != 1 || s.user(tid) == null || tid.equals(uid)) {
				return BackendServer.error(REFUSED).put("msg", "求婚失败");
			} else if (marriage(uid, s) != null || marriage(tid, s) != null) {
				return BackendServer.error(REFUSED).put("msg", "对方或你已有婚约");
			}
			JSONObject refused = Worlds2Commands.pay(ChannelCommands.account(uid, s), ring.optInt("giftPrice"),
					ring.optInt("giftUnit") == 2);
			if (refused != null) {
				return refused;
			}
			proposals.put(new JSONObject().put("uid", uid).put("tid", tid).put("code", ring.optInt("giftCode"))
					.put("state", 0).put("time", Worlds2Commands.now()));
			// the other user gets the proposal as a marriage message (type 31): "1@#" and the ring
			marryMessage(tid, uid, "1@#" + ring, s);
			return BackendServer.ok();
		} else if (type == 3 || type == 4) {
			JSONObject p = null;
			for (int i = proposals.length() - 1; i >= 0 && p == null; i--) {
				JSONObject row = proposals.getJSONObject(i);
				if (row.optInt("state") == 0 && row.optString("uid").equals(tid) && row.optString("tid").equals(uid)) {
					p = row;
				}
			}
			if (p == null) {
				return BackendServer.error(REFUSED).put("msg", "求婚已失效");
			}
			JSONObject ring = s.find("worlds_marry_gifts", "giftCode", p.optString("code"));
			if (type == 4 || marriage(uid, s) != null || marriage(tid, s) != null) {
				p.put("state", 2);
				Worlds2Commands.refund(tid, ring.optInt("giftPrice"), ring.optInt("giftUnit") == 2, s);
				if (type == 4) {
					marryMessage(tid, uid, "3", s);
				}
				return type == 4 ? BackendServer.ok() : BackendServer.error(REFUSED).put("msg", "对方或你已有婚约");
			}
			p.put("state", 1);
			marryMessage(tid, uid, "2", s);
			addGlamour(ChannelCommands.account(uid, s), ring, 1);
			s.table("worlds_marriages").put(new JSONObject().put("hid", tid).put("wid", uid).put("level", 0)
					.put("value", ring.optInt("giftPrice")).put("time", Worlds2Commands.now()).put("engage", new JSONObject()));
			return BackendServer.ok();
		}
		JSONObject m = marriage(uid, s);
		if (type > 10 && type < 19) {
			return marryEnd(type, uid, tid, m, s);
		} else if (type == 9 || type == 10) {
			return take(type == 9 ? "certificates" : "titles", type == 9 ? certificates(m, s) : titles(m, s), m, b, s);
		} else if (type == 8 && m != null && m.optInt("level") > 0) {
			return BackendServer.ok(); // the partner's 完成婚礼 after the first's: they are married already
		} else if (m == null || m.optInt("level") != 0) {
			return BackendServer.error(REFUSED).put("msg", "订婚后才能准备婚礼");
		} else if (type == 6) {
			JSONObject gift = s.find("worlds_marry_gifts", "giftCode", b.optString("engageCode"));
			if (gift == null || gift.optInt("type") < 3 || gift.optInt("type") != b.optInt("engageType")) {
				return BackendServer.error(REFUSED).put("msg", "礼物不存在");
			}
			JSONObject refused = Worlds2Commands.pay(ChannelCommands.account(uid, s), gift.optInt("giftPrice"),
					gift.optInt("giftUnit") == 2);
			if (refused != null) {
				return refused;
			}
			m.getJSONObject("engage").put(gift.optString("type"), gift.optInt("giftCode"));
			addGlamour(ChannelCommands.account(partner(m, uid), s), gift, 1);
			// the partner's notice of it (types 3-7: 22 聘礼, 24 嫁妆, 23 对戒, 25 the wedding, 26 the invitation)
			marryMessage(partner(m, uid), uid, String.valueOf(new int[] { 22, 24, 23, 25, 26 }[gift.optInt("type") - 3]), s);
			return BackendServer.ok();
		} else if (type == 7) {
			if (m.getJSONObject("engage").length() < 5) {
				return BackendServer.error(REFUSED).put("msg", "婚礼准备尚未完成，无法结婚");
			}
			m.put("weddingTime", Worlds2Commands.now());
			marryMessage(partner(m, uid), uid, "27", s);
			return BackendServer.ok();
		} else if (type == 8) {
			if (!m.has("weddingTime")) {
				return BackendServer.error(REFUSED).put("msg", "婚礼尚未开始");
			}
			m.put("level", 1).put("marryTime", Worlds2Commands.now());
			marryMessage(partner(m, uid), uid, "17", s);
			return BackendServer.ok();
		}
		return BackendServer.error(501);
	}

	/**
	 * mobileMarry.handler 11-18 (MarryMainActivity's 更多, the marriage messages): 11 asks the partner tid to end the
	 * engagement, 15 the marriage (the asker is kept as breaker, whose marryBreakState is -1); the partner agrees (12,
	 * 16: the couple part) or refuses (13, 17: the request ends); 14 and 18 end it at once for the marryQuitCost (100)
	 * and marryOutCost (200) diamonds. 11-14 need an engaged couple, 15-18 a married one; tid gets marriage message
	 * type - 7 (4-11).
	 */
	static JSONObject marryEnd(int type, String uid, String tid, JSONObject m, BackendState s) throws Exception {
		if (m == null || (m.optInt("level") == 0) != (type < 15)) {
			return BackendServer.error(REFUSED).put("msg", type < 15 ? "还没有订婚" : "还没有结婚");
		} else if ((type == 12 || type == 13 || type == 16 || type == 17) && !m.optString("breaker").equals(tid)) {
			return BackendServer.error(REFUSED).put("msg", "请求已失效");
		} else if (type == 14 || type == 18) {
			JSONObject refused = Worlds2Commands.pay(ChannelCommands.account(uid, s), type == 14 ? 100 : 200, true);
			if (refused != null) {
				return refused;
			}
		}
		if (type == 11 || type == 15) {
			m.put("breaker", uid);
		} else if (type == 13 || type == 17) {
			m.remove("breaker");
		} else {
			JSONArray all = s.table("worlds_marriages");
			for (int i = 0; i < all.length(); i++) {
				if (all.get(i) == m) {
					all.remove(i);
				}
			}
		}
		marryMessage(tid, uid, String.valueOf(type - 7), s);
		return BackendServer.ok();
	}

	/** The other side of the couple m. */
	static String partner(JSONObject m, String uid) {
		return m.optString(m.optString("hid").equals(uid) ? "wid" : "hid");
	}

	/** A marriage message (push type 31) of uid to "to", its body as the marriage messages read it. */
	static void marryMessage(String to, String uid, String body, BackendState s) throws Exception {
		PushRelay.push(to, "31", message(uid + "-" + to + "-" + System.currentTimeMillis(), uid, body, Worlds2Commands.now(), s));
	}

	/**
	 * Takes (9) a certificate or lights (10) a title "code" of the couple's list at state 1; a title adds its value. The
	 * partner gets marriage message 52 (a certificate) or 57 (a title), whose 查看 opens the couple's list.
	 */
	static JSONObject take(String key, JSONArray rows, JSONObject m, JSONObject b, BackendState s) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.optString("code").equals(b.optString("code")) && row.optInt("state") == 1) {
				m.put(key, m.optString(key) + "," + row.optInt("code")).put("value", m.optInt("value") + row.optInt("value"));
				marryMessage(partner(m, b.optString("uid")), b.optString("uid"), key.equals("titles") ? "57" : "52", s);
				return BackendServer.ok();
			}
		}
		return BackendServer.error(REFUSED).put("msg", key.equals("titles") ? "未达到点亮条件" : "条件未达到，不可领取");
	}

	static int inState(JSONArray rows, int state) {
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			n += rows.optJSONObject(i).optInt("state") == state ? 1 : 0;
		}
		return n;
	}

	/**
	 * The titles of a married couple (none before the wedding), as TitleInfo.parsingMarryTitleInfo reads them: each of
	 * worlds_marry_titles {code, name, icon lit, iconBig unlit, des, value: the 亲密值 it gives, count: what it
	 * counts, "days" married or the couple's rows of worlds_marry_diaries or worlds_marry_days, need}, state 0 not
	 * reached, 1 can be lit, 2 lit, des with the progress.
	 */
	static JSONArray titles(JSONObject m, BackendState s) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = s.table("worlds_marry_titles");
		for (int i = 0; m != null && m.optInt("level") > 0 && i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			int n = t.optString("count").equals("days") ? days(m.optString("marryTime")) : 0;
			JSONArray rows = t.optString("count").equals("days") ? new JSONArray() : s.table(t.optString("count"));
			for (int j = 0; j < rows.length(); j++) {
				n += ours(rows.getJSONObject(j), m) ? 1 : 0;
			}
			int need = t.optInt("need");
			out.put(new JSONObject().put("code", t.optInt("code")).put("name", t.optString("name"))
					.put("icon", t.optString("icon")).put("iconBig", t.optString("iconBig")).put("value", t.optInt("value"))
					.put("des", t.optString("des") + "（" + Math.min(n, need) + "/" + need + "）")
					.put("state", ("," + m.optString("titles") + ",").contains("," + t.optInt("code") + ",") ? 2 : n >= need ? 1 : 0));
		}
		return out;
	}

	/** Whether a row (a diary, a memorial day) is of the couple m. */
	static boolean ours(JSONObject row, JSONObject m) {
		return row.optString("hid").equals(m.optString("hid")) && row.optString("wid").equals(m.optString("wid"));
	}

	/**
	 * mobileMarry.listSelf by type: 1 the user's own marriage tree posts, 7 the couple's diary, 8 one diary
	 * with its comments, 9 the couple's memorial days, 5 the couple's certificates, 6 their titles, 4 the blessings of
	 * the couple that came after the "time" sent (MarryBlessListActivity, while its unread count is above 0).
	 */
	static JSONObject marryListSelf(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int type = b.optInt("type");
		JSONArray out = new JSONArray();
		if (type == 1) {
			JSONArray posts = s.table("worlds_tree_posts");
			for (int i = posts.length() - 1; i >= 0; i--) {
				if (posts.getJSONObject(i).optString("uid").equals(uid)) {
					out.put(posts.getJSONObject(i));
				}
			}
		} else if (type == 7 || type == 8) {
			JSONObject m = marriage(uid, s);
			JSONArray diaries = s.table("worlds_marry_diaries");
			for (int i = diaries.length() - 1; m != null && i >= 0; i--) {
				JSONObject d = diaries.getJSONObject(i);
				if (d.optString("hid").equals(m.optString("hid")) && d.optString("wid").equals(m.optString("wid"))) {
					JSONObject row = new JSONObject(d.toString()).put("commentCount", d.optJSONArray("comments").length());
					if (type == 8 && d.optString("id").equals(b.optString("diaryId"))) {
						return BackendServer.ok().put("diary", row.toString()).put("result", d.optJSONArray("comments").toString());
					}
					out.put(row);
				}
			}
			if (type == 8) {
				return BackendServer.error(REFUSED).put("msg", "日记不存在");
			}
		} else if (type == 5) {
			out = certificates(marriage(uid, s), s);
		} else if (type == 6) {
			out = titles(marriage(uid, s), s);
		} else if (type == 4) {
			out = Worlds2Commands.page(blessings(marriage(uid, s), b.optString("time"), s), 1);
		} else if (type == 9) {
			// the couple's fixed days, which MarryMemorialdayMainActivity needs first: the wedding's
			// anniversary (of marryTime), then his and her birthdays (yearly, repeat 3); then the days they added
			JSONObject m = marriage(uid, s);
			if (m != null && b.optInt("pageNum", 1) <= 1) {
				out.put(new JSONObject().put("cotnent", "结婚纪念日").put("time", m.optString("marryTime", m.optString("time")).split(" ")[0])
						.put("repeat", 3));
				for (String who : new String[] { m.optString("hid"), m.optString("wid") }) {
					JSONObject basic = s.user(who) == null ? null : s.user(who).optJSONObject("static");
					out.put(new JSONObject().put("cotnent", name(who, s)).put("uid", who).put("repeat", 3)
							.put("time", basic == null ? "" : basic.optString("birday")));
				}
				JSONArray added = s.table("worlds_marry_days");
				for (int i = 0; i < added.length(); i++) {
					if (ours(added.getJSONObject(i), m)) {
						out.put(added.getJSONObject(i));
					}
				}
			}
			return BackendServer.ok().put("result", out.toString()).put("timeNow", Worlds2Commands.now().split(" ")[0])
					.put("marryDays", m == null ? 0 : days(m.optString("time")));
		}
		return BackendServer.ok().put("result", out.toString());
	}

	/**
	 * The certificates of a married couple (none before the wedding): the one of their wedding, of the site they
	 * chose (engage type 6), as TitleInfo.parsingCerticateInfo reads it, state 1 (to take, handler 9), then 2.
	 */
	static JSONArray certificates(JSONObject m, BackendState s) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject site = m == null || m.optInt("level") < 1 || m.optJSONObject("engage") == null ? null
				: s.find("worlds_marry_gifts", "giftCode", m.getJSONObject("engage").optString("6", null));
		if (site != null) {
			out.put(new JSONObject().put("code", site.optInt("giftCode")).put("name", site.optString("giftName"))
					.put("icon", site.optString("giftImage")).put("iconBig", site.optString("giftImageLarge"))
					.put("des", site.optString("giftDes"))
					.put("state", ("," + m.optString("certificates") + ",").contains("," + site.optInt("giftCode") + ",") ? 2 : 1));
		}
		return out;
	}

	/**
	 * mobileMarry.listOther: type 4 the wedding side of a couple (hid, wid) with its chosen gifts and blessings, 2 the couple's
	 * certificates, 3 their titles, else (1) their blessings, a page.
	 */
	static JSONObject marryListOther(JSONObject b, BackendState s) throws Exception {
		JSONObject m = marriage(b.optString("hid"), s);
		if (b.optInt("type") == 2 || b.optInt("type") == 3) {
			return BackendServer.ok().put("result", (b.optInt("type") == 2 ? certificates(m, s) : titles(m, s)).toString());
		}
		List<JSONObject> blessed = blessings(m, "", s);
		if (b.optInt("type") == 4) {
			if (m == null || !m.optString("wid").equals(b.optString("wid")) && !m.optString("hid").equals(b.optString("wid"))) {
				return BackendServer.error(REFUSED).put("msg", "还没有订婚");
			}
			return BackendServer.ok().put("hid", m.optString("hid")).put("wid", m.optString("wid"))
					.put("hName", name(m.optString("hid"), s)).put("wName", name(m.optString("wid"), s))
					.put("hHead", head(m.optString("hid"), s)).put("wHead", head(m.optString("wid"), s))
					.put("engageCosts", engageCosts(m, s).toString())
					.put("engageComments", Worlds2Commands.page(blessed, 1).toString()).put("commentNum", blessed.size());
		}
		return BackendServer.ok().put("result", Worlds2Commands.page(blessed, b.optInt("pageNum", 1)).toString());
	}

	/** The blessings (worlds_marry_blessings {hid, wid, uid, name, head, content, time}) of the couple m after that time, newest first. */
	static List<JSONObject> blessings(JSONObject m, String after, BackendState s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.table("worlds_marry_blessings");
		for (int i = all.length() - 1; m != null && i >= 0; i--) {
			if (ours(all.getJSONObject(i), m) && all.getJSONObject(i).optString("time").compareTo(after) > 0) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	/**
	 * mobileMarry.action 15-17, the chat's quick states (ChatStateActivity, ChatStateAddActivity; "chat_states"
	 * {id, uid, body}): 15 keeps a new one of uid's, 16 drops uid's state "id", 17 lists uid's, newest first, 20 a page.
	 */
	static JSONObject chatStates(String uid, int type, JSONObject b, BackendState s) throws Exception {
		JSONArray states = s.table("chat_states");
		if (type == 15) {
			if (b.optString("body").trim().length() == 0) {
				return BackendServer.error(REFUSED).put("msg", "内容不能为空");
			}
			int id = 0;
			for (int i = 0; i < states.length(); i++) {
				id = Math.max(id, states.getJSONObject(i).optInt("id"));
			}
			states.put(new JSONObject().put("id", id + 1).put("uid", uid).put("body", b.optString("body")));
			return BackendServer.ok().put("result", id + 1);
		}
		JSONArray mine = new JSONArray();
		for (int i = states.length() - 1; i >= 0; i--) {
			JSONObject state = states.getJSONObject(i);
			if (!uid.equals(state.optString("uid"))) {
				continue;
			} else if (type == 16 && state.optString("id").equals(b.optString("id"))) {
				states.remove(i);
				return BackendServer.ok().put("result", "");
			}
			mine.put(state);
		}
		if (type == 16) {
			return BackendServer.error(REFUSED).put("msg", "内容不存在");
		}
		int page = Math.max(1, b.optInt("pageNum", 1));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * 20; i < mine.length() && i < page * 20; i++) {
			result.put(mine.get(i));
		}
		return BackendServer.ok().put("result", result.toString());
	}

	/**
	 * mobileMarry.action: type 1 a marriage tree post, 3 its removal by its writer, 7 a diary of the couple
	 * (married only; the partner gets marriage message 12 with its id, whose 查看 opens it), 9 a comment on one (answers its id;
	 * the partner gets marriage message 18 with the diary's id), 11-14 the couple's memorial days (see memorialDays), 4 a
	 * blessing of uid on the married couple hid, wid, 5 one on the wedding site of the couple (engaged or married; kept
	 * in worlds_marry_blessings; both get marriage message 14), 6 one of the couple (uid) drops the latest blessing of
	 * the blesser commentId on them (their 祝福 list, their wedding site).
	 */
	static JSONObject marryAction(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int type = b.optInt("type");
		String time = Worlds2Commands.now();
		if (type == 1 && b.has("body")) {
			if (b.optString("body").trim().length() == 0) {
				return BackendServer.error(REFUSED).put("msg", "内容不能为空");
			}
			JSONArray posts = s.table("worlds_tree_posts");
			posts.put(new JSONObject().put("pouchId", posts.length() + 1).put("uid", uid).put("name", name(uid, s))
					.put("head", head(uid, s)).put("body", b.optString("body")).put("type", b.optInt("gender"))
					.put("time", time));
			return BackendServer.ok();
		} else if (type == 3) {
			JSONArray posts = s.table("worlds_tree_posts");
			for (int i = 0; i < posts.length(); i++) {
				if (posts.getJSONObject(i).optString("pouchId").equals(b.optString("pouchId"))
						&& posts.getJSONObject(i).optString("uid").equals(uid)) {
					posts.remove(i);
					return BackendServer.ok();
				}
			}
			return BackendServer.error(REFUSED).put("msg", "内容不存在");
		} else if (type == 15 || type == 16 || type == 17) {
			return chatStates(uid, type, b, s);
		} else if (type == 4 || type == 5) {
			JSONObject couple = marriage(b.optString("hid"), s);
			if (couple == null || type == 4 && couple.optInt("level") < 1 || marriage(b.optString("wid"), s) != couple) {
				return BackendServer.error(REFUSED).put("msg", type == 4 ? "他们还没有结婚" : "他们还没有订婚");
			}
			s.table("worlds_marry_blessings").put(new JSONObject().put("hid", couple.optString("hid")).put("wid", couple.optString("wid"))
					.put("uid", uid).put("name", name(uid, s)).put("head", head(uid, s)).put("content", b.optString("body")).put("time", time));
			marryMessage(couple.optString("hid"), uid, "14", s);
			marryMessage(couple.optString("wid"), uid, "14", s);
			return BackendServer.ok().put("result", "祝福成功"); // the wedding site's toast
		}
		JSONObject m = marriage(uid, s);
		if (type == 6) {
			JSONArray all = s.table("worlds_marry_blessings");
			for (int i = all.length() - 1; m != null && i >= 0; i--) {
				if (ours(all.getJSONObject(i), m) && all.getJSONObject(i).optString("uid").equals(b.optString("commentId"))) {
					all.remove(i);
					return BackendServer.ok();
				}
			}
			return BackendServer.error(REFUSED).put("msg", "祝福不存在");
		} else if (type == 7 || type == 9) {
			if (m == null || m.optInt("level") < 1) {
				return BackendServer.error(REFUSED).put("msg", "结婚后可开启该功能");
			} else if (b.optString("body").trim().length() == 0) {
				return BackendServer.error(REFUSED).put("msg", "内容不能为空");
			}
			JSONObject user = s.user(uid).optJSONObject("static");
			JSONObject row = new JSONObject().put("uid", uid).put("name", name(uid, s)).put("head", head(uid, s))
					.put("content", b.optString("body")).put("time", time)
					.put("gender", user == null ? 0 : user.optInt("gender")).put("age", user == null ? 0 : user.optInt("age"));
			JSONArray diaries = s.table("worlds_marry_diaries");
			if (type == 7) {
				String image = b.optString("image");
				diaries.put(row.put("id", diaries.length() + 1).put("hid", m.optString("hid")).put("wid", m.optString("wid"))
						.put("imagesSmall", image).put("imagesBig", image).put("comments", new JSONArray()));
				marryMessage(partner(m, uid), uid, "12@#" + diaries.length(), s);
				return BackendServer.ok();
			}
			for (int i = 0; i < diaries.length(); i++) {
				JSONObject d = diaries.getJSONObject(i);
				if (d.optString("id").equals(b.optString("diaryId")) && d.optString("hid").equals(m.optString("hid"))) {
					int id = 0;
					for (int j = 0; j < diaries.length(); j++) {
						id += diaries.getJSONObject(j).getJSONArray("comments").length();
					}
					d.getJSONArray("comments").put(row.put("id", id + 1));
					marryMessage(partner(m, uid), uid, "18@#" + d.optString("id"), s);
					return BackendServer.ok().put("result", id + 1);
				}
			}
			return BackendServer.error(REFUSED).put("msg", "日记不存在");
		} else if (type > 10 && type < 15) {
			return memorialDays(type, uid, m, b, s);
		}
		return BackendServer.error(501);
	}

	/**
	 * mobileMarry.action 11-14, the couple's memorial days (worlds_marry_days {id, hid, wid, uid, cotnent, time, repeat},
	 * listed by listSelf 9): 11 keeps a new one of uid's (answers its id; the partner gets marriage message 30), 12 edits uid's day "id", 14 drops it, 13 sets
	 * uid's own birthday ("birday", the time sent).
	 */
	static JSONObject memorialDays(int type, String uid, JSONObject m, JSONObject b, BackendState s) throws Exception {
		JSONArray days = s.table("worlds_marry_days");
		if (m == null) {
			return BackendServer.error(REFUSED).put("msg", "结婚后可开启该功能");
		} else if (type == 13) {
			s.user(uid).getJSONObject("static").put("birday", b.optString("time"));
			return BackendServer.ok();
		} else if (type == 11) {
			if (b.optString("body").trim().length() == 0) {
				return BackendServer.error(REFUSED).put("msg", "内容不能为空");
			}
			int id = 0;
			for (int i = 0; i < days.length(); i++) {
				id = Math.max(id, days.getJSONObject(i).optInt("id"));
			}
			days.put(new JSONObject().put("id", id + 1).put("hid", m.optString("hid")).put("wid", m.optString("wid"))
					.put("uid", uid).put("cotnent", b.optString("body")).put("time", b.optString("time"))
					.put("repeat", b.optInt("repeat")));
			marryMessage(partner(m, uid), uid, "30", s);
			return BackendServer.ok().put("result", id + 1);
		}
		for (int i = 0; i < days.length(); i++) {
			JSONObject d = days.getJSONObject(i);
			if (d.optString("id").equals(b.optString("id")) && d.optString("uid").equals(uid)) {
				if (type == 14) {
					days.remove(i);
				} else {
					d.put("cotnent", b.optString("body")).put("time", b.optString("time")).put("repeat", b.optInt("repeat"));
				}
				return BackendServer.ok();
			}
		}
		return BackendServer.error(REFUSED).put("msg", "纪念日不存在");
	}
}
