package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account commands of the backend stand-in, in the shapes LoginRegistOperation parses:
 * mobileUser.login, mobileUser.register, mobileUser.check, mobileUser.phone, mobileUser.password and
 * sys.logoshow. Result codes are those of BaseRequstClass.returnErrInfo and ErrCode.
 */
class AccountCommands {

	static final int WRONG_PASSWORD = 308; // 账号和密码错误
	static final int NO_ACCOUNT = 309; // 账号错误
	static final int CHECK_FAILED = 125; // 用户状态校验失败
	static final int OLD_PASSWORD = 400; // 旧密码错误
	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int NO_MAIL = 100; // 该邮箱地址不存在
	static final int PHONE_REGISTERED = 710; // ErrCode.CODE_PHONE_HASREGIST
	static final int WRONG_CODE = 716; // ErrCode.CODE_ACCOUNT_ERROR_CHECK
	static final int PHONE_UNREGISTERED = 720; // ErrCode.CODE_PHONE_UNREGIST

	static void register() {
		BackendServer.register("mobileUser.login", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return login(r.body, s);
			}
		});
		BackendServer.register("mobileUser.register", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return register(r.body, s);
			}
		});
		BackendServer.register("mobileUser.check", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return check(r.body, s);
			}
		});
		BackendServer.register("mobileUser.phone", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return phone(r.body, s);
			}
		});
		BackendServer.register("mobileUser.password", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return password(r.body, s);
			}
		});
		BackendServer.register("sys.logoshow", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", s.table("logoshow").toString());
			}
		});
	}

	/** Log-in with number (+ country code) and password: the user's info and a new login key. */
	static JSONObject login(JSONObject b, BackendState s) throws Exception {
		JSONObject user = s.userByNumber(b.optString("number"));
		if (user == null) { // the app offers to register the number
			return BackendServer.error(PHONE_UNREGISTERED);
		}
		if (!sameCode(user, b)) {
			return BackendServer.error(NO_ACCOUNT);
		}
		if (!user.optString("pwd").equals(b.optString("pwd", b.optString("token")))) {
			return BackendServer.error(WRONG_PASSWORD);
		}
		user.getJSONObject("static").put("loginTime", Worlds2Commands.now());
		// a session still open is another phone's: it is signed out (IQType 121, not kept for later)
		if (s.hasSession(user.getString("uid"))) {
			PushRelay.send(user.getString("uid"), "121", new JSONObject().put("id", "login-" + System.currentTimeMillis()), false);
		}
		return userAnswer(user, s.newLoginKey(user.getString("uid")));
	}

	/** Registration: a new account from the form, after the SMS code when one was sent. */
	static JSONObject register(JSONObject b, BackendState s) throws Exception {
		String number = b.optString("number");
		if (number.length() == 0 || b.optString("pwd").length() == 0) {
			return BackendServer.error(NO_ACCOUNT);
		}
		if (s.userByNumber(number) != null) {
			return BackendServer.error(PHONE_REGISTERED);
		}
		String sent = s.smsCode(number);
		if (sent != null && !sent.equals(b.optString("checkCode"))) {
			return BackendServer.error(WRONG_CODE);
		}
		JSONObject basic = new JSONObject();
		for (String k : new String[] { "name", "gender", "age", "starSign", "birday" }) {
			if (b.has(k)) {
				basic.put(k, b.get(k));
			}
		}
		basic.put("regTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		basic.put("loginTime", basic.getString("regTime")); // the registration logs the user in
		JSONObject user = new JSONObject().put("number", number).put("code", b.optInt("code", 86))
				.put("pwd", b.getString("pwd")).put("static", basic)
				.put("dynamic", new JSONObject().put("level", 1).put("hide", 0)).put("albums", new JSONArray());
		// the invite code (填写邀请码) is the inviter's 恋恋号 (CoreService.getInviteCode): kept when it names an account
		if (s.user(b.optString("inviteCode")) != null) {
			user.put("inviter", b.optString("inviteCode"));
		}
		s.addUser(user);
		return userAnswer(user, s.newLoginKey(user.getString("uid")));
	}

	/** Account check of the start: the uid's login key must be an open session. */
	static JSONObject check(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject user = s.user(uid);
		if (user == null || !s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(CHECK_FAILED);
		}
		// a "loginTime" text would mean the session was ended (SplashActivity logs out and shows it)
		return BackendServer.ok()
				.put("number", user.optString("number")).put("needBind", 0)
				.put("isBind", user.optString("number").length() > 0 ? 1 : 0)
				.put("infoComplete", user.optInt("infoComplete", 1));
	}

	/**
	 * Phone: with a checkCode, checks the SMS code "sent" to the number (and binds the number to a
	 * logged-in uid); without, "sends" one (type 1 is a registration, type 2 a password reset).
	 */
	static JSONObject phone(JSONObject b, BackendState s) throws Exception {
		String number = b.optString("number");
		if (b.has("checkCode")) {
			if (!b.optString("checkCode").equals(s.smsCode(number))) {
				return BackendServer.error(WRONG_CODE);
			}
			String uid = b.optString("uid", "");
			if (uid.length() > 0 && s.checkSession(uid, b.optString("loginKey"))) {
				s.user(uid).put("number", number).put("code", b.optInt("code", 86));
				if (b.has("pwd")) {
					s.user(uid).put("pwd", b.getString("pwd"));
				}
			}
			return BackendServer.ok().put("result", 0);
		}
		int type = b.optInt("type", 0);
		if (type == 1 && s.userByNumber(number) != null) {
			return BackendServer.error(PHONE_REGISTERED);
		}
		if (type == 2 && s.userByNumber(number) == null) {
			return BackendServer.error(PHONE_UNREGISTERED);
		}
		s.sendSmsCode(number);
		return BackendServer.ok().put("result", 0).put("inviteCode", 1);
	}

	/**
	 * Password: type 1 resets by phone and SMS code, 2 by mail, 3 changes it (old password and session),
	 * 4 checks it (password or SMS code); without a type it sets the password of a phone number.
	 */
	static JSONObject password(JSONObject b, BackendState s) throws Exception {
		switch (b.optInt("type", 0)) {
		case 1: {
			JSONObject user = s.userByNumber(b.optString("number"));
			if (user == null) {
				return BackendServer.error(PHONE_UNREGISTERED);
			}
			if (!b.optString("checkCode").equals(s.smsCode(b.optString("number")))) {
				return BackendServer.error(WRONG_CODE);
			}
			if (b.has("pwd")) {
				user.put("pwd", b.getString("pwd"));
			}
			return BackendServer.ok();
		}
		case 2:
			return s.find("users", "mail", b.optString("mail")) != null ? BackendServer.ok()
					: BackendServer.error(NO_MAIL);
		case 3: {
			String uid = b.optString("uid");
			if (!s.checkSession(uid, b.optString("loginKey"))) {
				return BackendServer.error(ILLEGAL_USER);
			}
			JSONObject user = s.user(uid);
			if (!user.optString("pwd").equals(b.optString("pwdOld"))) {
				return BackendServer.error(OLD_PASSWORD);
			}
			user.put("pwd", b.optString("pwd"));
			return BackendServer.ok();
		}
		case 4: {
			JSONObject user = s.user(b.optString("uid"));
			if (user == null) {
				return BackendServer.error(NO_ACCOUNT);
			}
			if (b.has("pwd") && !user.optString("pwd").equals(b.optString("pwd"))) {
				return BackendServer.error(WRONG_PASSWORD);
			}
			if (b.has("checkCode") && !b.optString("checkCode").equals(s.smsCode(user.optString("number")))) {
				return BackendServer.error(WRONG_CODE);
			}
			if (!b.has("pwd") && !b.has("checkCode")) {
				s.sendSmsCode(user.optString("number"));
			}
			return BackendServer.ok().put("checkCodeUrl", "");
		}
		default: {
			JSONObject user = b.has("uid") ? s.user(b.optString("uid")) : s.userByNumber(b.optString("phone"));
			if (user == null) {
				return BackendServer.error(NO_ACCOUNT);
			}
			user.put("pwd", b.optString("password"));
			return BackendServer.ok();
		}
		}
	}

	/**
	 * The answer LoginRegistOperation.returnInfo reads; marryLevel as mobileMarry.infoSelf answers it (-1 single, 0
	 * engaged), teacherLevel as mobileTeacher.info's result (-1 no master, 0 an apprentice, a master's level), giftNum
	 * the gifts received (worlds_gifts_sent, as gift.getRecvGiftList lists them), the profile's 大神 and star marks
	 * (WorldsCommands.badges), and hide always (the app reads a missing one as 隐身, where the lists,
	 * PeopleCommands.onlineTime, see a user who never hid as visible), and talk his 恋恋说 (ContentCommands.talk).
	 */
	static JSONObject userAnswer(JSONObject user, String loginKey) throws Exception {
		JSONObject basic = user.optJSONObject("static");
		JSONObject dynamic = new JSONObject(user.optString("dynamic", "{}"));
		JSONObject m = WorldsCommands.marriage(user.getString("uid"), BackendServer.state());
		JSONObject teacher = Worlds2Commands.teacherInfo(user.getString("uid"), BackendServer.state());
		JSONArray albums = user.optJSONArray("albums");
		String number = user.optString("number");
		return WorldsCommands.badges(BackendServer.ok(), user.getString("uid"), BackendServer.state()).put("loginKey", loginKey)
				.put("userStatic", basic != null ? basic : new JSONObject().put("uid", user.getString("uid")))
				.put("userDynamic", dynamic.put("hide", dynamic.optInt("hide")).put("marryLevel", m == null ? -1 : m.optInt("level"))
						.put("teacherLevel", teacher.getInt("result"))
						.put("giftNum", WorldsCommands.count(WorldsCommands.received(user.getString("uid"), BackendServer.state()))))
				.put("albums", albums != null ? albums : new JSONArray())
				.put("talk", ContentCommands.talk(user.getString("uid"), BackendServer.state())).put("titleType", user.optInt("titleType", 0))
				.put("relation", 0).put("number", number).put("infoComplete", user.optInt("infoComplete", 1))
				.put("cardState", user.optInt("cardState", 0)).put("isBind", number.length() > 0 ? 1 : 0)
				.put("needBind", 0);
	}

	private static boolean sameCode(JSONObject user, JSONObject b) {
		return !b.has("code") || b.optInt("code") == user.optInt("code", 86);
	}
}
