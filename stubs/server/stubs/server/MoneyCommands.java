package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The money commands of the backend stand-in (recharge and balances, points mall, prop market,
 * emoticon store), in the shapes RechargeOperation, IntegralMarketRequest,
 * ScenceOperation and FaceOperation parse, and the feedback commands (FeedbackOperation service.*). Balances are the rows of "accounts" ({uid, jewel (diamonds), bean, glamour,
 * score (points)}). A recharge order is recorded unpaid ("money_orders"); the billing stand-ins answer
 * unpaid, and only a test's switch has them tell the order's notice (mobileTrade.chargePaid, unionpay.pay)
 * that it is paid, which credits its diamonds. Operator content comes from the
 * seeded "money_*" tables: charge list, diamond-to-bean exchanges, goods, cars and their
 * packages, VIP scenes, emoticon packages, VIP tiers, packages and privileges, coin exchange list
 * (stubs/data/backend-money.json). What users do is kept in "money_bills" (card orders, paid recharges, and what
 * the commands of BILL_KINDS move of diamonds and beans, written by billMoves),
 * "money_props" (cars and scenes), "money_goods_orders" (status 0 待发货; 2 已完成, a 魔豆 good's, which can be
 * reviewed: "money_goods_comments"), "money_goods_addresses", "money_face_bought".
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
		BackendServer.register("mobileTrade.sceneCharge", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return charge(r.body, s);
			}
		});
		BackendServer.register("mobileTrade.chargePaid", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String q = r.uri.getRawQuery();
				if (!("TRADE_SUCCESS".equals(BackendServer.query(q, "trade_status")) || "0".equals(BackendServer.query(q, "trade_state")))) {
					return BackendServer.error(ILLEGAL);
				}
				return paid(BackendServer.query(q, "out_trade_no"), s);
			}
		});
		BackendServer.register("unionpay.pay", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				// UnionPay's side, where its plugin pays a tn: it tells the seller (its backUrl) at once.
				return paid(BackendServer.query(r.uri.getRawQuery(), "tn"), s);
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
		BackendServer.register("goods.getGoodsDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject good = s.find("money_goods", "goodCode", String.valueOf(r.body.optInt("goodsCode")));
				if (good == null) {
					return BackendServer.error(ILLEGAL);
				}
				return BackendServer.ok().put("result", good.toString()).put("comments", "").put("commentsSize", 0);
			}
		});
		BackendServer.register("goods.getAddress", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject address = s.find("money_goods_addresses", "uid", r.body.optString("uid"));
				return BackendServer.ok().put("result", address == null ? "" : address.toString());
			}
		});
		BackendServer.register("goods.getOrderList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray orders = s.table("money_goods_orders");
				JSONArray mine = new JSONArray();
				for (int i = orders.length() - 1; i >= 0 && r.body.optInt("pageIndex") <= 1; i--) {
					JSONObject o = orders.getJSONObject(i);
					if (o.optString("uid").equals(r.body.optString("uid"))) {
						mine.put(new JSONObject(o.toString()).put("statusString", o.optInt("status") == 2 ? "已完成" : "待发货"));
					}
				}
				return BackendServer.ok().put("result", mine.length() == 0 ? "" : mine.toString());
			}
		});
		BackendServer.register("goods.exchangeGoods", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return exchangeGoods(r.body, s);
			}
		});
		BackendServer.register("goods.exchangeBean", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return exchangeBean(r.body, s);
			}
		});
		BackendServer.register("goods.submitComment", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return submitComment(r.body, s);
			}
		});
		BackendServer.Handler props = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return props(r.cmd, r.body, s);
			}
		};
		for (String cmd : new String[] { "gift.carShop", "gift.vipSceneShop", "gift.carDetail", "gift.vipSceneDetail",
				"gift.buyScene", "gift.myVipScene", "gift.updateMyVipScene" }) {
			BackendServer.register(cmd, props);
		}
		BackendServer.register("emoticon.list", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray faces = s.table("money_faces");
				JSONObject first = faces.length() > 0 ? faces.getJSONObject(0) : new JSONObject();
				JSONArray list = new JSONArray();
				for (int i = 0; i < faces.length(); i++) {
					// state 2: the user bought the package (FaceListMainActivity then offers its download)
					list.put(new JSONObject(faces.getJSONObject(i).toString()).put("state",
							owns(r.body.optString("uid"), faces.getJSONObject(i).optString("facePackageId"), s) ? 2 : 0));
				}
				return BackendServer.ok().put("list", list.toString()).put("coverPic", first.optString("frontCover"))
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
				return BackendServer.ok().put("bean", new JSONObject(face.toString()).put("state",
						owns(r.body.optString("uid"), face.optString("facePackageId"), s) ? 2 : 0).toString());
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
		BackendServer.register("service.submitSatisfy", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return submitSatisfy(r.body, s);
			}
		});
	}

	/** The user's feedback ("result"), newest first, each with its id as "feedbackId" (FeedBackInfo reads that). */
	static JSONObject feedbackList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONArray all = s.table("money_feedback");
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).optString("uid").equals(uid)) {
				list.put(new JSONObject(all.getJSONObject(i).toString()).put("feedbackId", all.getJSONObject(i).optInt("id")));
			}
		}
		return BackendServer.ok().put("result", list.toString());
	}

	/**
	 * A new feedback of the user (in session), kept as status 1 (处理中: the list's 2 待处理 turns 已处理 when
	 * opened): an empty content is refused (501).
	 */
	static JSONObject submitFeedback(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
		} else if (s.user(uid) == null || b.optString("content").trim().length() == 0) {
			return BackendServer.error(ILLEGAL);
		}
		JSONArray all = s.table("money_feedback");
		all.put(new JSONObject().put("id", all.length() + 1).put("uid", uid).put("type", b.optInt("type"))
				.put("content", b.optString("content")).put("image", b.optString("filename", ""))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("status", 1));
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

	/** The user's rating (satisfy 1 满意, 2 不满意) of a service reply (replyType 1) to the user's feedback, kept as its isSatisfied. */
	static JSONObject submitSatisfy(JSONObject b, BackendState s) throws Exception {
		JSONObject reply = s.find("money_feedback_replies", "id", b.optString("id"));
		JSONObject feedback = reply == null ? null : s.find("money_feedback", "id", reply.optString("feedbackId"));
		if (feedback == null || !feedback.optString("uid").equals(b.optString("uid")) || reply.optInt("replyType") != 1
				|| (b.optInt("satisfy") != 1 && b.optInt("satisfy") != 2)) {
			return BackendServer.error(ILLEGAL);
		}
		reply.put("isSatisfied", b.optInt("satisfy"));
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
		return BackendServer.ok().put("feedback", new JSONObject(feedback.toString()).put("feedbackId", feedback.optInt("id"))
				.toString()).put("result", list.toString());
	}

	/**
	 * mobileTrade.tradeAccount by type: 1 the user's balances as the JSON text BaseActivity.saveMyaccount
	 * reads, 2 the diamond-to-bean exchanges ("money_bean_exchange"), 3 one exchange by its code (diamonds
	 * leave, beans arrive; refused with 600 when the diamonds are short; its bill row is of kind 14), 4 the
	 * user's bill (the rows of "money_bills", newest first, 15 a page).
	 */
	static JSONObject tradeAccount(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		if (a == null) {
			return BackendServer.error(ILLEGAL);
		}
		int type = b.optInt("type", 1);
		if (type == 2) {
			return BackendServer.ok().put("result", s.table("money_bean_exchange").toString());
		} else if (type == 3 || type == 4) {
			if (!s.checkSession(uid, b.optString("loginKey"))) {
				return BackendServer.error(WorldsCommands.ILLEGAL_USER);
			}
			if (type == 4) {
				JSONArray bills = s.table("money_bills");
				JSONArray page = new JSONArray();
				int skip = (Math.max(b.optInt("pageIndex", 1), 1) - 1) * 15;
				for (int i = bills.length() - 1; i >= 0 && page.length() < 15; i--) {
					if (bills.getJSONObject(i).optString("uid").equals(uid) && skip-- <= 0) {
						page.put(bills.getJSONObject(i));
					}
				}
				return BackendServer.ok().put("result", page.toString());
			}
			JSONObject row = s.find("money_bean_exchange", "code", String.valueOf(b.optInt("code")));
			if (row == null) {
				return BackendServer.error(ILLEGAL);
			}
			JSONObject refused = Worlds2Commands.pay(a, row.optInt("diamond"), true);
			if (refused != null) {
				return refused;
			}
			a.put("bean", a.optInt("bean") + row.optInt("bean"));
			return BackendServer.ok();
		}
		JSONObject wealth = new JSONObject().put("bean", a.optInt("bean")).put("jewel", a.optInt("jewel"))
				.put("score", a.optInt("score"));
		return BackendServer.ok().put("result", wealth.toString());
	}

	static void bill(String uid, int type, String tag, String dec, BackendState s) throws Exception {
		s.table("money_bills").put(new JSONObject().put("uid", uid).put("type", type).put("tag", tag).put("dec", dec)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	/**
	 * The kinds of MyBillActivity's rows (the first of each line) and the commands that move diamonds or beans
	 * for them: 9 道具 bought (cars, VIP, emoticons), 10 礼物, 11 道具 used (the love tree's), 14 钻石兑换, 16 广播,
	 * 17 聊吧消费, 18 群组消费 (a red packet's share), 19 直播, 31 一见钟情 (the hydrangea ball), 32 大神降临, 33 猜拳,
	 * 34 师徒, 35 婚姻, 51 赏金任务 (the tasks' awards), 53 登录奖励 (sign-in), 55 活动奖励 (an app's activation),
	 * 56 充值奖励 (the first recharge's).
	 */
	static final String[][] BILL_KINDS = { { "9", "gift.buyScene", "vip.buyVip", "emoticon.buyEmoticon" },
			{ "10", "gift.sendGift", "gift.sendTalkGift", "gift.sendBirthday", "channel_v3.sendGift" },
			{ "11", "mobileTree.actionSelf", "mobileTree.actionOther" }, { "14", "mobileTrade.tradeAccount", "coin.coinExchange", "goods.exchangeBean" },
			{ "16", "broadcast.new" }, { "17", "gift.sendChat" }, { "18", "mobileGroup.packet" },
			{ "19", "lianlian.danmaku", "lianlian.sendGift", "lianlian.livePay" }, { "31", "mobileBall.send", "gift.sendBall" },
			{ "32", "god.publishGod", "god.getCardList", "god.takeReward" }, { "33", "mobileMorra.handler" },
			{ "34", "mobileTeacher.handler" }, { "35", "mobileMarry.handler", "mobileMarry.action" },
			{ "51", "task.getTaskReward" }, { "53", "task.doCheckinReward" }, { "55", "recommend.getActivationReward" },
			{ "56", "mobileTrade.chargeEvent" } };

	/** Each account's diamonds and beans before a command of a bill kind (BILL_KINDS), else null. */
	static Map<String, int[]> balances(String cmd, BackendState s) throws Exception {
		if (billKind(cmd) == 0) {
			return null;
		}
		Map<String, int[]> before = new HashMap<String, int[]>();
		JSONArray accounts = s.table("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			before.put(a.optString("uid"), new int[] { a.optInt("jewel"), a.optInt("bean") });
		}
		return before;
	}

	/** A bill row of the command's kind for each account whose diamonds or beans it moved: what was spent or got. */
	static void billMoves(String cmd, Map<String, int[]> before, BackendState s) throws Exception {
		JSONArray accounts = s.table("accounts");
		for (int i = 0; before != null && i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			int[] was = before.containsKey(a.optString("uid")) ? before.get(a.optString("uid")) : new int[2];
			String dec = move(a.optInt("jewel") - was[0], "钻石") + move(a.optInt("bean") - was[1], "魔豆");
			if (dec.length() > 0) {
				bill(a.optString("uid"), billKind(cmd), "", dec, s);
			}
		}
	}

	static int billKind(String cmd) {
		for (String[] kind : BILL_KINDS) {
			for (int i = 1; i < kind.length; i++) {
				if (kind[i].equals(cmd)) {
					return Integer.parseInt(kind[0]);
				}
			}
		}
		return 0;
	}

	static String move(int change, String unit) {
		return change == 0 ? "" : (change < 0 ? "花费" + -change : "获得" + change) + unit;
	}

	/**
	 * A recharge order (type 8 Alipay, 14 UnionPay, 7 WeChat Pay, 15 WeChat's H5 page, 3 a phone card), or
	 * with toUid (mobileTrade.sceneCharge) a prop bought with money (a "worlds_gifts" row of giftUnit 4) for
	 * that user (type 13 WeChat Pay): recorded unpaid, answered with what the pay SDK is handed (Alipay order
	 * text and WeChat's package naming the notify_url, UnionPay "tn", WeChat prepay fields, the H5 page's
	 * pay_info), or for a card the text RechargeModeCardActivity shows. No balance changes here: see paid.
	 */
	static JSONObject charge(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null || b.has("toUid") && (s.user(b.optString("toUid")) == null
				|| s.find("worlds_gifts", "giftCode", String.valueOf(b.optInt("code"))) == null)) {
			return BackendServer.error(ILLEGAL);
		}
		JSONArray orders = s.table("money_orders");
		String orderId = "order" + (orders.length() + 1);
		orders.put(new JSONObject().put("orderId", orderId).put("uid", uid).put("code", b.optInt("code"))
				.put("type", b.optInt("type")).put("paid", false).putOpt("toUid", b.optString("toUid", null)));
		int type = b.optInt("type");
		String notify = "http://pay.service.example/call.do?cmd=mobileTrade.chargePaid";
		if (type == 14) {
			return BackendServer.ok().put("respCode", "00").put("tn", orderId);
		}
		if (type == 13) {
			return PeopleCommands.wechatOrder(orderId, "道具", notify);
		}
		if (type == 15) {
			return BackendServer.ok().put("result", new JSONObject().put("pay_info",
					"http://wx.tenpay.example/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=" + orderId).toString());
		}
		if (type == 7) {
			return BackendServer.ok().put("appid", "wx-stand-in").put("partnerid", "p").put("prepayid", orderId)
					.put("noncestr", orderId).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("package", "Sign=WXPay").put("sign", orderId);
		}
		if (type == 3) {
			bill(uid, 20, "充值卡", "订单" + orderId + "（" + b.optString("cardNumber") + "）等待处理", s);
			return BackendServer.ok().put("result", "充值卡已提交，订单" + orderId + "等待处理");
		}
		return BackendServer.ok().put("result", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + b.optInt("code")
				+ "\"&notify_url=\"" + notify + "\"");
	}

	/**
	 * The payment service's notice that an order is paid (mobileTrade.chargePaid, its notify_url, as the red
	 * packet's; unionpay.pay for a tn): marked paid once, a top-up credits the charge's diamond and
	 * extra_diamond ("money_charge_list"), a prop goes to its receiver as a gift sent does. A repeated notice
	 * changes nothing.
	 */
	static JSONObject paid(String orderId, BackendState s) throws Exception {
		JSONObject o = s.find("money_orders", "orderId", orderId);
		if (o == null || o.optBoolean("paid")) {
			return BackendServer.error(ILLEGAL);
		}
		o.put("paid", true);
		if (o.has("toUid")) {
			JSONObject gift = s.find("worlds_gifts", "giftCode", o.optString("code"));
			WorldsCommands.addGlamour(ChannelCommands.account(o.optString("toUid"), s), gift, 1);
			s.table("worlds_gifts_sent").put(new JSONObject().put("fromUid", o.optString("uid")).put("toUid", o.optString("toUid"))
					.put("giftCode", gift.optInt("giftCode")).put("num", 1)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return BackendServer.ok();
		}
		JSONObject row = s.find("money_charge_list", "code", o.optString("code"));
		JSONObject a = ChannelCommands.account(o.optString("uid"), s);
		a.put("jewel", a.optInt("jewel") + row.optInt("diamond") + row.optInt("extra_diamond"));
		bill(o.optString("uid"), 20, "充值", "充值" + (row.optInt("diamond") + row.optInt("extra_diamond")) + "钻石", s);
		return BackendServer.ok();
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * A points good for the user's score, sent to the address given (kept in "money_goods_addresses" for
	 * goods.getAddress); the order goes to "money_goods_orders" and the good's exchangeNum grows. With change "1"
	 * (UserAddressActivity without a good) only the address is kept.
	 */
	static JSONObject exchangeGoods(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		JSONObject good = s.find("money_goods", "goodCode", String.valueOf(b.optInt("goodsCode")));
		boolean addressOnly = "1".equals(b.optString("change"));
		if (a == null || good == null && !addressOnly) {
			return BackendServer.error(ILLEGAL);
		} else if (!addressOnly && a.optInt("score") < good.optInt("price")) {
			return BackendServer.error(NOT_ENOUGH).put("msg", "兑换失败,积分不足");
		}
		JSONObject address = s.find("money_goods_addresses", "uid", uid);
		if (address == null) {
			address = new JSONObject().put("uid", uid);
			s.table("money_goods_addresses").put(address);
		}
		for (String k : new String[] { "firstAddress", "detailAdress", "consignee", "telephone", "zipCode" }) {
			address.put(k, b.optString(k));
		}
		if (addressOnly) {
			return BackendServer.ok().put("result", "收货地址已保存");
		}
		a.put("score", a.optInt("score") - good.optInt("price"));
		good.put("exchangeNum", good.optInt("exchangeNum") + 1);
		JSONArray orders = s.table("money_goods_orders");
		orders.put(new JSONObject(address.toString()).put("id", orders.length() + 1).put("goodCode", good.optInt("goodCode"))
				.put("name", good.optString("name")).put("price", good.optInt("price")).put("status", 0)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return BackendServer.ok().put("result", "兑换成功");
	}

	/**
	 * A 魔豆 good (isModou): the points given ("point") for a tenth as many diamonds, as PropModouDetailActivity
	 * offers them, credited at once, so the order is complete (status 2) and can be reviewed (晒单).
	 */
	static JSONObject exchangeBean(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		JSONObject good = s.find("money_goods", "goodCode", String.valueOf(b.optInt("goodsCode")));
		int point = b.optInt("point");
		if (a == null || good == null || good.optInt("isModou") <= 0 || point < 10) {
			return BackendServer.error(ILLEGAL);
		} else if (a.optInt("score") < point) {
			return BackendServer.error(NOT_ENOUGH).put("msg", "兑换失败,积分不足");
		}
		a.put("score", a.optInt("score") - point).put("jewel", a.optInt("jewel") + point / 10);
		good.put("exchangeNum", good.optInt("exchangeNum") + 1);
		JSONArray orders = s.table("money_goods_orders");
		orders.put(new JSONObject().put("uid", uid).put("id", orders.length() + 1).put("goodCode", good.optInt("goodCode"))
				.put("name", good.optString("name")).put("price", point).put("isModou", good.optInt("isModou"))
				.put("imgUrl", good.optString("imgUrl")).put("status", 2)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return BackendServer.ok().put("result", "兑换成功，获得" + point / 10 + "钻石");
	}

	/** The user's review (晒单) of a complete order (id), kept in "money_goods_comments"; the order reads 已晒单. */
	static JSONObject submitComment(JSONObject b, BackendState s) throws Exception {
		JSONObject order = s.find("money_goods_orders", "id", b.optString("id"));
		if (order == null || !order.optString("uid").equals(b.optString("uid")) || order.optInt("status") != 2) {
			return BackendServer.error(ILLEGAL);
		}
		s.table("money_goods_comments").put(new JSONObject().put("orderId", order.optInt("id")).put("uid", order.optString("uid"))
				.put("goodCode", order.optInt("goodCode")).put("commentDetail", b.optString("commentDetail"))
				.put("picName", b.optString("picName")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		order.put("evaluationAlready", 1);
		return BackendServer.ok().put("result", "晒单成功");
	}

	/**
	 * The prop market (ScenceOperation, GiftPropOperation 1612): cars ("money_cars", each with four
	 * packages in "money_car_packages" {giftCode, parentCode, giftName, giftPrice, giftUnit 2 diamonds,
	 * save, days}) are bought with diamonds (600 when short) and kept in "money_props" {uid, sceneCode,
	 * expire, status 1 in use / 2 stopped}; VIP scenes ("money_vip_scenes") come with the VIP tier they
	 * name (vipScene) or a higher one, their use kept in "money_props" too (kind "scene").
	 */
	static JSONObject props(String cmd, JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		if (a == null) {
			return BackendServer.error(ILLEGAL);
		}
		JSONObject answer = BackendServer.ok().put("bean", a.optInt("bean")).put("diamond", a.optInt("jewel"));
		if (cmd.equals("gift.carShop")) {
			return answer.put("car", s.table("money_cars"));
		} else if (cmd.equals("gift.vipSceneShop")) {
			JSONArray scenes = s.table("money_vip_scenes");
			JSONArray out = new JSONArray();
			for (int i = 0; i < scenes.length(); i++) {
				out.put(new JSONObject(scenes.getJSONObject(i).toString()).put("hasOwn",
						sceneOpen(uid, scenes.getJSONObject(i), s) ? 1 : 0));
			}
			return answer.put("scene", out);
		} else if (cmd.equals("gift.carDetail")) {
			JSONObject car = s.find("money_cars", "sceneCode", String.valueOf(b.optInt("parentCode")));
			if (car == null) {
				return BackendServer.error(ILLEGAL);
			}
			JSONArray packages = s.table("money_car_packages");
			JSONArray out = new JSONArray();
			for (int i = 0; i < packages.length(); i++) {
				if (packages.getJSONObject(i).optInt("parentCode") == car.optInt("sceneCode")) {
					out.put(packages.getJSONObject(i));
				}
			}
			return answer.put("result", out.toString()).put("info", new JSONObject().put("giftDes", car.optString("giftDes"))
					.put("giftImage", car.optString("giftImage")));
		} else if (cmd.equals("gift.vipSceneDetail")) {
			JSONObject scene = s.find("money_vip_scenes", "sceneCode", String.valueOf(b.optInt("parentCode")));
			if (scene == null) {
				return BackendServer.error(ILLEGAL);
			}
			return answer.put("info", new JSONObject().put("detail", scene.optString("detail"))
					.put("imgurl", scene.optString("imgurl")).put("sceneCode", scene.optInt("sceneCode"))
					.put("vipSceneCode", scene.optInt("vipScene")).put("expireString", ""));
		} else if (cmd.equals("gift.myVipScene")) {
			return answer.put("carScene", myProps(uid, s)).put("vipScene", myScenes(uid, s));
		} else if (cmd.equals("gift.buyScene")) {
			if (!s.checkSession(uid, b.optString("loginKey"))) {
				return BackendServer.error(WorldsCommands.ILLEGAL_USER);
			}
			JSONObject pack = s.find("money_car_packages", "giftCode", String.valueOf(b.optInt("sceneCode")));
			if (pack == null) {
				return BackendServer.error(ILLEGAL);
			}
			JSONObject refused = Worlds2Commands.pay(a, pack.optInt("giftPrice"), pack.optInt("giftUnit") == 2);
			if (refused != null) {
				return refused;
			}
			JSONObject car = s.find("money_cars", "sceneCode", pack.optString("parentCode"));
			JSONObject prop = prop(uid, car.optInt("sceneCode"), "car", s);
			long now = System.currentTimeMillis();
			prop.put("expire", Math.max(prop.optLong("expire"), now) + pack.optInt("days") * 24L * 3600 * 1000);
			useProp(prop, 1, s);
			return BackendServer.ok().put("result", "购买成功").put("sceneCode", car.optInt("sceneCode"))
					.put("picUrls", car.optString("url"));
		}
		// gift.updateMyVipScene: 1 puts the car or scene in use (the others of its kind stop), 2 stops it.
		int code = b.optInt("sceneCode");
		JSONObject car = s.find("money_cars", "sceneCode", String.valueOf(code));
		JSONObject scene = s.find("money_vip_scenes", "sceneCode", String.valueOf(code));
		int status = b.optInt("status");
		boolean owned = car != null ? s.find("money_props", "key", uid + "/car/" + code) != null
				: scene != null && sceneOpen(uid, scene, s);
		if (!owned || status < 1 || status > 2) {
			return BackendServer.error(ILLEGAL);
		}
		useProp(prop(uid, code, car != null ? "car" : "scene", s), status, s);
		return BackendServer.ok().put("result", status == 1 && car != null ? car.optString("url") : "")
				.put("sceneCode", code).put("stopType", 0);
	}

	/** The user's row of a car or scene in "money_props" (made when missing, stopped). */
	static JSONObject prop(String uid, int code, String kind, BackendState s) throws Exception {
		JSONObject prop = s.find("money_props", "key", uid + "/" + kind + "/" + code);
		if (prop == null) {
			prop = new JSONObject().put("key", uid + "/" + kind + "/" + code).put("uid", uid).put("kind", kind)
					.put("sceneCode", code).put("status", 2);
			s.table("money_props").put(prop);
		}
		return prop;
	}

	static void useProp(JSONObject prop, int status, BackendState s) throws Exception {
		JSONArray props = s.table("money_props");
		for (int i = 0; status == 1 && i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			if (p.optString("uid").equals(prop.optString("uid")) && p.optString("kind").equals(prop.optString("kind"))) {
				p.put("status", 2);
			}
		}
		prop.put("status", status);
	}

	/** Whether the user holds the VIP tier the scene names, or a higher one (tiers in "money_vip_tiers" order). */
	static boolean sceneOpen(String uid, JSONObject scene, BackendState s) throws Exception {
		JSONArray tiers = s.table("money_vip_tiers");
		boolean reached = false;
		for (int i = 0; i < tiers.length(); i++) {
			reached |= tiers.getJSONObject(i).optInt("sceneCode") == scene.optInt("vipScene");
			if (reached && vip(uid, tiers.getJSONObject(i).optInt("sceneCode"), s) != null) {
				return true;
			}
		}
		return false;
	}

	/** The two pictures ("a;b") of the car the user has in use and not expired, which a profile drives across; "" without. */
	static String carAnimation(String uid, BackendState s) throws Exception {
		JSONArray props = s.table("money_props");
		for (int i = 0; i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			JSONObject car = s.find("money_cars", "sceneCode", p.optString("sceneCode"));
			if (p.optString("uid").equals(uid) && "car".equals(p.optString("kind")) && car != null
					&& p.optInt("status") == 1 && p.optLong("expire") > System.currentTimeMillis()) {
				return car.optString("animation");
			}
		}
		return "";
	}

	/** The user's cars as ScenceInfo.decodeScenceMine reads them: days left ("expireDate"), status 3 when expired. */
	static JSONArray myProps(String uid, BackendState s) throws Exception {
		JSONArray props = s.table("money_props");
		JSONArray out = new JSONArray();
		long day = 24L * 3600 * 1000;
		for (int i = 0; i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			JSONObject car = s.find("money_cars", "sceneCode", p.optString("sceneCode"));
			if (p.optString("uid").equals(uid) && "car".equals(p.optString("kind")) && car != null) {
				long left = p.optLong("expire") - System.currentTimeMillis();
				out.put(new JSONObject().put("name", car.optString("name")).put("icon", car.optString("icon"))
						.put("sceneCode", car.optInt("sceneCode")).put("parentCode", car.optInt("sceneCode"))
						.put("expireDate", String.valueOf(Math.max(0, (left + day - 1) / day)))
						.put("status", left > 0 ? p.optInt("status") : 3).put("stopType", 0));
			}
		}
		return out;
	}

	/** The VIP scenes the user's tiers open, in use (1) or stopped (2). */
	static JSONArray myScenes(String uid, BackendState s) throws Exception {
		JSONArray scenes = s.table("money_vip_scenes");
		JSONArray out = new JSONArray();
		for (int i = 0; i < scenes.length(); i++) {
			JSONObject scene = scenes.getJSONObject(i);
			if (sceneOpen(uid, scene, s)) {
				JSONObject p = s.find("money_props", "key", uid + "/scene/" + scene.optInt("sceneCode"));
				// the scene lasts as long as the latest-ending tier that opens it
				long expire = 0;
				JSONArray tiers = s.table("money_vip_tiers");
				boolean reached = false;
				for (int t = 0; t < tiers.length(); t++) {
					reached |= tiers.getJSONObject(t).optInt("sceneCode") == scene.optInt("vipScene");
					JSONObject v = reached ? vip(uid, tiers.getJSONObject(t).optInt("sceneCode"), s) : null;
					expire = v == null ? expire : Math.max(expire, v.optLong("expire"));
				}
				long day = 24L * 3600 * 1000;
				out.put(new JSONObject().put("name", scene.optString("name")).put("icon", scene.optString("icon"))
						.put("sceneCode", scene.optInt("sceneCode")).put("parentCode", scene.optInt("sceneCode"))
						.put("expireDate", String.valueOf((expire - System.currentTimeMillis() + day - 1) / day))
						.put("status", p == null ? 2 : p.optInt("status")).put("stopType", 0));
			}
		}
		return out;
	}

	static boolean owns(String uid, String facePackageId, BackendState s) throws Exception {
		JSONArray bought = s.table("money_face_bought");
		for (int i = 0; i < bought.length(); i++) {
			if (bought.getJSONObject(i).optString("uid").equals(uid)
					&& bought.getJSONObject(i).optString("facePackageId").equals(facePackageId)) {
				return true;
			}
		}
		return false;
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

	/**
	 * Buys a package with beans: refused (601) when the balance is short, else the price leaves the account.
	 * A package the user owns answers its file address again and costs nothing.
	 */
	static JSONObject buyEmoticon(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		JSONObject face = s.find("money_faces", "facePackageId", String.valueOf(b.optInt("emoticonCode")));
		if (a == null || face == null) {
			return BackendServer.error(ILLEGAL);
		} else if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
		}
		if (owns(uid, face.optString("facePackageId"), s)) {
			return BackendServer.ok().put("url", face.optString("facePackageUrl"));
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

	/** Puts the tier in use (status 1), the user's other tiers owned (2); the profile's vipLevel (its dynamic part, as UserInfo reads it) follows. */
	static void useVip(String uid, int tier, BackendState s) throws Exception {
		JSONArray vips = s.table("money_vips");
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			if (v.optString("uid").equals(uid)) {
				v.put("status", v.optInt("sceneCode") == tier ? 1 : 2);
			}
		}
		if (s.user(uid).optJSONObject("dynamic") == null) {
			s.user(uid).put("dynamic", new JSONObject());
		}
		s.user(uid).getJSONObject("dynamic").put("vipLevel", tier);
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
		} else if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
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
		} else if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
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
		} else if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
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
