package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "god" posts (大神降临) of the backend stand-in, in the shapes ManitoRequest and ManitoData parse:
 * - god.getPublishGodList {uid}: the kinds of post (seed manito_types: godCode, giftName, diamondNum, icon,
 *   giftDetail) and the user's diamonds;
 * - god.publishGod {uid, godCode, loginKey}: takes the kind's diamondNum from the user's "accounts" jewel and
 *   keeps the post in manito_gods {id, uid, godCode, totalDiamond, leftDiamond, time}; refused with 401 for a
 *   bad session, 501 for no kind and 600 (钻石余额不足, as BaseActivity.showAccountDialog reads it) when the
 *   jewel does not cover it; each other user with an open session is sent push 11 (fromHead, fromName, price),
 *   the god animation;
 * - god.getGodList {uid, pageIndex}: the posts, newest first, 20 a page; status 1 where the user may not
 *   visit any more (visited already, own post, nothing left);
 * - god.takeReward {uid, type, id}: type 3 visits post id (and follows its author): a tenth of its total, at
 *   least 1, moves from the post to the visitor's jewel, kept in manito_rewards {godId, uid, rewardNum,
 *   rewardName, time}; types 1 (free) and 2 take the prize card id of the user's last god.getCardList;
 *   refused with 505 when already taken;
 * - god.getRewardUser {id, pageIndex}: the visitors of a post, newest first, with their count;
 * - god.getCardList {uid, type}: three cards of manito_cards (id, cardName, icon, jewel), the first the
 *   prize; type 1 costs 50 diamonds, type 0 is the free draw.
 */
class ManitoCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int NO_KIND = 501; // 非法操作
	static final int TAKEN = 505; // 已领取奖励无法再次领取
	static final int NO_JEWEL = 600; // 钻石余额不足
	static final int PAGE = 20;
	static final int CARD_PRICE = 50;

	static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return answer(r.cmd, r.body, s);
			}
		};
		for (String cmd : new String[] { "god.getGodList", "god.getCardList", "god.getRewardUser",
				"god.getPublishGodList", "god.publishGod", "god.takeReward" }) {
			BackendServer.register(cmd, h);
		}
	}

	static JSONObject answer(String cmd, JSONObject b, BackendState s) throws Exception {
		if (cmd.equals("god.getRewardUser")) {
			return visitors(b.optInt("id"), Math.max(1, b.optInt("pageIndex", 1)), s);
		}
		String uid = b.optString("uid");
		if (s.user(uid) == null || b.has("loginKey") && !s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (cmd.equals("god.getPublishGodList")) {
			return WorldsCommands.withBalance(BackendServer.ok().put("result", s.table("manito_types")), uid, s);
		} else if (cmd.equals("god.publishGod")) {
			return publish(uid, b.optString("godCode"), s);
		} else if (cmd.equals("god.getGodList")) {
			return list(uid, Math.max(1, b.optInt("pageIndex", 1)), s);
		} else if (cmd.equals("god.getCardList")) {
			return cards(uid, b.optInt("type"), s);
		}
		return b.optInt("type") == 3 ? visit(uid, b.optInt("id"), s) : takeCard(uid, b.optInt("id"), s);
	}

	static JSONObject publish(String uid, String godCode, BackendState s) throws Exception {
		JSONObject kind = s.find("manito_types", "godCode", godCode);
		if (kind == null) {
			return BackendServer.error(NO_KIND).put("msg", "请选择要发布的大神");
		}
		JSONObject a = ChannelCommands.account(uid, s);
		int cost = kind.optInt("diamondNum");
		if (a.optInt("jewel") < cost) {
			return BackendServer.error(NO_JEWEL);
		}
		a.put("jewel", a.optInt("jewel") - cost);
		JSONArray gods = s.table("manito_gods");
		int id = 1;
		for (int i = 0; i < gods.length(); i++) {
			id = Math.max(id, gods.getJSONObject(i).optInt("id") + 1);
		}
		gods.put(new JSONObject().put("id", id).put("uid", uid).put("godCode", kind.optInt("godCode"))
				.put("totalDiamond", cost).put("leftDiamond", cost).put("time", now()));
		// the 大神降临 plays on every other phone online (push 11: AnimationGodView, whose head opens the list)
		String body = new JSONObject().put("fromHead", WorldsCommands.head(uid, s)).put("fromName", WorldsCommands.name(uid, s)).put("price", cost).toString();
		for (int i = 0; i < s.table("users").length(); i++) {
			String to = s.table("users").getJSONObject(i).optString("uid");
			if (!to.equals(uid) && s.hasSession(to)) {
				PushRelay.send(to, "11", WorldsCommands.message("god-" + id + "-" + to, uid, body, now(), s), false);
			}
		}
		return BackendServer.ok().put("result", "发布成功").put("diamond", a.optInt("jewel"));
	}

	static JSONObject list(String uid, int page, BackendState s) throws Exception {
		JSONArray gods = s.table("manito_gods");
		JSONArray out = new JSONArray();
		for (int i = gods.length() - 1 - (page - 1) * PAGE; i >= 0 && out.length() < PAGE; i--) {
			JSONObject g = gods.getJSONObject(i);
			JSONObject author = s.user(g.optString("uid"));
			JSONObject basic = author == null ? null : author.optJSONObject("static");
			boolean done = g.optString("uid").equals(uid) || g.optInt("leftDiamond") <= 0
					|| reward(g.optInt("id"), uid, s) != null;
			out.put(new JSONObject().put("id", g.optInt("id")).put("uid", g.optString("uid"))
					.put("userName", basic == null ? "" : basic.optString("name"))
					.put("icon", basic == null ? "" : basic.optString("head")).put("status", done ? 1 : 0)
					.put("totalDiamond", g.optInt("totalDiamond")).put("leftDiamond", g.optInt("leftDiamond"))
					.put("timeString", g.optString("time")).put("userNum", rewards(g.optInt("id"), s).length())
					.put("followed", PeopleCommands.has("follows", uid, g.optString("uid"), s)));
		}
		JSONObject system = new JSONObject().put("icon", "").put("resetTime", 0).put("status", 0);
		return BackendServer.ok().put("result", new JSONObject().put("systemGod", system).put("userGod", out)
				.put("buyTips", "确定花费" + CARD_PRICE + "钻石购买一次赐福机会吗？"));
	}

	static JSONObject visit(String uid, int id, BackendState s) throws Exception {
		JSONObject g = s.find("manito_gods", "id", String.valueOf(id));
		if (g == null || g.optString("uid").equals(uid)) {
			return BackendServer.error(NO_KIND);
		}
		if (reward(id, uid, s) != null) {
			return BackendServer.error(TAKEN);
		}
		if (g.optInt("leftDiamond") <= 0) {
			return BackendServer.error(TAKEN).put("msg", "钻石已领完");
		}
		int num = Math.min(g.optInt("leftDiamond"), Math.max(1, g.optInt("totalDiamond") / 10));
		g.put("leftDiamond", g.optInt("leftDiamond") - num);
		JSONObject a = ChannelCommands.account(uid, s);
		a.put("jewel", a.optInt("jewel") + num);
		s.table("manito_rewards").put(new JSONObject().put("godId", id).put("uid", uid).put("rewardNum", num)
				.put("rewardName", "领取了" + num + "钻石").put("time", now()));
		if (!PeopleCommands.has("follows", uid, g.optString("uid"), s)) {
			s.table("follows").put(new JSONObject().put("uid", uid).put("tid", g.optString("uid")));
		}
		return BackendServer.ok().put("id", id).put("uid", g.optString("uid"))
				.put("name", PeopleCommands.name(s.user(g.optString("uid")))).put("rewardNum", num);
	}

	static JSONObject visitors(int id, int page, BackendState s) throws Exception {
		JSONArray rows = rewards(id, s);
		JSONArray out = new JSONArray();
		for (int i = rows.length() - 1 - (page - 1) * PAGE; i >= 0 && out.length() < PAGE; i--) {
			JSONObject r = rows.getJSONObject(i);
			JSONObject user = s.user(r.optString("uid"));
			JSONObject basic = user == null ? null : user.optJSONObject("static");
			out.put(new JSONObject().put("uid", r.optString("uid")).put("userName", PeopleCommands.name(user))
					.put("imgUrl", basic == null ? "" : basic.optString("head"))
					.put("rewardName", r.optString("rewardName")));
		}
		return BackendServer.ok().put("result", out).put("receiveNum", rows.length());
	}

	/** Three cards, the prize first (the cards in turn); the prize is kept for god.takeReward. */
	static JSONObject cards(String uid, int type, BackendState s) throws Exception {
		JSONArray all = s.table("manito_cards");
		if (all.length() < 3) {
			return BackendServer.error(NO_KIND);
		}
		if (type == 1) {
			JSONObject a = ChannelCommands.account(uid, s);
			if (a.optInt("jewel") < CARD_PRICE) {
				return BackendServer.error(NO_JEWEL);
			}
			a.put("jewel", a.optInt("jewel") - CARD_PRICE);
		}
		JSONArray draws = s.table("manito_draws");
		JSONArray out = new JSONArray();
		for (int i = 0; i < 3; i++) {
			JSONObject c = all.getJSONObject((draws.length() + i) % all.length());
			out.put(new JSONObject().put("id", c.optInt("id")).put("cardName", c.optString("cardName"))
					.put("icon", c.optString("icon")));
		}
		draws.put(new JSONObject().put("uid", uid).put("id", out.getJSONObject(0).optInt("id")).put("taken", false));
		return BackendServer.ok().put("result", out);
	}

	static JSONObject takeCard(String uid, int id, BackendState s) throws Exception {
		JSONArray draws = s.table("manito_draws");
		for (int i = draws.length() - 1; i >= 0; i--) {
			JSONObject d = draws.getJSONObject(i);
			if (d.optString("uid").equals(uid)) {
				JSONObject card = s.find("manito_cards", "id", String.valueOf(id));
				if (d.optBoolean("taken") || d.optInt("id") != id || card == null) {
					break;
				}
				d.put("taken", true);
				JSONObject a = ChannelCommands.account(uid, s);
				a.put("jewel", a.optInt("jewel") + card.optInt("jewel"));
				return BackendServer.ok().put("id", id).put("uid", uid).put("name", card.optString("cardName"))
						.put("rewardNum", card.optInt("jewel"));
			}
		}
		return BackendServer.error(TAKEN);
	}

	/** The visits of a post, in the order made. */
	static JSONArray rewards(int godId, BackendState s) throws Exception {
		JSONArray rows = s.table("manito_rewards");
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optInt("godId") == godId) {
				out.put(rows.getJSONObject(i));
			}
		}
		return out;
	}

	static JSONObject reward(int godId, String uid, BackendState s) throws Exception {
		JSONArray rows = rewards(godId, s);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString("uid").equals(uid)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
