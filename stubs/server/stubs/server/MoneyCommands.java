package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The money commands of the backend stand-in (recharge and balances, daily sign-in, points mall,
 * emoticon store), in the shapes RechargeOperation, MainPageOperation, IntegralMarketRequest and
 * FaceOperation parse, and the feedback commands (FeedbackOperation service.*). Balances are the rows of "accounts" ({uid, jewel (diamonds), bean, glamour,
 * score (points)}). A recharge order is only recorded ("money_orders", paid false): the stand-in
 * never credits beans by itself, the billing stand-ins answer unpaid. Operator content comes from the
 * seeded "money_*" tables: charge list, sign-in awards, goods, emoticon packages.
 */
class MoneyCommands {

	static final int NOT_ENOUGH = 601; // 没有足够金币
	static final int SIGNED_TODAY = 701; // 你今天已签到
	static final int ILLEGAL = 501; // 非法操作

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
		BackendServer.register("task.getCheckinList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return checkinList(r.body, s);
			}
		});
		BackendServer.register("task.doCheckinReward", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return checkinReward(r.body, s);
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

	/** The sign-in row of a user ({uid, days, date}), made on first use. */
	static JSONObject checkin(String uid, BackendState s) throws Exception {
		JSONObject c = s.find("money_checkins", "uid", uid);
		if (c == null) {
			c = new JSONObject().put("uid", uid).put("days", 0).put("date", "");
			s.table("money_checkins").put(c);
		}
		return c;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The week's awards ("checkinList"), the days signed in a row and flag: true while today's award is open. */
	static JSONObject checkinList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null) {
			return BackendServer.error(ILLEGAL);
		}
		JSONObject c = checkin(uid, s);
		return BackendServer.ok().put("checkinList", s.table("money_checkin_awards").toString())
				.put("days", c.optInt("days")).put("flag", !today().equals(c.optString("date")));
	}

	/** Takes today's award once: the day's beans go to the account; a second time is refused (701). */
	static JSONObject checkinReward(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject a = ChannelCommands.account(uid, s);
		if (a == null) {
			return BackendServer.error(ILLEGAL);
		}
		JSONObject c = checkin(uid, s);
		if (today().equals(c.optString("date"))) {
			return BackendServer.error(SIGNED_TODAY);
		}
		JSONArray awards = s.table("money_checkin_awards");
		int days = c.optInt("days") % Math.max(awards.length(), 1);
		JSONObject award = awards.length() > 0 ? awards.getJSONObject(days) : new JSONObject();
		JSONObject next = awards.length() > 0 ? awards.getJSONObject((days + 1) % awards.length()) : new JSONObject();
		a.put("bean", a.optInt("bean") + award.optInt("bean"));
		c.put("days", c.optInt("days") + 1).put("date", today());
		return BackendServer.ok().put("today", award.optString("name")).put("tomorrow", next.optString("name"));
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
}
