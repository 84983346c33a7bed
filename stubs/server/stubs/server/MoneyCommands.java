package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The money commands of the backend stand-in (recharge and balances, points mall,
 * emoticon store), in the shapes RechargeOperation, IntegralMarketRequest and
 * FaceOperation parse, and the feedback commands (FeedbackOperation service.*). Balances are the rows of "accounts" ({uid, jewel (diamonds), bean, glamour,
 * score (points)}). A recharge order is only recorded ("money_orders", paid false): the stand-in
 * never credits beans by itself, the billing stand-ins answer unpaid. Operator content comes from the
 * seeded "money_*" tables: charge list, goods, emoticon packages, VIP tiers, packages
 * and privileges, coin exchange list (stubs/data/backend-money.json).
 *
 * VIP (VipOperation vip.*): a package ("money_vip_packages" {sceneCode, tier, name, price, save, days})
 * is bought with diamonds (accounts jewel: the app names the price in 钻石 and opens its top-up dialog
 * on "钻石不足"); the user's tiers are "money_vips" {uid, sceneCode (tier code), expire, status 1 in
 * use / 2 owned}. Earnings (ProfitOperation coin.*): the accounts row's "coin" (魅点) is exchanged for
 * diamonds or withdrawn in yuan (COIN_RATE coins a yuan, at most DAY_LIMIT yuan a day) to a bound
 * WeChat account ("money_wechat_bound"); withdrawals are kept in "money_withdrawals".
 */
class MoneyCommands {

	static final int NOT_ENOUGH = 601; // 没有足够金币
	static final int ILLEGAL = 501; // 非法操作
	static final int COIN_RATE = 100; // 魅点 a yuan
	static final int DAY_LIMIT = 200; // yuan a day

	static void register() {
		BackendServer.register("mobileTrade.tradeAccount", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return tradeAccount(r.body, s);
			}
		});
		BackendServer.register("mobileTrade.chargeList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", s.table("money_charge_list").toString());
			}
		});
		BackendServer.register("mobileTrade.charge", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return charge(r.body, s);
			}
		});
		BackendServer.register("goods.getGoodsList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject a = ChannelCommands.account(r.body.optString("uid"), s);
				return BackendServer.ok().put("result", s.table("money_goods").toString())
						.put("score", a == null ? 0 : a.optInt("score"));
			}
		});
		BackendServer.register("goods.getScore", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject a = ChannelCommands.account(r.body.optString("uid"), s);
				return BackendServer.ok().put("score", a == null ? 0 : a.optInt("score"));
			}
		});
		BackendServer.register("emoticon.list", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray faces = s.table("money_faces");
				JSONObject first = faces.length() > 0 ? faces.getJSONObject(0) : new JSONObject();
				return BackendServer.ok().put("list", faces.toString()).put("coverPic", first.optString("frontCover"))
						.put("emoticonCode", first.optInt("facePackageId"));
			}
		});
		BackendServer.register("emoticon.detail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject face = s.find("money_faces", "facePackageId", String.valueOf(r.body.optInt("emoticonCode")));
				if (face == null) {
					return BackendServer.error(ILLEGAL);
				}
				return BackendServer.ok().put("bean", face.toString());
			}
		});
		BackendServer.register("emoticon.buyRecord", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return buyRecord(r.body, s);
			}
		});
		BackendServer.register("emoticon.buyEmoticon", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return buyEmoticon(r.body, s);
			}
		});
		BackendServer.register("vip.vipCenter480", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return vipCenter(r.body, s);
			}
		});
		BackendServer.register("vip.getVipScneneDetail480", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject answer = BackendServer.ok();
				JSONArray packages = s.table("money_vip_packages");
				for (int tier = 0; tier < 3; tier++) {
					JSONArray list = new JSONArray();
					for (int i = 0; i < packages.length(); i++) {
						if (packages.getJSONObject(i).optInt("tier") == tier) {
							list.put(packages.getJSONObject(i));
						}
					}
					answer.put("list" + tier, list);
				}
				return answer;
			}
		});
		BackendServer.register("vip.getVipScene", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("shop", vipTiers(r.body.optString("uid"), s, false).toString());
			}
		});
		BackendServer.register("vip.buyVip", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return buyVip(r.body, s);
			}
		});
		BackendServer.register("vip.updateVipScene", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (vip(uid, r.body.optInt("sceneCode"), s) == null) {
					return BackendServer.error(ILLEGAL);
				}
				useVip(uid, r.body.optInt("sceneCode"), s);
				return BackendServer.ok().put("result", "启用成功");
			}
		});
		BackendServer.register("coin.getWithdrawInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return withdrawInfo(r.body.optString("uid"), s);
			}
		});
		BackendServer.register("coin.getCoinExchangeList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", s.table("money_coin_exchange").toString());
			}
		});
		BackendServer.register("coin.coinExchange", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return coinExchange(r.body, s);
			}
		});
		BackendServer.register("coin.boundWechat", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (s.user(uid) == null || r.body.optString("openId").length() == 0) {
					return BackendServer.error(ILLEGAL);
				}
				s.table("money_wechat_bound").put(new JSONObject().put("uid", uid)
						.put("openId", r.body.optString("openId")).put("unionId", r.body.optString("unionId")));
				return BackendServer.ok().put("msg", "绑定成功");
			}
		});
		BackendServer.register("coin.handleWithdraw", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return withdraw(r.body, s);
			}
		});
		BackendServer.register("coin.getWithdrawRecord", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return withdrawRecord(r.body, s);
			}
		});
		BackendServer.register("service.getFeedbackList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return feedbackList(r.body, s);
			}
		});
		BackendServer.register("service.submitFeedback", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return submitFeedback(r.body, s);
			}
		});
		BackendServer.register("service.submitReply", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return submitReply(r.body, s);
			}
		});
		BackendServer.register("service.getReplyList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return replyList(r.body, s);
			}
		});
	}

	/** The user's feedback ("result"), newest first. */
	static JSONObject feedbackList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONArray all = s.table("money_feedback");
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).optString("uid").equals(uid)) {
				list.put(all.getJSONObject(i));
			}
		}
		return BackendServer.ok().put("result", list.toString());
	}

	/** A new feedback of the user: an empty content is refused (501). */
	static JSONObject submitFeedback(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null || b.optString("content").trim().length() == 0) {
			return BackendServer.error(ILLEGAL);
		}
		JSONArray all = s.table("money_feedback");
		all.put(new JSONObject().put("id", all.length() + 1).put("uid", uid).put("type", b.optInt("type"))
				.put("content", b.optString("content")).put("image", b.optString("filename", ""))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("status", 0));
		return BackendServer.ok();
	}

	/** A reply of the user to one of the user's feedback. */
	static JSONObject submitReply(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject feedback = s.find("money_feedback", "id", b.optString("feedbackId"));
		if (feedback == null || !feedback.optString("uid").equals(uid)
				|| b.optString("reply_content").trim().length() == 0) {
			return BackendServer.error(ILLEGAL);
		}
		s.table("money_feedback_replies").put(new JSONObject().put("feedbackId", feedback.optInt("id")).put("uid", uid)
				.put("content", b.optString("reply_content")).put("replyType", 0)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return BackendServer.ok();
	}

	/** One feedback ("feedback") and its replies ("result"). */
	static JSONObject replyList(JSONObject b, BackendState s) throws Exception {
		JSONObject feedback = s.find("money_feedback", "id", b.optString("feedbackId"));
		if (feedback == null || !feedback.optString("uid").equals(b.optString("uid"))) {
			return BackendServer.error(ILLEGAL);
		}
		JSONArray all = s.table("money_feedback_replies");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("feedbackId") == feedback.optInt("id")) {
				list.put(all.getJSONObject(i));
			}
		}
		return BackendServer.ok().put("feedback", feedback.toString()).put("result", list.toString());
	}

	/** The user's balances; type 1 answers them as the JSON text BaseActivity.saveMyaccount reads. */
	static JSONObject tradeAccount(JSONObject b, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(b.optString("uid"), s);
		if (a == null) {
			return BackendServer.error(ILLEGAL);
		}
		JSONObject wealth = new JSONObject().put("bean", a.optInt("bean")).put("jewel", a.optInt("jewel"))
				.put("score", a.optInt("score"));
		return BackendServer.ok().put("result", wealth.toString());
	}

	/**
	 * A recharge order (type 8 Alipay, 14 UnionPay, 7 WeChat Pay): recorded unpaid, answered with what the
	 * pay SDK is handed (Alipay order text, UnionPay "tn", WeChat prepay fields). No balance changes here.
	 */
	static JSONObject charge(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null) {
			return BackendServer.error(ILLEGAL);
		}
		JSONArray orders = s.table("money_orders");
		String orderId = "order" + (orders.length() + 1);
		orders.put(new JSONObject().put("orderId", orderId).put("uid", uid).put("code", b.optInt("code"))
				.put("type", b.optInt("type")).put("paid", false));
		int type = b.optInt("type");
		if (type == 14) {
			return BackendServer.ok().put("respCode", "00").put("tn", orderId);
		}
		if (type == 7) {
			return BackendServer.ok().put("appid", "wx-stand-in").put("partnerid", "p").put("prepayid", orderId)
					.put("noncestr", orderId).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("package", "Sign=WXPay").put("sign", orderId);
		}
		return BackendServer.ok().put("result", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + b.optInt("code") + "\"");
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The emoticon packages the user bought ("list"). */
	static JSONObject buyRecord(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONArray bought = s.table("money_face_bought");
		JSONArray list = new JSONArray();
		for (int i = 0; i < bought.length(); i++) {
			JSONObject row = bought.getJSONObject(i);
			if (row.optString("uid").equals(uid)) {
				JSONObject face = s.find("money_faces", "facePackageId", row.optString("facePackageId"));
				if (face != null) {
					list.put(face);
				}
			}
		}
		return BackendServer.ok().put("list", list.toString());
	}

	/** Buys a package with beans: refused (601) when the balance is short, else the price leaves the account. */
	static JSONObject buyEmoticon(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		JSONObject face = s.find("money_faces", "facePackageId", String.valueOf(b.optInt("emoticonCode")));
		if (a == null || face == null) {
			return BackendServer.error(ILLEGAL);
		}
		int price = face.optInt("price");
		if (a.optInt("bean") < price) {
			return BackendServer.error(NOT_ENOUGH);
		}
		a.put("bean", a.optInt("bean") - price);
		s.table("money_face_bought").put(new JSONObject().put("uid", uid).put("facePackageId", face.optString("facePackageId")));
		return BackendServer.ok().put("url", face.optString("facePackageUrl"));
	}

	/** The user's row of a VIP tier in "money_vips" that has not expired, or null. */
	static JSONObject vip(String uid, int tier, BackendState s) throws Exception {
		JSONArray vips = s.table("money_vips");
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			if (v.optString("uid").equals(uid) && v.optInt("sceneCode") == tier
					&& v.optLong("expire") > System.currentTimeMillis()) {
				return v;
			}
		}
		return null;
	}

	/** Puts the tier in use (status 1), the user's other tiers owned (2); the profile's vipLevel follows. */
	static void useVip(String uid, int tier, BackendState s) throws Exception {
		JSONArray vips = s.table("money_vips");
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			if (v.optString("uid").equals(uid)) {
				v.put("status", v.optInt("sceneCode") == tier ? 1 : 2);
			}
		}
		JSONObject basic = s.user(uid).optJSONObject("static");
		if (basic != null) {
			basic.put("vipLevel", tier);
		}
	}

	/**
	 * The tiers ("money_vip_tiers") as the user has them: owned ones first (the one in use before the
	 * others) with status 1/2 and their end date, then the others with status 3; ownedOnly drops those.
	 */
	static JSONArray vipTiers(String uid, BackendState s, boolean ownedOnly) throws Exception {
		JSONArray tiers = s.table("money_vip_tiers");
		JSONArray used = new JSONArray(), owned = new JSONArray(), others = new JSONArray();
		for (int i = 0; i < tiers.length(); i++) {
			JSONObject t = new JSONObject(tiers.getJSONObject(i).toString());
			JSONObject v = vip(uid, t.optInt("sceneCode"), s);
			if (v == null) {
				others.put(t.put("status", 3).put("expireString", t.optString("detail")));
			} else {
				t.put("status", v.optInt("status")).put("expireString",
						"到期时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(v.optLong("expire"))));
				(v.optInt("status") == 1 ? used : owned).put(t);
			}
		}
		for (int i = 0; i < owned.length(); i++) {
			used.put(owned.get(i));
		}
		for (int i = 0; !ownedOnly && i < others.length(); i++) {
			used.put(others.get(i));
		}
		return used;
	}

	/** The VIP centre: "isVip" yes/no, the tiers ("vip") and the privileges of parts 1-4. */
	static JSONObject vipCenter(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null) {
			return BackendServer.error(ILLEGAL);
		}
		boolean member = vipTiers(uid, s, true).length() > 0;
		JSONObject answer = BackendServer.ok().put("isVip", member ? "yes" : "no").put("vip", vipTiers(uid, s, false));
		JSONArray parts = s.table("money_vip_parts");
		for (int p = 1; p <= 4; p++) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < parts.length(); i++) {
				if (parts.getJSONObject(i).optInt("part") == p) {
					list.put(parts.getJSONObject(i));
				}
			}
			answer.put("part" + p, list);
		}
		return answer;
	}

	/**
	 * Buys a package with diamonds: refused (601 "钻石不足") when the balance is short; else the price
	 * leaves the account and the package's days are added to its tier (in use unless another tier is).
	 */
	static JSONObject buyVip(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		JSONObject pack = s.find("money_vip_packages", "sceneCode", String.valueOf(b.optInt("sceneCode")));
		if (a == null || pack == null) {
			return BackendServer.error(ILLEGAL);
		}
		if (a.optInt("jewel") < pack.optInt("price")) {
			return BackendServer.error(NOT_ENOUGH).put("msg", "钻石不足");
		}
		a.put("jewel", a.optInt("jewel") - pack.optInt("price"));
		int tier = s.table("money_vip_tiers").getJSONObject(pack.optInt("tier")).optInt("sceneCode");
		long day = 24L * 3600 * 1000;
		JSONObject v = vip(uid, tier, s);
		if (v == null) {
			v = new JSONObject().put("uid", uid).put("sceneCode", tier).put("expire", System.currentTimeMillis())
					.put("status", 2);
			s.table("money_vips").put(v);
		}
		v.put("expire", v.optLong("expire") + pack.optInt("days") * day);
		JSONArray used = vipTiers(uid, s, true);
		if (used.getJSONObject(0).optInt("status") != 1) {
			useVip(uid, tier, s);
		}
		return BackendServer.ok().put("result", "购买成功");
	}

	/** What the user may withdraw: coins, yuan in all and today, whether WeChat is bound. */
	static JSONObject withdrawInfo(String uid, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(uid, s);
		if (a == null) {
			return BackendServer.error(ILLEGAL);
		}
		int total = a.optInt("coin") / COIN_RATE;
		int today = DAY_LIMIT;
		JSONArray all = s.table("money_withdrawals");
		for (int i = 0; i < all.length(); i++) {
			JSONObject w = all.getJSONObject(i);
			if (w.optString("uid").equals(uid) && w.optString("time").startsWith(today())) {
				today -= w.optInt("amt");
			}
		}
		JSONObject answer = BackendServer.ok().put("boundFlag", false).put("rate", COIN_RATE)
				.put("remainCoin", a.optInt("coin")).put("remainTotalAmt", total)
				.put("remainTodayAmt", Math.max(0, Math.min(total, today)));
		if (s.find("money_wechat_bound", "uid", uid) != null) {
			answer.put("boundFlag", true).put("followFlag", true);
		}
		return answer;
	}

	/** Coins for diamonds by a row of "money_coin_exchange": refused (601 "魅点不足") when coins are short. */
	static JSONObject coinExchange(JSONObject b, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(b.optString("uid"), s);
		JSONObject row = s.find("money_coin_exchange", "code", String.valueOf(b.optInt("code")));
		if (a == null || row == null) {
			return BackendServer.error(ILLEGAL);
		}
		if (a.optInt("coin") < row.optInt("coin")) {
			return BackendServer.error(NOT_ENOUGH).put("msg", "魅点不足");
		}
		a.put("coin", a.optInt("coin") - row.optInt("coin")).put("jewel", a.optInt("jewel") + row.optInt("jewel"));
		return BackendServer.ok().put("remainCoin", a.optInt("coin"));
	}

	/** A withdrawal in yuan to the bound WeChat account: refused unbound or past what may be taken today. */
	static JSONObject withdraw(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject info = withdrawInfo(uid, s);
		if (!info.optBoolean("state")) {
			return info;
		}
		if (!info.optBoolean("boundFlag")) {
			return BackendServer.error(ILLEGAL).put("msg", "请先绑定微信");
		}
		int amt;
		try {
			amt = Integer.parseInt(b.optString("withdrawAmt").trim());
		} catch (NumberFormatException e) {
			amt = 0;
		}
		if (amt <= 0 || amt > info.optInt("remainTodayAmt")) {
			return BackendServer.error(ILLEGAL).put("msg", "提现金额超出可提现额度");
		}
		JSONObject a = ChannelCommands.account(uid, s);
		a.put("coin", a.optInt("coin") - amt * COIN_RATE);
		JSONArray all = s.table("money_withdrawals");
		all.put(new JSONObject().put("id", all.length() + 1).put("uid", uid).put("amt", amt)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return BackendServer.ok().put("msg", "提现申请已提交");
	}

	/** The user's withdrawals, newest first, 15 a page ("result"), and their sum in yuan ("totalAmt"). */
	static JSONObject withdrawRecord(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONArray all = s.table("money_withdrawals");
		JSONArray mine = new JSONArray();
		int total = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).optString("uid").equals(uid)) {
				mine.put(all.getJSONObject(i));
				total += all.getJSONObject(i).optInt("amt");
			}
		}
		int from = (Math.max(b.optInt("pageIndex", 1), 1) - 1) * 15;
		JSONArray page = new JSONArray();
		for (int i = from; i < mine.length() && i < from + 15; i++) {
			page.put(mine.get(i));
		}
		return BackendServer.ok().put("result", page.toString()).put("totalAmt", total);
	}
}
