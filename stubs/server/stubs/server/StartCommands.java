package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start and account commands beyond AccountCommands: mobileUser.phoneNew (ChannelRequest 7002,
 * the registration SMS code, as mobileUser.phone type 1), mobileUser.infoFree (LoginRegistOperation 1008:
 * the upstream-SMS text and receiver for a number; MainPageOperation 1213, type 5: the come-back hint of
 * the alarm notification; MeFragment 1339, type 6: my level detail, TitleCommands; UserinfoOperation 1345, type 7: the seeded "start_chat_backgrounds"), logs.cmdRegisterStep (RegistNoticeRequest: the registration step is logged),
 * mobileUser.loginOut (LogoutRequest: closes the session), the home screens' banners (mobile.cmdTopBanner,
 * MainPageOperation 1202: the seeded "start_top_banners" of the type asked, the activity ones only when
 * need is "2"), logs.pageAccess (ClickAnalysis: the page click counts are kept in "page_access") and the
 * recharge events (mobileTrade.chargeEvent, RechargeOperation 1913-1915: type 6 the banner of the event on
 * now, 3 its first-charge and accumulated rewards, 4 claiming the first-charge reward, which needs a paid
 * order in "money_orders"). Operator texts come from the "start_operator" table of the data file, the
 * banners and events from stubs/data/backend-start.json.
 */
class StartCommands {

	static void register() {
		BackendServer.register("mobileUser.phoneNew", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return AccountCommands.phone(r.body, s);
			}
		});
		BackendServer.register("mobileUser.infoFree", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return infoFree(r.body, s);
			}
		});
		BackendServer.register("logs.cmdRegisterStep", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				s.table("register_steps").put(new JSONObject().put("step", r.body.optInt("step")));
				return BackendServer.ok();
			}
		});
		BackendServer.register("mobile.cmdTopBanner", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray banners = new JSONArray();
				JSONArray rows = s.table("start_top_banners");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					if (row.optInt("type") == r.body.optInt("type", 1) && (!row.optBoolean("huodong") || "2".equals(r.body.optString("need")))) {
						banners.put(row);
					}
				}
				return BackendServer.ok().put("result", banners.toString());
			}
		});
		BackendServer.register("logs.pageAccess", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray pages = r.body.optJSONArray("pageJson");
				if (pages == null) {
					pages = new JSONArray(r.body.optString("pageJson", "[]"));
				}
				for (int i = 0; i < pages.length(); i++) {
					JSONObject page = pages.getJSONObject(i);
					s.table("page_access").put(new JSONObject().put("uid", r.body.optString("uid")).put("type", page.opt("type"))
							.put("num", page.optInt("num")).put("time", System.currentTimeMillis()));
				}
				return BackendServer.ok();
			}
		});
		BackendServer.register("mobileTrade.chargeEvent", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return chargeEvent(r.body, s);
			}
		});
		BackendServer.register("mobileUser.loginOut", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(AccountCommands.ILLEGAL_USER);
				}
				s.closeSession(r.body.optString("loginKey"));
				return BackendServer.ok();
			}
		});
	}

	static JSONObject infoFree(JSONObject b, BackendState s) throws Exception {
		JSONObject operator = s.table("start_operator").optJSONObject(0);
		if (operator == null) {
			operator = new JSONObject();
		}
		if (b.has("number")) {
			// 上行短信验证：用户把content发到number，content即为记下的验证码
			String number = b.optString("number");
			if (b.optInt("type") == 2 && s.userByNumber(number) == null) {
				return BackendServer.error(AccountCommands.PHONE_UNREGISTERED);
			}
			return BackendServer.ok().put("content", s.sendSmsCode(number))
					.put("number", operator.optString("smsReceiver", ""));
		}
		if (b.optInt("type") == 5) {
			// 回访提醒：账号存在时给出提示文字
			String hint = s.user(b.optString("uid")) != null ? operator.optString("comeBackHint", "") : "";
			return BackendServer.ok().put("result", hint);
		}
		if (b.optInt("type") == 6) {
			return TitleCommands.levelDetail(b.optString("uid"), s); // 自己的等级详情
		}
		if (b.optInt("type") == 7) {
			return BackendServer.ok().put("result", s.table("start_chat_backgrounds").toString()); // 聊天背景列表
		}
		return BackendServer.error(AccountCommands.ILLEGAL_USER);
	}

	/** The recharge event on now (start_charge_events, by its start and end), or null. */
	static JSONObject currentEvent(BackendState s) throws Exception {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		JSONArray rows = s.table("start_charge_events");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject e = rows.getJSONObject(i);
			if (e.optString("start").compareTo(now) <= 0 && now.compareTo(e.optString("end")) <= 0) {
				return e;
			}
		}
		return null;
	}

	static JSONObject chargeEvent(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(AccountCommands.ILLEGAL_USER);
		}
		JSONObject event = currentEvent(s);
		boolean paid = false;
		JSONArray orders = s.table("money_orders");
		for (int i = 0; i < orders.length(); i++) {
			paid |= orders.getJSONObject(i).optString("uid").equals(uid) && orders.getJSONObject(i).optBoolean("paid");
		}
		JSONObject claimed = s.find("start_charge_claims", "uid", uid);
		switch (b.optInt("type")) {
		case 6:
			return BackendServer.ok().put("result", event == null ? "" : event.optString("banner"));
		case 3: {
			JSONObject answer = BackendServer.ok();
			if (event == null) {
				return answer;
			}
			answer.put("accumulate", event.optJSONArray("accumulate").toString());
			JSONObject first = event.optJSONArray("firstList").optJSONObject(0);
			if (paid && first != null) {
				// after the first recharge the reward shows with its state: 0 still to claim, 1 claimed
				answer.put("firstReward", new JSONObject(first.toString()).put("state", claimed == null ? 0 : 1).toString());
			} else {
				answer.put("firstList", event.optJSONArray("firstList").toString());
			}
			return answer;
		}
		case 4: {
			JSONObject first = event == null ? null : event.optJSONArray("firstList").optJSONObject(0);
			if (first == null || !paid) {
				return BackendServer.error(AccountCommands.ILLEGAL_USER).put("msg", "首次充值后才能领取");
			}
			if (claimed != null) {
				return BackendServer.error(AccountCommands.ILLEGAL_USER).put("msg", "已经领取过了");
			}
			s.table("start_charge_claims").put(new JSONObject().put("uid", uid).put("time", System.currentTimeMillis()));
			JSONObject account = ChannelCommands.account(uid, s);
			account.put("jewel", account.optInt("jewel") + first.optInt("extra_diamond"));
			return BackendServer.ok().put("result", "领取成功，获得" + first.optInt("extra_diamond") + "钻石");
		}
		default:
			return BackendServer.error(AccountCommands.ILLEGAL_USER);
		}
	}
}
