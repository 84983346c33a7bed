package stubs.server;

import org.json.JSONObject;

/**
 * The start and account commands beyond AccountCommands: mobileUser.phoneNew (ChannelRequest 7002,
 * the registration SMS code, as mobileUser.phone type 1), mobileUser.infoFree (LoginRegistOperation 1008:
 * the upstream-SMS text and receiver for a number; MainPageOperation 1213, type 5: the come-back hint of
 * the alarm notification), logs.cmdRegisterStep (RegistNoticeRequest: the registration step is logged)
 * and mobileUser.loginOut (LogoutRequest: closes the session). Operator texts come from the
 * "start_operator" table of the data file.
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
		return BackendServer.error(AccountCommands.ILLEGAL_USER);
	}
}
